package com.qs.bnb.ui.custom.calendar

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/**
 * Base for text calendar formats: each cell is drawn as background first, then text, both sharing
 * the one Paint passed in, so each step must set every Paint field it relies on.
 */
abstract class TextDrawFormat : IDrawFormat {

	override fun prepareCell(calendarView: CalendarView, cell: Cell) {}

	override fun onDraw(calendarView: CalendarView) {}

	override fun drawCell(calendarView: CalendarView, canvas: Canvas, cell: Cell, rect: RectF, paint: Paint) {
		val cellStyle = getCellStyle(calendarView, cell)
		// Background must come before text so the text is painted on top of the shapes.
		drawCell(canvas, cellStyle, cell, rect, paint)
		drawCellText(calendarView, canvas, cellStyle, cell, rect, paint)
	}

	/**
	 * @param canvas   The canvas used to draw on.
	 * @param cellStyle The cell's style.
	 * @param rect     The [RectF] representing the Cell's bounds.
	 * @param paint    The [Paint] used to make it pretty.
	 */
	protected abstract fun drawCell(canvas: Canvas, cellStyle: Int, cell: Cell, rect: RectF, paint: Paint)

	/**
	 * @param canvas     The canvas used to draw on.
	 * @param cellStyle  The cell's style.
	 * @param rect       The [RectF] representing the Cell's bounds.
	 * @param paint      The [Paint] used to make it pretty.
	 */
	protected abstract fun drawCellText(calendarView: CalendarView, canvas: Canvas, cellStyle: Int, cell: Cell, rect: RectF, paint: Paint)


}
