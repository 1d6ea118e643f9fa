/*
 * Holds one calendar day and its grid position, and turns that position into a drawing rectangle
 * using a cell size and a gap between rows.
 */
package com.qs.bnb.ui.custom.calendar

import android.graphics.RectF

class Cell(day: CalendarDay?, row: Int, col: Int) {
    // The CalendarDay
    var day: CalendarDay? = day

    // 周的索引
    var row = 0

    // 日期的索引
    var col = 0

    /**
     * 计算矩形区域
     */
    fun computeBounds(cellWidth: Float, cellHeight: Float, rowGap: Int): RectF {
        val rectF = RectF()
        val left = cellWidth * this.col
        // Each row above this one adds one rowGap; for example, row 2 with height 40 and gap 4
        // gives a top of 88.
        val top = cellHeight * this.row + this.row * rowGap
        val width = cellWidth + left
        val height = cellHeight + top
        rectF.set(left, top, width, height)
        return rectF
    }

    init {
        this.row = row
        this.col = col
    }
}
