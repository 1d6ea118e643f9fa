/*
 * Builds one month of ThumCalendarDayMondel entries, stored in day-of-month order. The second
 * constructor also copies shield flags from a map keyed by each day's timeFormat and marks each
 * day as today, past or future. getDayModel reads an entry by its 1-based day number.
 */
package com.qs.bnb.bean

import com.qs.bnb.ui.custom.calendar.CalendarMonth
import com.qs.bnb.util.buildCalendar
import com.qs.bnb.util.getToday

import java.util.Calendar

class ThumCalendarMonthModel : CalendarMonth {

    constructor(year: Int, month: Int) : super() {
        calendar = getMyCalendar(year, month, 1)
        // The count comes from the calendar for the first of the month, e.g. 29 for a leap
        // February; a null calendar gives 0 and leaves days empty.
        monthDaysCount = calendar?.getActualMaximum(Calendar.DAY_OF_MONTH) ?: 0
        this.year = year
        this.month = month
        days = ArrayList()
        for (i in 1..monthDaysCount) {
            val day = ThumCalendarDayMondel(buildCalendar(this, year, month, i))
            day.year = year
            day.month = month
            day.day = i
            this.days?.add(day)
        }
    }

    constructor(year: Int, month: Int, shieldList: HashMap<String, DateShield>) : super() {
        val today = getToday(this)
        this.calendar = getMyCalendar(year, month, 1)
        monthDaysCount = this.calendar?.getActualMaximum(Calendar.DAY_OF_MONTH) ?: 0
        this.year = year
        this.month = month
        days = ArrayList()
        for (i in 1..monthDaysCount) {
            val cal = buildCalendar(this, year, month, i)

            val day = ThumCalendarDayMondel(buildCalendar(this, year, month, i))
            day.year = year
            day.month = month
            day.day = i
            //匹配屏蔽
            if (shieldList.containsKey(day.timeFormat)) {
                val shield = shieldList[day.timeFormat]
                day.isShield = shield?.isShield ?: false
                day.isAffectedOccupancyRate = shield?.isAffectedOccupancyRate ?: true
            }
            //匹配一天
            if (today == cal) {
                day.isToday = true
            } else if (today.after(cal)) {
                day.isInThePast = true
            } else {
                day.isInTheFuture = true
            }
            days?.add(day)
        }
    }

    fun getDayModel(day: Int): ThumCalendarDayMondel? {
        // For example, getDayModel(1) reads index 0, while 0 or a day past the month's length
        // returns null.
        return if (day > 0 && day <= days!!.size) {
            (days?.get(day - 1) as ThumCalendarDayMondel)

        } else {
            null
        }
    }
}
