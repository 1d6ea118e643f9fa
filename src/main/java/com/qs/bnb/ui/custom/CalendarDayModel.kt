package com.qs.bnb.ui.custom

import com.qs.bnb.bean.OrderInfo
import com.qs.bnb.util.formatDate
import java.util.Calendar

/**
 * One calendar cell; day is the cell number and timeFormat is taken once from the calendar passed
 * in.
 */
class CalendarDayModel(day: Int, calendar: Calendar) {

    var day:Int
    var choose = false
    var housePrice:Int? = null
    var orderInfo: OrderInfo?=null
    var today = false
    var inTheFuture = false
    var inThePast = false
    var betweenStartAndEndSelected = false
    var selectedEndDay = false
    var selectedStartDay = false
    var timeFormat = ""
    var unavailable = false
    var remark = ""
    var dayCalendar: Calendar? = null
    var singleDay = false
    var preOrderInfo: OrderInfo?=null
    var shield = false
    /**
     * Defaults to true; only false when that day should not count towards the occupancy rate.
     */
    var affectedOccupancyRate = true       //该天是否影响入住率

    init {
        this.day = day
        dayCalendar = calendar
        timeFormat = formatDate(calendar)
    }

    fun clearSelection() {
        betweenStartAndEndSelected = false
        selectedEndDay = false
        selectedStartDay = false
    }

    /**
     * True if this day is a range start, end or lies between them.
     */
    fun isSelected(): Boolean {
        return selectedStartDay || selectedEndDay || betweenStartAndEndSelected
    }

}
