package com.qs.bnb.ui.fragment

import com.qs.bnb.db.table.RentCategoryOperator

/**
 * Builds an id-to-name lookup from stored rent categories; null query yields an empty map,
 * duplicate ids keep the last name.
 */
internal object CategoryMapInit : () -> HashMap<Int, String> {
    override operator fun invoke(): HashMap<Int, String> {
        val map: HashMap<Int, String> = HashMap()
        val fields = RentCategoryOperator.getInstance().queryAll()
        fields?.forEach {
            map[it.id] = it.name
        }
        return map
    }
}
