package com.qs.bnb.ui.fragment

import com.qs.bnb.db.table.ContractTypeOperator

/**
 * Id-to-name lookup of stored contract types; empty when the query returns null, last name wins on
 * duplicates.
 */
internal object ContractTypeMapInit : () -> HashMap<Int, String> {

    override operator fun invoke(): HashMap<Int, String> {
        val fields = ContractTypeOperator.instance.queryAll()
        val map = HashMap<Int, String>()
        fields?.forEach {
            map[it.id] = it.name
        }
        return map
    }
}
