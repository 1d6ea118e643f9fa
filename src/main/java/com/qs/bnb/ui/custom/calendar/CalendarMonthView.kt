/*
 * Lays out one month as a grid of Cell objects for CalendarView. setShowDate must be called first:
 * it stores the month, rebuilds the cells from the day list and the weekday offset, then requests
 * layout. A click on a cell that holds a day goes to calendarDraw first and then to the click
 * listener.
 */
package com.qs.bnb.ui.custom.calendar

import android.content.Context
import android.util.AttributeSet

/**
 * 日历月视图
 */

class CalendarMonthView : CalendarView{

    // 构造方法
    constructor(context: Context?) : super(context) {
    }

    // 构造方法
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
    }

    // 构造方法
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
    }

    // 显示的月
    private var month: CalendarMonth? = null

    // 重新设置显示日期
    fun setShowDate(monthModel: CalendarMonth) {
        // The month is assigned before initCells runs, because initCells dereferences it with !!.
        this.month = monthModel
        initCells()
        requestLayout()
    }

    // 点击
    override fun onCellClick(row: Int, col: Int) {
        if (month != null && row < TOTAL_COL && col < TOTAL_ROW) {
            val cell: Cell? = cells?.get(col)?.get(row)
            if (cell != null && cell.day != null) {
                calendarDraw.onCellClicked(this, cell)
                onClickListener?.onDayClick(this, cell)
            }
        }
    }

    /**
     *
     * @return the totalRow
     */
    override val totalRow: Int
        get() {
            var rows = 0
            if (month != null) {
                val firstDayWeek: Int = DateUtil.getFirstDayOfWeek(month!!.year, month!!.month)
                val monthDaysCount: Int? = month!!.monthDaysCount
                // For example, 31 days with an offset of 5 give 36 / 7 = 5 full rows, and the
                // remainder of 1 adds a sixth row.
                rows = (monthDaysCount!! + firstDayWeek) / 7 // 行数
                if ((monthDaysCount + firstDayWeek) % 7 > 0) {
                    rows++
                }
            }
            return rows
        }

    /**
     * 加载所有cell对象并显示
     */
    private fun initCells() {
        // TOTAL_ROW is reset from the current month so that the array size and the row loop both
        // match it.
        TOTAL_ROW = totalRow

        cells = Array(TOTAL_ROW ){
            arrayOfNulls<Cell>(TOTAL_COL)
        }
        //根据月份动态生成[row,col]个数的日历表格
            // 获取当前月第一天为周几
        val firstDayWeek = DateUtil.getFirstDayOfWeek(month!!.year, month!!.month)
        for(row in 0 until TOTAL_ROW)  {
            //确保该行的cell对象不为空
            if (cells?.get(row) == null) {
                cells?.set(row, arrayOfNulls<Cell>(TOTAL_COL))
            }
            for (col in 0 until TOTAL_COL) {
                val currentPosition = col + TOTAL_COL * row
                // Position p maps to day index p - firstDayWeek. With an offset of 3, row 0 col 3
                // holds day 1, while positions before the offset or past the last day get a Cell
                // with no day.
                if ((currentPosition >= firstDayWeek) &&
                        (currentPosition - firstDayWeek) < (month?.days?.size ?: 0)) { //确定绘制区域
                    if (month != null) {
                        val day = month!!.days?.get(currentPosition - firstDayWeek)
                        cells!![row][col] = Cell(day!!, row, col)
                    }
                } else {
                    //无数据填充
                    cells!![row][col] = Cell(null, row, col)
                }
            }
        }

    }
}
