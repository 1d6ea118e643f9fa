package com.qs.bnb.ui.activity

import com.qs.bnb.bean.Operator
import kotlin.jvm.functions.Function0

/**
 * Supplies a fresh empty map on each call.
 */
class EditOrderActivityOperators : Function0<HashMap<String, Operator>> {
    override fun invoke(): HashMap<String, Operator> {
        return hashMapOf()
    }
}
