package com.qs.bnb.ui.activity

import kotlin.jvm.functions.Function0

/**
 * Supplies a fresh empty list on each call.
 */
class EditOrderActivityOperatorNames : Function0<ArrayList<String>> {
    override fun invoke(): ArrayList<String> {
        return ArrayList()
    }
}
