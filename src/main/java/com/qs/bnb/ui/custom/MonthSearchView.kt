/*
 * Lays a month out as a title band one cell tall over a grid of square cells, seven across, sized
 * from the measured width. setCalendarMonthModel supplies the days and the count of leading blank
 * cells (startOffset). onMeasure derives cellSize and the height from these, and onDraw and
 * findDay share the same mapping from position to cell. One Paint is reused for every shape and
 * label, so each draw step sets its own style, colour and size first.
 */
package com.qs.bnb.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.qs.bnb.R
import com.qs.bnb.util.dpToPx
import com.qs.bnb.util.spToPx

/**
 * 搜索日历的一个月：标题下按周日起的七列画出每一天及选中的开始、结束与区间，点击非过去的日期回调 OnDayClickListener
 */
class MonthSearchView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        View(context, attrs, defStyleAttr) {

    private var monthModel: CalendarMonthModel? = null

    private var dayClickListener: OnDayClickListener? = null

    private var cellSize = 0f

    private var titleHeight = 0f

    private val rangeInset = dpToPx(2f)

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private var downX = 0f

    private var downY = 0f

    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
    }

    interface OnDayClickListener {
        fun onDayClick(monthView: MonthSearchView, day: CalendarDayModel)
    }

    fun setCalendarMonthModel(model: CalendarMonthModel) {
        monthModel = model
        requestLayout()
        invalidate()
    }

    fun setDayClickListener(listener: OnDayClickListener) {
        dayClickListener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        cellSize = (width - paddingLeft - paddingRight) / 7f
        titleHeight = cellSize
        var height = 0f
        monthModel?.let {
            // Rounds up to whole weeks: an offset of 3 and 31 days give (3 + 31 + 6) / 7 = 5 rows.
            val rows = (it.startOffset + it.days.size + 6) / 7
            height = titleHeight + rows * cellSize
        }
        // The width is taken from the spec whatever its mode; with no model, only the padding
        // gives height.
        setMeasuredDimension(width, (height + paddingTop + paddingBottom).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val model = monthModel ?: return
        paint.style = Paint.Style.FILL
        paint.textAlign = Paint.Align.LEFT
        paint.textSize = spToPx(16f)
        paint.color = ContextCompat.getColor(context, R.color.color_22222B)
        // Subtracting half of descent plus ascent moves the baseline so the text is centred
        // vertically in the band.
        canvas.drawText(model.title, paddingLeft + cellSize / 4, paddingTop + titleHeight / 2 - (paint.descent() + paint.ascent()) / 2, paint)

        for ((index, day) in model.days.withIndex()) {
            // With startOffset 3, the first day lands in row 0, column 3, and index 4 lands in row
            // 1, column 0.
            val position = model.startOffset + index
            val left = paddingLeft + position % 7 * cellSize
            val top = paddingTop + titleHeight + position / 7 * cellSize
            drawDay(canvas, day, model.isRangeSelected(), RectF(left, top, left + cellSize, top + cellSize))
        }
    }

    private fun drawDay(canvas: Canvas, day: CalendarDayModel, rangeSelected: Boolean, rect: RectF) {
        val radius = rect.width() / 2 - rangeInset
        paint.style = Paint.Style.FILL
        paint.textAlign = Paint.Align.CENTER
        if (rangeSelected && day.isSelected && !day.isSingleDay) {
            paint.color = ContextCompat.getColor(context, R.color.color_DAE9FE)
            // The range bar starts at the centre of the start day and ends at the centre of the
            // end day, so it joins the circles drawn on those cells; other selected days span the
            // full cell.
            val left = if (day.isSelectedStartDay) rect.centerX() else rect.left
            val right = if (day.selectedEndDay) rect.centerX() else rect.right
            canvas.drawRect(left, rect.top + rangeInset, right, rect.bottom - rangeInset, paint)
        }
        if (day.isSelectedStartDay || day.selectedEndDay) {
            paint.color = ContextCompat.getColor(context, R.color.color_78AEF9)
            canvas.drawCircle(rect.centerX(), rect.centerY(), radius, paint)
        }
        if (day.isToday) {
            // The outline switches the paint to stroke and back to fill, because the later steps
            // assume fill.
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = dpToPx(1f).toFloat()
            paint.color = ContextCompat.getColor(context, R.color.color_BFC9D4)
            canvas.drawRect(rect, paint)
            paint.style = Paint.Style.FILL
        }

        paint.color = ContextCompat.getColor(context, R.color.color_white)
        paint.textSize = spToPx(12f)
        val halfText = (paint.descent() + paint.ascent()) / 2
        when {
            // halfText is negative, so for a one-day selection the start label's baseline sits
            // above the centre and the end label's below it, stacking the two labels.
            day.isSelectedStartDay && day.selectedEndDay -> {
                canvas.drawText("开始", rect.centerX(), rect.centerY() + halfText, paint)
                canvas.drawText("结束", rect.centerX(), rect.centerY() - 3 * halfText, paint)
            }
            day.isSelectedStartDay -> canvas.drawText("开始", rect.centerX(), rect.centerY() - halfText, paint)
            day.selectedEndDay -> canvas.drawText("结束", rect.centerX(), rect.centerY() - halfText, paint)
            else -> {
                paint.color = ContextCompat.getColor(context, if (day.isInThePast) R.color.color_BFC9D4 else R.color.color_22222B)
                paint.textSize = spToPx(16f)
                canvas.drawText(day.day.toString(), rect.centerX(), rect.centerY() - (paint.descent() + paint.ascent()) / 2, paint)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_UP -> {
                // A tap counts only if the finger moved less than touchSlop on both axes; days in
                // the past are ignored.
                if (Math.abs(event.x - downX) < touchSlop && Math.abs(event.y - downY) < touchSlop) {
                    findDay(event.x, event.y)?.let { day ->
                        if (!day.isInThePast) {
                            dayClickListener?.onDayClick(this, day)
                        }
                    }
                }
            }
        }
        // Consuming ACTION_DOWN is what makes the rest of the gesture, including ACTION_UP, reach
        // this view.
        return true
    }

    private fun findDay(x: Float, y: Float): CalendarDayModel? {
        val model = monthModel ?: return null
        val dayX = x - paddingLeft
        val dayY = y - paddingTop - titleHeight
        // Touches on the title band, left of the grid or beyond the seventh column give no day.
        if (cellSize <= 0 || dayX < 0 || dayY < 0 || dayX >= cellSize * 7) {
            return null
        }
        val position = (dayY / cellSize).toInt() * 7 + (dayX / cellSize).toInt()
        // The cell index is turned into a count where the month's first cell is 1: with
        // startOffset 3, a tap in row 0, column 3 asks for 1.
        return model.getDayAt(position - model.startOffset + 1)
    }
}
