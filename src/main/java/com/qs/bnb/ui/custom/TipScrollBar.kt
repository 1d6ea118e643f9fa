/*
 * Draws a track and a thumb along the right padding edge from a single position of 0 to 100. Two
 * inputs move the thumb. setScrollBarPosition applies outside values only while no drag is active.
 * A touch on the right strip sets the dragging flag, maps each finger y to a position, and pushes
 * that position to the listener. The dragging flag also gates the tip bubble in onDraw, and the
 * bubble disappears when the finger lifts.
 */
package com.qs.bnb.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

/**
 * A vertical scroll bar along the right edge with a thumb at a position from 0 to 100. Dragging the
 * thumb reports the position to the listener and shows the tip letter in a bubble beside the thumb.
 */
class TipScrollBar @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    interface OnScrollBarChangeListener {
        fun onScrollChangeed(progress: Int)
    }

    private var barChangeListener: OnScrollBarChangeListener? = null
    /**
     * Kept within 0..100 by both setScrollBarPosition and moveTo. onDraw turns it into the thumb's
     * top offset.
     */
    private var position = 0
    private var dragging = false
    private var tipLetter = ""
    /**
     * These sizes are converted from dp to pixels once, when the view is constructed.
     */
    private val trackWidth = dp(4f)
    private val thumbHeight = dp(40f)
    private val touchWidth = dp(30f)
    private val tipRadius = dp(24f)
    private val rect = RectF()
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x1A000000 }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF909BA7.toInt() }
    private val tipPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFEA5B55.toInt() }
    private val letterPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20f, resources.displayMetrics)
    }

    fun setOnScrollBarChangeListener(listener: OnScrollBarChangeListener) {
        barChangeListener = listener
    }

    /**
     * Redraws only when the letter changes. The letter is drawn only while dragging and only when
     * it is not empty.
     */
    fun setTipLetter(letter: String) {
        if (tipLetter != letter) {
            tipLetter = letter
            invalidate()
        }
    }

    fun isDragging(): Boolean = dragging

    fun setScrollBarPosition(position: Int) {
        // While the finger drags, outside positions are dropped so they cannot move the thumb away
        // from the finger. Values are clamped, so 150 becomes 100 and -3 becomes 0.
        if (dragging) return
        val value = Math.max(0, Math.min(100, position))
        if (this.position != value) {
            this.position = value
            invalidate()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A touch left of the rightmost touchWidth pixels returns false. The view then
                // gets no further events of that gesture.
                if (event.x < width - touchWidth) return false
                dragging = true
                // Stops parent views from intercepting the rest of the gesture while the thumb is
                // dragged.
                parent?.requestDisallowInterceptTouchEvent(true)
                moveTo(event.y)
            }
            MotionEvent.ACTION_MOVE -> if (dragging) moveTo(event.y)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                invalidate()
            }
        }
        // Returning true for a handled down keeps the move and up events coming to this view.
        return true
    }

    private fun moveTo(y: Float) {
        // Maps y so the thumb's centre follows the finger. Example at density 1, with no padding,
        // height 500 and thumb 40: the range is 460, and y = 250 gives (250 - 20) * 100 / 460 =
        // 50.
        val range = height - paddingTop - paddingBottom - thumbHeight
        val value = if (range <= 0f) 0 else ((y - paddingTop - thumbHeight / 2) * 100 / range).toInt()
        position = Math.max(0, Math.min(100, value))
        invalidate()
        barChangeListener?.onScrollChangeed(position)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val right = (width - paddingRight).toFloat()
        val left = right - trackWidth
        val top = paddingTop.toFloat()
        val bottom = (height - paddingBottom).toFloat()
        rect.set(left, top, right, bottom)
        canvas.drawRoundRect(rect, trackWidth / 2, trackWidth / 2, trackPaint)

        // This is the inverse of moveTo. Position 50 on a 500px track with a 40px thumb puts the
        // thumb's top at 230.
        val thumbTop = top + (bottom - top - thumbHeight) * position / 100f
        rect.set(left, thumbTop, right, thumbTop + thumbHeight)
        canvas.drawRoundRect(rect, trackWidth / 2, trackWidth / 2, thumbPaint)

        if (dragging && tipLetter.isNotEmpty()) {
            // Places the bubble 8dp left of the track, but never closer to the left edge than its
            // radius. cy keeps the whole circle inside the view's height.
            val cx = Math.max(tipRadius, left - dp(8f) - tipRadius)
            val cy = Math.max(tipRadius, Math.min(height - tipRadius, thumbTop + thumbHeight / 2))
            canvas.drawCircle(cx, cy, tipRadius, tipPaint)
            val metrics = letterPaint.fontMetrics
            // Moves the baseline by half of ascent plus descent so the letter is centred
            // vertically on cy.
            canvas.drawText(tipLetter, cx, cy - (metrics.ascent + metrics.descent) / 2, letterPaint)
        }
    }

    private fun dp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)
}
