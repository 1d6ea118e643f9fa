/*
 * Exposes UserInfoOperator's first stored user query as a Function0 whose result may be null.
 */
package com.qs.bnb.ui.activity

import com.qs.bnb.db.table.UserInfoField
import com.qs.bnb.db.table.UserInfoOperator
import kotlin.jvm.functions.Function0

class StoredUserQuery : Function0<UserInfoField?> {
    override fun invoke(): UserInfoField? {
        return UserInfoOperator.instance.queryFirst()
    }
}
