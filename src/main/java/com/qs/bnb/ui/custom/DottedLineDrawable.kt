/*
 * Draws the line as a stroked path with 4dp dashes and 3dp gaps, both scaled by the screen
 * density. The path is rebuilt from the current bounds on every draw, and alpha and color filter
 * changes go straight to the paint and trigger a redraw.
 */
package com.qs.bnb.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat

/**
 * A 1dp dashed horizontal line through the vertical middle of the bounds (thinner only when the
 * bounds are).
 */
class DottedLineDrawable(context: Context?, @ColorRes colorRes: Int) : Drawable() {

    private val density = context?.resources?.displayMetrics?.density ?: 1f
    private val path = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = ContextCompat.getColor(context, colorRes)
        pathEffect = DashPathEffect(floatArrayOf(4 * density, 3 * density), 0f)
    }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        // The stroke is 1dp, but no thicker than the bounds' height and never under 1px. For
        // example, density 3 with height 2 gives 2px, and height 0 gives 1px.
        paint.strokeWidth = Math.min(density, Math.max(bounds.height(), 1).toFloat())
        // exactCenterY keeps half-pixel centres; for example, top 0 and bottom 5 give 2.5.
        val y = bounds.exactCenterY()
        path.reset()
        path.moveTo(bounds.left.toFloat(), y)
        path.lineTo(bounds.right.toFloat(), y)
        canvas.drawPath(path, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    /**
     * Translucent, because the dash gaps and anti-aliased edges leave pixels uncovered.
     */
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
