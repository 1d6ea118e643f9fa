package com.qs.bnb.ui.fragment

import com.qs.bnb.db.table.LockTypeOperator

/**
 * Id-to-name lookup of stored lock types; empty when the query returns null, last name wins on
 * duplicates.
 */
internal object LockTypeMapInit : () -> HashMap<Int, String> {
    override operator fun invoke(): HashMap<Int, String> {
        val fields = LockTypeOperator.getInstance().queryAll()
        val map = HashMap<Int, String>()
        fields?.forEach {
            map[it.id] = it.name
        }
        return map
    }
}
