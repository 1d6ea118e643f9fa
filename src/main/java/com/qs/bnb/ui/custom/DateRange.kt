/*
 * Applies a date selection to a list of months. updateSelection changes the start and end, then
 * applyRangeToMonth clears and re-marks every day of each month. In range mode, or when clearing
 * with null, the change goes through ChooseDateRange.selectDate, which may refuse it. Otherwise
 * the tapped day becomes both the start and the end.
 */
package com.qs.bnb.ui.custom

import com.qs.bnb.ui.custom.calendar.ChooseDateRange
import java.util.Calendar

/**
 * ChooseDateRange 用于 CalendarMonthModel 的版本：multipleChoice 为false时每次只选一天（开始即结束），
 * minDay 为 ChooseDateRange 的 daySelectOffset
 */
class DateRange(private val multipleChoice: Boolean, minDay: Int) {

    private val range = ChooseDateRange(minDay)

    var startDate: Calendar?
        get() = range.startDate
        set(value) {
            range.startDate = value
        }

    var endDate: Calendar?
        get() = range.endDate
        set(value) {
            range.endDate = value
        }

    /*
     * 更新选择
     * @param day new selected day (can be null)
     * @return true if selection is changed, false otherwise
     */
    fun updateSelection(day: Calendar?, list: ArrayList<CalendarMonthModel>): Boolean {
        if (multipleChoice || day == null) {
            // A refused change returns false before any month is touched, so the views keep their
            // old marks.
            if (!range.selectDate(day)) {
                return false
            }
        } else {
            startDate = day
            endDate = day
        }
        for (monthModel in list) {
            applyRangeToMonth(monthModel)
        }
        return true
    }

    private fun applyRangeToMonth(monthModel: CalendarMonthModel) {
        val start = startDate
        val end = endDate
        monthModel.hasSelectedStartAndEnd = start != null && end != null
        for (dayModel in monthModel.days) {
            // Every day is cleared first, so marks from the previous range never linger.
            dayModel.clearSelection()
            dayModel.isSingleDay = false
            val calendar = dayModel.dayCalendar
            if (start == null || calendar == null) {
                continue
            }
            // With only a start chosen, just that day is marked.
            if (end == null) {
                dayModel.isSelectedStartDay = calendar == start
            } else if (!calendar.before(start) && !calendar.after(end)) {
                dayModel.isSelectedStartDay = calendar == start
                dayModel.selectedEndDay = calendar == end
                dayModel.isBetweenStartAndEndSelected = calendar.after(start) && calendar.before(end)
                dayModel.isSingleDay = start == end
            }
        }
    }
}
