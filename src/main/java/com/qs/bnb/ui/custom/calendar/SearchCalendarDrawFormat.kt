/*
 * Draws each day cell of a date-range picker. TextDrawFormat.drawCell calls drawCell for the range
 * background and then drawCellText for the labels or day number, passing the same Paint to both.
 * The start and end days get filled circles, and once both ends are set a light band joins them
 * through the days in between. A day that is both start and end gets a single circle carrying both
 * labels. Today is outlined with a thin rectangle on top of any fill, and getCellStyle always
 * returns 0.
 */
package com.qs.bnb.ui.custom.calendar

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import com.qs.bnb.R
import com.qs.bnb.application.BnbApplication
import com.qs.bnb.util.dpToPx
import com.qs.bnb.util.toPx

class SearchCalendarDrawFormat : TextDrawFormat() {
	/**
	 * Gap kept between a band or circle and the top and bottom cell edges; bands also run this far
	 * past a cell's right edge.
	 */
	private val rangeInset = dpToPx(2f)

	override fun getCellStyle(calendarView: CalendarView, cell: Cell) = 0

	override fun drawCell(canvas: Canvas, style: Int, cell: Cell, rect: RectF, paint: Paint) {
		val centerX = rect.right - (rect.right - rect.left) / 2
		val centerY = rect.bottom - (rect.bottom - rect.top) / 2
		val day = cell.day
		paint.isAntiAlias = true
		paint.textAlign = Paint.Align.CENTER
		paint.style = Paint.Style.FILL
		day?.run {
			when {
				// Branch order matters: the both-flags case must come before isSelectedStartDay,
				// and start and between are tested before end, so each day takes only the first
				// shape that matches.
				isSelectedStartDay && isSelectedEndDay -> {
					paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_78AEF9)
					canvas.drawCircle((centerX), (centerY),
							((rect.right - rect.left) / 2 - rangeInset), paint)
				}
				isSelectedStartDay -> {
					// The band is drawn only once both ends exist, from the centre to just past
					// the right edge. The circle is painted after it and covers the band's left
					// part.
					if (hasSelectedStartAndEnd) {
						val rangeRect = RectF()
						rangeRect.left = centerX
						rangeRect.top = rect.top + rangeInset
						rangeRect.right = rect.right + rangeInset
						rangeRect.bottom = rect.bottom - rangeInset
						paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_DAE9FE)
						canvas.drawRect(rangeRect, paint)
					}
					paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_78AEF9)
					canvas.drawCircle((centerX), (centerY),
							((rect.right - rect.left) / 2 - rangeInset), paint)
				}
				isBetweenStartAndEndSelected -> {
					paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_DAE9FE)
					val rangeRect = RectF()
					rangeRect.left = rect.left + rangeInset
					rangeRect.top = rect.top + rangeInset
					// The right edge overshoots by rangeInset while the left edge is pulled in by
					// the same amount, so each band starts exactly where the previous cell's band
					// ends.
					rangeRect.right = rect.right + rangeInset
					rangeRect.bottom = rect.bottom - rangeInset
					canvas.drawRect(rangeRect, paint)
				}
				isSelectedEndDay -> {
					val rangeRect = RectF()
					// The end day's band covers only the left half, from the cell's left edge to
					// the centre, and lies under the circle.
					rangeRect.left = rect.left
					rangeRect.top = rect.top + rangeInset
					rangeRect.right = centerX
					rangeRect.bottom = rect.bottom - rangeInset
					paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_DAE9FE)
					canvas.drawRect(rangeRect, paint)
					paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_78AEF9)
					canvas.drawCircle((centerX), (centerY),
							((rect.right - rect.left) / 2 - rangeInset), paint)
				}
			}
			// The outline is drawn last so it stays visible over any fill. It leaves the Paint in
			// STROKE style, which drawCellText resets.
			if (isToday) {
				paint.style = Paint.Style.STROKE
				paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_BFC9D4)
				paint.strokeWidth = this@SearchCalendarDrawFormat.dpToPx(1f).toFloat()
				canvas.drawRect(rect, paint)
			}
		}
	}

	override fun drawCellText(calendarView: CalendarView, canvas: Canvas, cellStyle: Int, cell: Cell, rect: RectF, paint: Paint) {
		val day = cell.day
		val centerY = rect.bottom - (rect.bottom - rect.top) / 2
		paint.isAntiAlias = true
		paint.textAlign = Paint.Align.CENTER
		paint.style = Paint.Style.FILL
		day?.run {
			// style defaults for text
			paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_white)
			// White 12-size text is the default for the labels, which sit on the blue circles;
			// only the plain-day branch switches to dark 16-size text.
			paint.textSize = (12f).toPx().toFloat()
			when {
				isSelectedStartDay && isSelectedEndDay -> {
					// Both labels share one cell. With s = descent + ascent, say -12, the first
					// baseline is centerY + s/2 = centerY - 6 and the second is centerY - 1.5s =
					// centerY + 18, one line height lower.
					canvas.drawText("开始", rect.centerX(), rect.centerY() + (paint.descent() + paint.ascent()) / 2, paint)
					canvas.drawText("结束", rect.centerX(), rect.centerY() - (paint.descent() + paint.ascent()) - (paint.descent() + paint.ascent()) / 2, paint)
				}
				isSelectedStartDay -> {
					canvas.drawText("开始", rect.centerX(), getCenteredBaseline(rect.centerY().toInt(), paint), paint)
				}
				isSelectedEndDay -> {
					canvas.drawText("结束", rect.centerX(), getCenteredBaseline(rect.centerY().toInt(), paint), paint)
				}
				else -> {
					paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_22222B)
					paint.textSize = (16f).toPx().toFloat()
					// Days that are not an endpoint, including those inside the range, show only
					// the dark day number.
					canvas.drawText(this.day.toString(), rect.centerX(), getCenteredBaseline(rect.centerY().toInt(), paint), paint)
				}
			}
		}
	}


	private fun getCenteredBaseline(centerY: Int, paint: Paint): Float {
		return centerY - (paint.descent() + paint.ascent()) / 2
	}

	/**
	 * Only calls the base implementation, which is empty in TextDrawFormat.
	 */
	override fun prepareCell(calendarView: CalendarView, cell: Cell) {
		super.prepareCell(calendarView, cell)
	}
}
