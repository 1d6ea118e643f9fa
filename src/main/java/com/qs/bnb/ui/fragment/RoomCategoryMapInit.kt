package com.qs.bnb.ui.fragment

import com.qs.bnb.db.table.RoomCategoryOperator

/**
 * Id-to-name lookup of stored room categories; empty when the query returns null, last name wins
 * on duplicates.
 */
internal object RoomCategoryMapInit : () -> HashMap<Int, String> {
    override operator fun invoke(): HashMap<Int, String> {
        val map: HashMap<Int, String> = HashMap()
        val fields = RoomCategoryOperator.instance.queryAll()
        fields?.forEach {
            map[it.id] = it.name
        }
        return map
    }
}
