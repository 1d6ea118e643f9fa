package com.qs.bnb.ui.activity

/**
 * Holds a lambda, so each invocation returns a new empty list.
 */
private val roomAllOrderTujiaPriceList = {
    arrayListOf<Int>()
}
