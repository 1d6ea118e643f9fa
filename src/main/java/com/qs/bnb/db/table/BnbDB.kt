/*
 * Defines the app's content provider: it hands the authority to the base provider, names the
 * database file and version, and registers each table helper keyed by the table name that helper
 * reports.
 */
package com.qs.bnb.db.table

import com.qs.bnb.db.base.BaseContentProvider
import com.qs.bnb.db.base.BaseTableHelper

class BnbDB : BaseContentProvider(authority) {
    override fun getDatabaseName(): String {
        return DEFAULT_FILE_NAME
    }

    override fun getDatabaseVersion(): Int {
        return VERSION
    }

    /**
     * Each helper is a singleton fetched from its own class. Because the HashMap is keyed by table
     * name, two helpers reporting the same name would leave only the later one in the map.
     */
    override fun createTableHelpers(): HashMap<String, BaseTableHelper> {
        val map = HashMap<String, BaseTableHelper>()
        val userInfoHelper = UserInfoHelper.instance
        val facilityCategoryHelper = FacilityCategoryHelper.getInstance()
        val photoCategoryHelper = PhotoCategoryHelper.getInstance()
        val roomDetailCategoryHelper = RoomDetailCategoryHelper.instance
        val roomCategoryHelper = RoomCategoryHelper.instance
        val bedCategoryHelper = BedCategoryHelper.instance
        val rentCategoryHelper = RentCategoryHelper.getInstance()
        val siftingTypeHelper = SiftingTypeHelper.instance
        val businessRegionHelper = BusinessRegionHelper.instance
        val platFormHelper = PlatFormHelper.getInstance()
        val lockTypeHelper = LockTypeHelper.getInstance()
        val contractTypeHelper = ContractTypeHelper.instance
        val housePlaceHelper = HousePlaceHelper.getInstance()
        map[userInfoHelper.getTableName()] = userInfoHelper
        map[facilityCategoryHelper.getTableName()] = facilityCategoryHelper
        map[photoCategoryHelper.getTableName()] = photoCategoryHelper
        map[roomDetailCategoryHelper.getTableName()] = roomDetailCategoryHelper
        map[roomCategoryHelper.getTableName()] = roomCategoryHelper
        map[bedCategoryHelper.getTableName()] = bedCategoryHelper
        map[rentCategoryHelper.getTableName()] = rentCategoryHelper
        map[siftingTypeHelper.getTableName()] = siftingTypeHelper
        map[businessRegionHelper.getTableName()] = businessRegionHelper
        map[platFormHelper.getTableName()] = platFormHelper
        map[lockTypeHelper.getTableName()] = lockTypeHelper
        map[contractTypeHelper.getTableName()] = contractTypeHelper
        map[housePlaceHelper.getTableName()] = housePlaceHelper
        return map
    }

    companion object {
        private const val VERSION = 9

        /**
         * Must equal the authority string that the operators pass to buildContentUri and
         * applyBatch.
         */
        private const val authority = "qsbnbdb"
        private const val DEFAULT_FILE_NAME = "qsbnb.db"
    }
}
