/*
 * Draws each day cell of a price calendar. TextDrawFormat.drawCell first calls getCellStyle, which
 * always returns 0 here, then drawCell for the background and drawCellText for the text, passing
 * the same Paint to both. drawCell fills a circle behind a selected day and outlines today's cell.
 * drawCellText picks colour and content by past, shielded, selected or default state, and places
 * the day number and a smaller price line through getCenteredBaseline. Because the Paint is
 * shared, each method resets anti-aliasing, alignment and fill style before drawing.
 */
package com.qs.bnb.ui.custom.calendar

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import com.qs.bnb.R
import com.qs.bnb.application.BnbApplication
import com.qs.bnb.bean.PriceCalendarDayMondel
import com.qs.bnb.util.dpToPx
import com.qs.bnb.util.toPx

class PriceCalendarDrawFormat : TextDrawFormat() {
	/**
	 * Distance the shield slash keeps from every cell edge, so the diagonal stops short of the
	 * corners.
	 */
	private val slashInset = dpToPx(17f)
	private val circleInset = dpToPx(2f)

	override fun getCellStyle(calendarView: CalendarView, cell: Cell) = 0

	/**
	 * Runs before drawCellText, so the circle sits under the white day number. The today outline
	 * leaves the Paint in STROKE style, which drawCellText resets.
	 */
	override fun drawCell(canvas: Canvas, style: Int, cell: Cell, rect: RectF, paint: Paint) {
		paint.isAntiAlias = true
		paint.textAlign = Paint.Align.CENTER
		paint.style = Paint.Style.FILL
		paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_78AEF9)
		// Midpoint of the cell: the right edge minus half the width, the same value as
		// rect.centerX().
		val centerX = rect.right - (rect.right - rect.left) / 2
		val centerY = rect.bottom - (rect.bottom - rect.top) / 2
		cell.day?.run {
			if (isSelected) {
				// The radius is half the cell width less circleInset, so a 40px-wide cell with a
				// 2px inset gets an 18px circle that clears the cell edges.
				canvas.drawCircle((centerX), (centerY),
						((rect.right - rect.left) / 2 - circleInset), paint)
			}
			if (isToday) {
				paint.style = Paint.Style.STROKE
				paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_BFC9D4)
				// The label refers to this class because dpToPx is otherwise resolved against the
				// day receiver inside run.
				paint.strokeWidth = this@PriceCalendarDrawFormat.dpToPx(1f).toFloat()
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
			when {
				// Past days are checked first, so a past day that is also selected or shielded
				// shows only the grey number.
				isInThePast -> { // style past text
					paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_BFC9D4)
					paint.textSize = (16f).toPx().toFloat()
					canvas.drawText(this.day.toString(), rect.centerX(), getCenteredBaseline(rect.centerY().toInt(), paint), paint)
				}
				//可用天
				this is PriceCalendarDayMondel -> {
					// Days that are neither past nor a PriceCalendarDayMondel draw no text.
					// Shielded is checked before selected, so a shielded day that is also selected
					// shows the slash and no price.
					when {
						//禁用天
						isShield -> {
							// style disable text
							paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_BFC9D4)
							paint.textSize = (16f).toPx().toFloat()
							canvas.drawText(this.day.toString(), rect.centerX(), getCenteredBaseline(rect.centerY().toInt(), paint), paint)
							// draw the line
							paint.strokeWidth = this@PriceCalendarDrawFormat.dpToPx(2f).toFloat()
							// The slash runs from top-right to bottom-left, with each end pulled
							// in by slashInset on both axes.
							canvas.drawLine(rect.right - slashInset,
									rect.top + slashInset,
									rect.left + slashInset,
									rect.bottom - slashInset,
									paint)
						}
						//选中
						isSelected -> {
							// style selected text
							paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_white)
							paint.textSize = (16f).toPx().toFloat()
							canvas.drawText(this.day.toString(), rect.centerX(), getCenteredBaseline(rect.centerY().toInt(), paint), paint)
							//显示价格
							paint.textSize = (10f).toPx().toFloat()
							// The baseline is recomputed with the 10-size metrics, then moved down
							// by twice the text height. With ascent -10 and descent 3, the centred
							// baseline is centerY + 3.5 and the price lands at centerY + 17.5,
							// below the day number.
							canvas.drawText("¥" + housePrice, rect.centerX(), getCenteredBaseline(rect.centerY().toInt(), paint) - 2 * (paint.descent() + paint.ascent()), paint)
						}
						else -> {
							// style defaults for text
							paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_22222B)
							paint.textSize = (16f).toPx().toFloat()
							canvas.drawText(this.day.toString(), rect.centerX(), getCenteredBaseline(rect.centerY().toInt(), paint), paint)
							//显示价格
							paint.textSize = (10f).toPx().toFloat()
							canvas.drawText("¥" + housePrice, rect.centerX(), getCenteredBaseline(rect.centerY().toInt(), paint) - 2 * (paint.descent() + paint.ascent()), paint)
						}
					}
				}
			}
		}
	}


	/**
	 * Returns the baseline that centres text vertically on centerY. Ascent is negative, so
	 * subtracting half of descent plus ascent moves the baseline down; for example, ascent -15 and
	 * descent 4 give centerY + 5.5.
	 */
	private fun getCenteredBaseline(centerY: Int, paint: Paint): Float {
		return centerY - (paint.descent() + paint.ascent()) / 2
	}
}
