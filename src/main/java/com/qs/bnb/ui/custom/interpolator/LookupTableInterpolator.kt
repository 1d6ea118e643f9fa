/*
 * Interpolates linearly between evenly spaced samples of a table; inputs at or past 0 or 1 return
 * exactly 0 or 1.
 */
package com.qs.bnb.ui.custom.interpolator

import android.view.animation.Interpolator

abstract class LookupTableInterpolator(private val values: Array<Float>) : Interpolator {

    private val step: Float = 1.0f / (values.size - 1)

    override fun getInterpolation(input: Float): Float {
        return if (input >= 1.0f) 1.0f else if (input <= 0f) 0f else {
            // With 5 values, input 0.6 gives idx 2 and fraction 0.4; the cap keeps idx+1 in range.
            val idx = (input * (values.size - 1)).toInt().coerceAtMost(values.size - 2)
            val value = (input - idx * step) / step
            val start = values[idx]
            val end = values[idx + 1]
            start + value * (end - start)
        }
    }
}
