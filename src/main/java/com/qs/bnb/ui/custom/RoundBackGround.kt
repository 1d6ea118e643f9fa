package com.qs.bnb.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.widget.TextView

/**
 * A TextView whose solid background colour (android:background as a colour) is drawn as a
 * rounded pill, with corners of half the height. Other backgrounds are kept as they are.
 */
class RoundBackGround @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    TextView(context, attrs, defStyleAttr) {

    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bgRect = RectF()
    private var hasRoundBackground = false

    val textView: TextView
        get() = this

    init {
        // Checked only at construction; a background set later is drawn as a plain rectangle.
        val drawable = background
        if (drawable is ColorDrawable) {
            bgPaint.color = drawable.color
            hasRoundBackground = true
            // Cleared so View does not also draw the square colour behind the pill.
            background = null
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (hasRoundBackground) {
            // The canvas is shifted by the scroll in onDraw, so adding scrollX and scrollY keeps
            // the pill over the view's bounds.
            bgRect.set(scrollX.toFloat(), scrollY.toFloat(), (scrollX + width).toFloat(), (scrollY + height).toFloat())
            // Half the height gives fully round ends.
            val radius = height / 2f
            canvas.drawRoundRect(bgRect, radius, radius, bgPaint)
        }
        super.onDraw(canvas)
    }
}
