package com.qs.bnb.ui.fragment

import com.qs.bnb.db.table.PlatFormOperator

/**
 * Id-to-name lookup of stored platforms; empty when the query returns null, last name wins on
 * duplicates.
 */
internal object PlatFormMapInit : () -> HashMap<Int, String> {
    override operator fun invoke(): HashMap<Int, String> {
        val fields = PlatFormOperator.getInstance().queryAll()
        val map = HashMap<Int, String>()
        fields?.forEach {
            map[it.id] = it.name
        }
        return map
    }
}
