package com.qs.bnb.ui.activity

import java.text.SimpleDateFormat

/**
 * Holds a lambda, so each invocation builds a new formatter instance.
 */
private val roomAllOrderNoYearFormat = {
    SimpleDateFormat("MM月dd日")
}
