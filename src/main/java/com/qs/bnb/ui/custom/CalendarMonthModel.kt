/*
 * Builds the list of days for the month of the given calendar and marks each day as today, past or
 * future relative to getToday. It also gives the column offset of the 1st for a grid that starts
 * on Sunday. Everything is filled once in init; hasSelectedStartAndEnd is set later from outside,
 * by DateRange.
 */
package com.qs.bnb.ui.custom

import com.qs.bnb.util.buildCalendar
import com.qs.bnb.util.getToday
import java.util.Calendar

/**
 * 一个月的日期数据：calendar 所在月的每一天，startOffset 为1号前的空格数（周日为第一列）
 */
class CalendarMonthModel(calendar: Calendar) {

    val year: Int = calendar.get(Calendar.YEAR)

    val month: Int = calendar.get(Calendar.MONTH)

    /**
     * Calendar months are 0-based, so one is added for display: MONTH 0 shows as 1月.
     */
    val title: String = "${year}年${month + 1}月"

    val days = ArrayList<CalendarDayModel>()

    val startOffset: Int

    // 开始与结束天是否全部选定
    var hasSelectedStartAndEnd = false

    init {
        val today = getToday(this)
        val firstDay = buildCalendar(year, month, 1)
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so a month whose 1st falls on a
        // Wednesday (4) gets 3 blank cells.
        startOffset = firstDay.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY
        for (day in 1..firstDay.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            val dayCalendar = buildCalendar(year, month, day)
            val dayModel = CalendarDayModel(day, dayCalendar)
            when {
                // Calendar.equals compares the instant and the settings, so this match depends on
                // getToday and buildCalendar producing the same time of day.
                today == dayCalendar -> dayModel.isToday = true
                today.after(dayCalendar) -> dayModel.isInThePast = true
                else -> dayModel.inTheFuture = true
            }
            days.add(dayModel)
        }
    }

    fun days(): ArrayList<CalendarDayModel> = days

    fun firstDayOffset(): Int = startOffset

    fun isRangeSelected(): Boolean = hasSelectedStartAndEnd

    /**
     * 按日号（从1开始）取日期，超出本月返回null
     */
    fun getDayAt(day: Int): CalendarDayModel? = days.getOrNull(day - 1)
}
