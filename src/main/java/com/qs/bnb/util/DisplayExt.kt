/*
 * Converts dp and sp values to pixels. Most helpers use the system's display metrics. dpToPx(view)
 * and getScreenWidth use the given view's or fragment's resources instead.
 */
package com.qs.bnb.util

import android.content.res.Resources
import android.support.v4.app.Fragment
import android.view.View

private val density: Float
    get() = Resources.getSystem().displayMetrics.density

private val scaledDensity: Float
    get() = Resources.getSystem().displayMetrics.scaledDensity

/**
 * Adding 0.5 before truncating rounds to the nearest pixel. Example: 3dp at density 1.5 gives 4.5
 * + 0.5, which is 5.
 */
private fun dpToPxInt(dp: Float): Int = (dp * density + 0.5f).toInt()

fun Any.dpToPx(dp: Float): Int = dpToPxInt(dp)

fun dpToPx(view: View, dp: Float): Float = dp * view.resources.displayMetrics.density

val Float.dpToPx: Float
    get() = this * density

fun Float.toPx(): Int = dpToPxInt(this)

fun Any.spToPx(sp: Float): Float = sp * scaledDensity

fun Float.sp(): Float = this * scaledDensity

val screenWidth: Int
    get() = Resources.getSystem().displayMetrics.widthPixels

fun Fragment.getScreenWidth(): Int = resources.displayMetrics.widthPixels
