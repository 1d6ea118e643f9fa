package com.qs.bnb.ui.activity

import java.util.Calendar

/**
 * Holds a lambda, so each invocation returns a new empty list.
 */
private val roomAllOrderAirbnbSelectedPriceDate = {
    arrayListOf<Calendar>()
}
