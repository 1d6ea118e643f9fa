/*
 * Wrappers over android.util.Log: log writes at info level, the rest at debug, with the class
 * variants tagging by simple name.
 */
package com.qs.bnb.util

import android.util.Log

fun log(tag: String, message: String) {
    Log.i(tag, message)
}

fun logD(tag: String, message: String) {
    Log.d(tag, message)
}

fun logWithClass(clazz: Class<*>, message: String) {
    Log.d(clazz.simpleName, message)
}

fun Class<*>.logClass(message: String) = logWithClass(this, message)
