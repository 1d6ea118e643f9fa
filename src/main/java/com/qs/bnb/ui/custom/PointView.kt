/*
 * Draws one circle, in a colour that setPointColor replaces before it redraws.
 */
package com.qs.bnb.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A filled dot as large as the view allows, centred.
 */
class PointView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    /**
     * Grey until setPointColor is called.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY }

    fun setPointColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        // The shorter content side sets the size so the circle fits inside the padding both ways:
        // a 40 by 30 area gives radius 15.
        val radius = Math.min(contentWidth, contentHeight) / 2f
        canvas.drawCircle(paddingLeft + contentWidth / 2f, paddingTop + contentHeight / 2f, radius, paint)
    }
}
