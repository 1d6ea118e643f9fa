/*
 * Works everything out in onDraw from the current size and padding: a ring fitted into the content
 * area, one arc per entry, then the title and number stacked and centred in the hole. Each setter
 * only stores its value in a field or paint and calls invalidate, so several changes in a row lead
 * to one redraw.
 */
package com.qs.bnb.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

/**
 * A ring split into arcs by each entry's share of the total, clockwise from the top, with the
 * title and the number written in its middle. With no entries or a zero total the ring is grey.
 */
class PieChartView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val numPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val arcRect = RectF()
    private var entries: List<PieEntry> = emptyList()
    private var number = ""
    private var titleName = ""

    init {
        arcPaint.style = Paint.Style.STROKE
        numPaint.textAlign = Paint.Align.CENTER
        titlePaint.textAlign = Paint.Align.CENTER
        numPaint.color = Color.BLACK
        titlePaint.color = Color.GRAY
        numPaint.textSize = sp(14f)
        titlePaint.textSize = sp(12f)
    }

    fun setNumTextColor(color: Int) {
        numPaint.color = color
        invalidate()
    }

    fun setNumTextSize(size: Float) {
        numPaint.textSize = sp(size)
        invalidate()
    }

    fun setNumber(number: String) {
        this.number = number
        invalidate()
    }

    fun setTitleColor(color: Int) {
        titlePaint.color = color
        invalidate()
    }

    fun setTitleSize(size: Float) {
        titlePaint.textSize = sp(size)
        invalidate()
    }

    fun setTitleName(name: String) {
        titleName = name
        invalidate()
    }

    fun setPieEntries(entries: ArrayList<PieEntry>) {
        // The list is copied, so later changes to the caller's list do not reach the chart until
        // it is set again.
        this.entries = ArrayList(entries)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        val diameter = Math.min(contentWidth, contentHeight).toFloat()
        if (diameter <= 0f) return
        val ringWidth = diameter * RING_RATIO
        arcPaint.strokeWidth = ringWidth
        val cx = paddingLeft + contentWidth / 2f
        val cy = paddingTop + contentHeight / 2f
        // The stroke is centred on the arc path, so the path lies half a stroke in from the edge:
        // a 200 px area gives a 24 px ring on radius 88, reaching out to 100.
        val radius = (diameter - ringWidth) / 2f
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius)

        // Negative values count as zero, both in the total and in each sweep.
        val total = entries.sumOf { Math.max(it.value, 0.0) }
        if (total <= 0.0) {
            arcPaint.color = EMPTY_COLOR
            canvas.drawArc(arcRect, 0f, 360f, false, arcPaint)
        } else {
            // Canvas angles run clockwise from three o'clock, so -90 is the top; values 1 and 3
            // sweep 90 and 270 degrees.
            var start = -90f
            for (entry in entries) {
                val sweep = (Math.max(entry.value, 0.0) / total * 360).toFloat()
                arcPaint.color = entry.color
                canvas.drawArc(arcRect, start, sweep, false, arcPaint)
                start += sweep
            }
        }

        val gap = sp(4f)
        val titleMetrics = titlePaint.fontMetrics
        val numMetrics = numPaint.fontMetrics
        val titleHeight = titleMetrics.descent - titleMetrics.ascent
        val numHeight = numMetrics.descent - numMetrics.ascent
        // The title, a 4 sp gap and the number form one block centred on the ring's centre; ascent
        // is negative, so top minus ascent gives each line's baseline.
        val top = cy - (titleHeight + gap + numHeight) / 2f
        canvas.drawText(titleName, cx, top - titleMetrics.ascent, titlePaint)
        canvas.drawText(number, cx, top + titleHeight + gap - numMetrics.ascent, numPaint)
    }

    private fun sp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, resources.displayMetrics)

    class PieEntry(val name: String, val value: Double, val color: Int)

    companion object {
        private const val RING_RATIO = 0.12f
        private const val EMPTY_COLOR = 0xFFE6E6E6.toInt()
    }
}
