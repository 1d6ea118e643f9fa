/*
 * Builds every day of one month from a year and a Calendar-style month, and tags each day as
 * today, past or future.
 */
package com.qs.bnb.ui.custom.calendar

import com.qs.bnb.util.buildCalendar
import com.qs.bnb.util.getToday
import java.util.Calendar

class CalendarMonthModel(year: Int, month: Int) : CalendarMonth() {

    init {
        //获取当前时间
        val todayCalendar = getToday()
        calendar = getMyCalendar(year, month, 1)
        // The day count comes from the first-of-month calendar. For example, February in a leap
        // year yields 29.
        monthDaysCount = calendar?.getActualMaximum(Calendar.DAY_OF_MONTH) ?: 0
        this.year = year
        this.month = month
        days = ArrayList<CalendarDay>()
        for (day in 1 .. monthDaysCount) {
            val cal = buildCalendar(year, month, day)
            val dayModel = CalendarDayModel(buildCalendar(year, month, day))
            dayModel.year = year
            dayModel.month = month
            dayModel.day = day

            // The separate calendar cal is compared with today. Equal means today, today being
            // after it means past, and anything else counts as future.
            when {
                todayCalendar == cal -> dayModel.isToday = true
                todayCalendar.after(cal) -> dayModel.isInThePast = true
                else -> dayModel.isInTheFuture = true
            }
            days?.add(dayModel)
        }
    }


}
