/*
 * Builds one month of price calendar days, marking each day as today, past or future relative to
 * getToday.
 */
package com.qs.bnb.bean

import com.qs.bnb.ui.custom.calendar.CalendarMonth
import com.qs.bnb.util.buildCalendar
import com.qs.bnb.util.getToday

import java.util.ArrayList
import java.util.Calendar

class PriceCalendarMonthModel(year: Int, month: Int) : CalendarMonth() {

    init {

        val today = getToday()
        calendar = getMyCalendar(year, month, 1)
        // When calendar is null the day count is 0, so the loop below adds no days.
        monthDaysCount = calendar?.getActualMaximum(Calendar.DAY_OF_MONTH) ?: 0
        this.year = year
        this.month = month
        days = ArrayList()

        for (day in 1..monthDaysCount) {
            val calendar = buildCalendar(year, month, day)
            val calendarDay = PriceCalendarDayMondel(buildCalendar(year, month, day))
            calendarDay.year = year
            calendarDay.month = month
            calendarDay.day = day
            // Calendar equality needs the same instant and settings, so a day is marked as today
            // only when getToday and buildCalendar match exactly; otherwise after() decides
            // between past and future.
            if (today == calendar) {
                calendarDay.isToday = true
            } else if (today.after(calendar)) {
                calendarDay.isInThePast = true
            } else {
                calendarDay.isInTheFuture = true
            }
            days?.add(calendarDay)

        }

    }
}
