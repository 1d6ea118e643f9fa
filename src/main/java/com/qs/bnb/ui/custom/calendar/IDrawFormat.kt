package com.qs.bnb.ui.custom.calendar

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

interface IDrawFormat {

    //绘制MonthView
    fun onDraw(calendarView: CalendarView)

    //做一些初始化操作
    fun prepareCell(calendarView: CalendarView, cell: Cell)

    //返回cell的样式
    fun getCellStyle(calendarView: CalendarView, cell: Cell): Int

    /* 绘制cell背景
     * @param canvas         - canvas to draw
     * @param cell           - to draw
     * @param rect            - rect contains bounds of cell
     * @param sharedPaint      - to draw
     */
    fun drawCell(
        calendarView: CalendarView,
        canvas: Canvas,
        cell: Cell,
        rect: RectF,
        sharedPaint: Paint
    )
}
