/*
 * Draws a blue filled rectangle behind each selected day and writes the day number in red, centred
 * in the cell rectangle. Each draw call sets every paint attribute it relies on before drawing,
 * and every cell reports style 0.
 */
package com.qs.bnb.ui.custom.calendar

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import com.qs.bnb.util.dpToPx

/**
 * 对TextDrawFormat的简单自定义实现
 */
class CustomTextDrawFormat : TextDrawFormat() {
    //绘制cell
    override fun drawCell(
        canvas: Canvas,
        cellStyle: Int,
        cell: Cell,
        rect: RectF,
        paint: Paint
    ) {
        val day: CalendarDay? = cell.day
        // A cell with no day counts as unselected, so no rectangle is drawn for it.
        val isSelected: Boolean = day?.isSelected ?: false
        paint.apply {
            isAntiAlias = true
            color = Color.BLUE
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
        }
        if (isSelected) {
            canvas.drawRect(rect, paint)
        }
    }

    //绘制日期
    override fun drawCellText(
        calendarView: CalendarView,
        canvas: Canvas,
        cellStyle: Int,
        cell: Cell,
        rect: RectF,
        paint: Paint
    ) {
        paint.apply {
            isAntiAlias = true
            color = Color.RED
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
            // dpToPx turns 14 dp into pixels, so the text size follows screen density.
            textSize = 14f.dpToPx
        }
        val text = cell.day?.day
        canvas.drawText(
            text.toString(),
            rect.centerX(),
            rect.centerY().toInt().centerTextY(paint),
            paint
        )
    }

    //返回cell的类型
    override fun getCellStyle(calendarView: CalendarView, cell: Cell): Int {
        return 0
    }

    //文字垂直居中时的基线位置
    private fun Int.centerTextY(paint: Paint): Float {
        // Ascent is negative and descent is positive, so subtracting their half-sum moves the
        // baseline down by half the glyph height; for example, ascent -13 and descent 3 at a
        // centre of 50 give 55.
        return this - (paint.descent() + paint.ascent()) / 2
    }

}
