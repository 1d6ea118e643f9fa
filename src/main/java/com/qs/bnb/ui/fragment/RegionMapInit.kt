package com.qs.bnb.ui.fragment

import com.qs.bnb.db.table.BusinessRegionOperator

/**
 * Region lookup keyed by Long id, unlike the Int-keyed maps; a null query result gives an empty
 * map.
 */
internal object RegionMapInit : () -> HashMap<Long, String> {
    override operator fun invoke(): HashMap<Long, String> {
        val map = HashMap<Long, String>()
        BusinessRegionOperator.instance
            .queryAll()
            ?.forEach {
                map[it.id] = it.name
            }
        return map
    }

}
