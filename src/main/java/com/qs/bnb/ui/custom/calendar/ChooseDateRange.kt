/*
 * Tracks a start date and an end date chosen by successive taps, then marks each day of the given
 * month models as start, end, in-between or unselected. updateSelection first runs selectDate to
 * change the two dates, then runs applyRangeToMonth on every month so the day flags match the new
 * range. daySelectOffset sets how many days from an existing edge a tap may land and still move
 * only that edge. A tap farther away starts a new range.
 */
package com.qs.bnb.ui.custom.calendar

import com.qs.bnb.util.getToday
import java.util.Calendar

class ChooseDateRange(daySelectOffset: Int) {
    var startDate: Calendar? = null  //记录起始日期
    var endDate: Calendar? = null  //记录结束日期

    //记录当前日期
    var toDay: Calendar? = getToday()

    //控制选中日期范围
    var daySelectOffset = 1

    init {
        this.daySelectOffset = daySelectOffset
    }

    /*
     * 持有选择的日期
     * @return true if date is changed false otherwise
     */
    fun selectDate(date: Calendar?): Boolean {
        // A null date clears both ends of the range.
        if (date == null) {
            startDate = null
            endDate = null
            return true
        }

        // 如果到目前为止没有选择
        if (startDate == null) {
            startDate = date
            return true
        }

        // 如果到目前为止只有开始
        if (endDate == null) {
            // 如果新日期在开始日之后，则成为结束日
            if (date.after(startDate)) {
                endDate = date
                return true
            } else if (date == startDate) {
                // 如果新日期等于开始日，使日期等于开始和结束日，选择一天。
                endDate = date
                return true
            } else {
                // 如果新日期在开始日之前，则日期将成为新的开始日
                startDate = date
                return true
            }
        }

        // 这里都已经选择。 如果新日期选择开始，那么先开始。
        if (date == startDate) {
            // Tapping the start of a full range drops the old start, and the old end becomes the
            // only start.
            startDate = endDate
            endDate = null
            return true
        } else if (date == endDate) {
            // 如果新日期选择结束，只是去掉结束
            endDate = null
            return true
        }

        // Both ends are set on this path, so the clones are non-null. Each edge gets a window of
        // daySelectOffset days on either side; for example, an offset of 1 with the start on the
        // 10th gives the 9th to the 11th.
        val startDatePlusOffset = startDate?.clone() as Calendar
        startDatePlusOffset.add(Calendar.DATE, daySelectOffset)

        val endDatePlusOffset = endDate?.clone() as Calendar
        endDatePlusOffset.add(Calendar.DATE, daySelectOffset)

        val startDateMinusOffset = startDate?.clone() as Calendar
        startDateMinusOffset.add(Calendar.DATE, -daySelectOffset)

        val endDateMinusOffset = endDate?.clone() as Calendar
        endDateMinusOffset.add(Calendar.DATE, -daySelectOffset)

        // 如果新日期在开始日和结束日之间，则从“开始”日开始新日期
        if (date.compareTo(endDate) < 0 && date.compareTo(startDateMinusOffset) >= 0 && date.compareTo(
                startDatePlusOffset
            ) <= 0
        ) {
            // A tap inside the start's window that is still before the end moves only the start.
            startDate = date
        } else if (date.compareTo(startDate) > 0 && date.compareTo(endDateMinusOffset) >= 0 && date.compareTo(
                endDatePlusOffset
            ) <= 0
        ) {
            // 如果新日期在“结束”日之后，则将新日期结束
            endDate = date
        } else {
            //无论结束是否存在，新日期都将是新的开始日期。
            startDate = date
            // A tap outside both windows starts over with only a start date.
            endDate = null
        }

        // 交换无效
        if (startDate != null && endDate != null) {
            if (startDate!!.compareTo(endDate) > 0) {
                val temp = startDate
                startDate = endDate
                endDate = temp
            }
        }


        return true
    }

    private fun hasSelectedRange(): Boolean {
        return startDate != null && endDate != null
    }

    /*
     * 更新选择
     * @param day new selected day (can be null)
     * @return true if selection is changed, false otherwise
     */
    fun updateSelection(day: Calendar?, list: ArrayList<CalendarMonthModel>): Boolean {
        if (!this.selectDate(day)) {
            return false
        }
        // Every month is refreshed, not just the tapped one, because a range can span several
        // months.
        for (data in list) {
            applyRangeToMonth(data)
        }
        return true
    }

    private fun applyRangeToMonth(monthModel: CalendarMonthModel) {
        monthModel.hasSelectedStartAndEnd = hasSelectedRange()
        val nothingIsSelected: Boolean = startDate == null
        // days must be non-null for every month passed in, or the !! throws.
        for (dayOfMonth in monthModel.days!!) {

            dayOfMonth.hasSelectedStartAndEnd = hasSelectedRange() // 如果您只想突出显示范围

            // Each day is reset before its flags are set, so flags from an earlier range never
            // linger.
            dayOfMonth.unSelected()
            if (!nothingIsSelected) {
                dayOfMonth.apply {
                    if (endDate == null) {
                        // Calendar equality compares the exact instant as well as calendar
                        // settings, so a day matches only if it carries the same time of day as
                        // the stored date.
                        if (startDate!! == calendar) {
                            isSelectedStartDay = true
                        }
                    } else if (calendar!!.before(startDate)) {
                        // calendarDay是在开始日之前 - 在范围选择中，没有选择任何内容
                        unSelected()
                    } else if (calendar == startDate) {
                        // calendarDay是开始日期
                        dayOfMonth.isSelectedStartDay = true
                        // In a one-day range, where the start equals the end, the same day is
                        // marked as both.
                        if (calendar == endDate) {
                            // calendarDay是结束日期
                            isSelectedEndDay = true
                        }
                    } else if (calendar!!.before(endDate)) {
                        // calendarDay在范围之间
                        isBetweenStartAndEndSelected = true
                    } else if (calendar == endDate) {
                        // calendarDay是结束日期
                        isSelectedEndDay = true
                    } else {
                        //calendarDay在结束日期之后 - >没有选择
                        unSelected()
                    }
                }

            }
        }
    }

    /*
     * 清除开始日期(如果存在)
     */
    fun cleanStart(monthUIs: ArrayList<CalendarMonthModel>?) {
        if (monthUIs == null) {
            return
        }

        // Only the first day equal to the start has its flags reset; startDate itself keeps its
        // value.
        for (m in monthUIs) {
            if (startDate == null) {
                return
            }
            for (day in m.days!!) {
                if (startDate == day.calendar) {
                    day.unSelected()
                    return
                }
            }
        }
    }
}
