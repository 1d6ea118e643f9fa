/*
 * Draws small calendar cells as shapes only, since drawCellText is empty. drawCell first marks
 * every day with a grey dot, or a shield mark with a diagonal line. It then paints blue circles
 * and bars for selectable days according to the start, in-between and range flags, and finally
 * rings today. The Paint passed in is reset and used for the dots and the today ring, while three
 * lazily built paints are created once and reused for the lines and blue fills. Cells are cast to
 * ThumCalendarDayMondel, so every cell given to this format must hold one.
 */
package com.qs.bnb.ui.custom.calendar

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import com.qs.bnb.R
import com.qs.bnb.application.BnbApplication
import com.qs.bnb.bean.ThumCalendarDayMondel
import com.qs.bnb.util.dpToPx

class ThumTextDrawFormat : TextDrawFormat() {

	override fun getCellStyle(calendarView: CalendarView, cell: Cell) = 0

	/**
	 * Built on first use and shared by all cells; the 2dp stroke width sets the thickness of the
	 * diagonal lines.
	 */
	private val whiteLinePaint: Paint by lazy {
		val paint = Paint()
		paint.isAntiAlias = true
		paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_white)
		paint.textAlign = Paint.Align.CENTER
		paint.style = Paint.Style.FILL
		paint.strokeWidth = dpToPx(2f).toFloat()
		paint
	}
	private val grayLinePaint: Paint by lazy {
		val paint = Paint()
		paint.isAntiAlias = true
		paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_E2E2E2)
		paint.textAlign = Paint.Align.CENTER
		paint.style = Paint.Style.FILL
		paint.strokeWidth = dpToPx(2f).toFloat()
		paint
	}
	/**
	 * Fill colour for selection circles and range bars; only the colour and fill style matter
	 * here.
	 */
	private val selectedCirclePaint: Paint by lazy {
		val paint = Paint()
		paint.isAntiAlias = true
		paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_78AEF9)
		paint.textAlign = Paint.Align.CENTER
		paint.style = Paint.Style.FILL
		paint
	}
	/**
	 * Sets every paint property it relies on first, because the shared Paint may still be in
	 * STROKE style from the previous cell's today ring.
	 */
	override fun drawCell(canvas: Canvas, style: Int, cell: Cell, rect: RectF, paint: Paint) {
		paint.isAntiAlias = true
		paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_80C5C5C5)
		paint.textAlign = Paint.Align.CENTER
		paint.style = Paint.Style.FILL
		//center
		val centerX = rect.right - (rect.right - rect.left) / 2
		val centerY = rect.bottom - (rect.bottom - rect.top) / 2
		val day = cell.day as ThumCalendarDayMondel
		day?.run {
			when {
				isShield -> {
					// Shielded days affected by the occupancy rate get a disc nearly the size of
					// the cell, crossed by a white diagonal. Other shielded days keep the small
					// dot and get a grey diagonal.
					if (day.isAffectedOccupancyRate) { // 受到出租率锁定的灰色背景
						// 绘制灰点
						canvas.drawCircle((centerX), (centerY), ((rect.right - rect.left) / 2 - this@ThumTextDrawFormat.dpToPx(2f)), paint)
						// 绘制白线
						canvas.drawLine(rect.right, rect.top, rect.left, rect.bottom, whiteLinePaint)
					} else {
						// 绘制灰点
						canvas.drawCircle((centerX), (centerY), this@ThumTextDrawFormat.dpToPx(4f).toFloat(), paint)
						// 绘制灰色
						canvas.drawLine(rect.right, rect.top, rect.left, rect.bottom, grayLinePaint)
					}
				}
				else -> {
					// 绘制灰点
					canvas.drawCircle((centerX), (centerY), this@ThumTextDrawFormat.dpToPx(4f).toFloat(), paint)
				}
			}

			when {
				// Selection shapes are drawn after the dots, so they cover them.
				isCanSelected -> {
					when {
						isBetweenStartAndEndSelected -> {//开始结束中间的天数
							val dayOfWeek: Int = DateUtil.getDayOfWeek(year, month, this.day)
							// When getDayOfWeek returns 0, the bar's left edge is inset by
							// halfPixel; when it returns 6, the right edge is. Any other value
							// spans the full width, so bars in adjacent cells touch.
							when (dayOfWeek) {
								0 -> {
									canvas.drawRect(rect.left + halfPixel,
											rect.top + halfPixel,
											rect.right,
											rect.bottom - halfPixel, selectedCirclePaint)
								}
								6 -> {
									canvas.drawRect(rect.left,
											rect.top + halfPixel,
											rect.right - halfPixel,
											rect.bottom - halfPixel, selectedCirclePaint)
								}
								else -> {
									canvas.drawRect(rect.left,
											rect.top + halfPixel,
											rect.right,
											rect.bottom - halfPixel, selectedCirclePaint)
								}
							}

						}
						isSelectedStartDay -> {//开始时间
							val dayOfWeek: Int = DateUtil.getDayOfWeek(year, month, this.day)

							//draw circle
							canvas.drawCircle((centerX), (centerY), (rect.right - rect.left) / 2 - halfPixel, selectedCirclePaint)
							// The half bar toward the right edge is added only when singleDay is
							// false and both ends are chosen. When the day of week is 6, its right
							// end is inset like the between bars.
							if (!singleDay) {
								if (hasSelectedStartAndEnd) {//是否选择了开始结束两个时间
									if (dayOfWeek == 6) {
										//bottom 长方体
										canvas.drawRect(centerX,
												rect.top + halfPixel, rect.right - halfPixel,
												rect.bottom - halfPixel, selectedCirclePaint)
									} else {
										//bottom 长方体
										canvas.drawRect(centerX,
												rect.top + halfPixel, rect.right,
												rect.bottom - halfPixel, selectedCirclePaint)
									}
								}
							}
						}
						else -> {//其他可选天
							// Any other selectable day gets a full circle and, once both ends are
							// chosen, a bar over its left half from the left edge to the centre.
							canvas.drawCircle((centerX), (centerY), (rect.right - rect.left) / 2 - halfPixel, selectedCirclePaint)
							if (hasSelectedStartAndEnd) { //是否选择了开始结束两个时间
								canvas.drawRect(rect.left, rect.top + halfPixel, centerX, rect.bottom - halfPixel, selectedCirclePaint)
							}
						}
					}
				}

			}

			// draw today
			if (isToday) {
				// Every selectable day already carries blue from one of the branches above, so its
				// ring is white; all other days get a blue ring. The ring has an 8dp radius and a
				// 1dp stroke.
				if (isCanSelected) {
					paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_white)
				} else {
					paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_78AEF9)
				}
				paint.style = Paint.Style.STROKE
				paint.strokeWidth = this@ThumTextDrawFormat.dpToPx(1f).toFloat()
				canvas.drawCircle(centerX, centerY, this@ThumTextDrawFormat.dpToPx(8f).toFloat(), paint)
			}
		}
	}

	override fun drawCellText(calendarView: CalendarView, canvas: Canvas, cellStyle: Int, cell: Cell, rect: RectF, paint: Paint) {
	}

	/**
	 * Inset for selection circles and bars. It is read only while drawing, after construction, so
	 * its place after the lazy paints does not matter.
	 */
	private val halfPixel = dpToPx(0.5f)
}
