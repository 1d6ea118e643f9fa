package com.qs.bnb.ui.fragment

import com.qs.bnb.db.table.BedCategoryOperator

/**
 * Builds an id-to-name lookup from the stored bed categories; a null query result gives an empty
 * map, and a repeated id keeps the last name.
 */
internal object BedCategoryMapInit : () -> HashMap<Int, String> {
    override operator fun invoke(): HashMap<Int, String> {
        val map: HashMap<Int, String> = HashMap()
        val fields = BedCategoryOperator.instance.queryAll()
        fields?.forEach {
            map[it.id] = it.name
        }
        return map
    }
}
