/*
 * True only if the first stored user's landlord is 1; false when no user is stored.
 */
package com.qs.bnb.ui.fragment

import com.qs.bnb.db.table.UserInfoOperator

internal object IsLandlordInit : () -> Boolean {
    override operator fun invoke(): Boolean {
        val user = UserInfoOperator.instance.queryFirst()
        return user?.run {
            landlord == 1
        } ?: false
    }
}
