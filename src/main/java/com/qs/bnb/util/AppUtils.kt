package com.qs.bnb.util

import android.content.Context
import com.qs.bnb.application.BnbApplication

val appPackageName: String
    get() = BnbApplication.instance.packageName

fun getVersionCode(): Int {
    val application = BnbApplication.instance
    @Suppress("DEPRECATION")
    return application.packageManager.getPackageInfo(application.packageName, 0).versionCode
}

/**
 * The door lock is hidden from landlords (permission 11 in the stored "permission_user" list,
 * e.g. "11,12,").
 */
fun isHideLock(): Boolean {
    // Items are matched whole, so "111" does not match. The empty item after a trailing comma
    // never matches either.
    val permissionUser by Preference("permission_user", "")
    return permissionUser.split(",").contains("11")
}

/**
 * Guest citizenship: 0 domestic, 1 foreign.
 */
fun getCountryLabel(any: Any, citizenship: Int): String = when (citizenship) {
    0 -> "国内"
    1 -> "国外"
    else -> ""
}

/**
 * Reads the whole file as UTF-8 and closes the stream even on failure.
 */
fun readFileFromAssets(context: Context, fileName: String): String =
        context.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
