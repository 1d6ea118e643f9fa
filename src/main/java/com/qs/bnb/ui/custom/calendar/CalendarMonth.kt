/*
 * Base holder for one month's day list and its metadata, which subclasses fill in.
 */
package com.qs.bnb.ui.custom.calendar

import java.util.Calendar

open class CalendarMonth {

    var days: ArrayList<CalendarDay>? = null

    var calendar: Calendar? = null

    var year: Int = 0
    var month: Int = 0
    var monthDaysCount: Int = 0

    var special: Int = 0
    var hasSelectedStartAndEnd: Boolean = false

    /**
     * 获取日期对象
     */
    protected fun getMyCalendar(year: Int, month: Int, day: Int): Calendar {
        val calendar = Calendar.getInstance()
        // clear() resets every field, so the result is midnight of that date with no leftover time
        // of day. The month uses Calendar's zero-based numbering.
        calendar.clear()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.DAY_OF_MONTH, day)

        return calendar
    }
}
