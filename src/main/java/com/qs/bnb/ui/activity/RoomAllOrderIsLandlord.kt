package com.qs.bnb.ui.activity

import com.qs.bnb.db.table.UserInfoOperator

/**
 * Queries the first stored user per call; false when none exists.
 */
private val roomAllOrderIsLandlord = {
    UserInfoOperator.instance.queryFirst()?.landlord == 1
}
