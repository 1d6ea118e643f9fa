/*
 * Reads screen size and display density from a context's resources, and the package manager from
 * the application instance.
 */
package com.qs.bnb.util

import android.content.Context
import android.content.pm.PackageManager
import com.qs.bnb.application.BnbApplication

object DisplayUtils {

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel: 3dp at density 1.5 is 4.5, plus
     * 0.5 gives 5.
     */
    fun dpToPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun getPackageManager(): PackageManager = BnbApplication.instance.packageManager
}
