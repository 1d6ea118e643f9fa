/*
 * Holds the state of one calendar cell: the day number and its Calendar, a formatted date string,
 * price and order data, and flags for selection, availability and timing. The date string is
 * computed once in init from the given Calendar.
 */
package com.qs.bnb.ui.custom

import com.qs.bnb.bean.OrderInfo
import com.qs.bnb.util.formatDate
import java.util.Calendar

class CalendarDayModel(day: Int, calendar: Calendar) {

    var day:Int
    var isChoose = false
    var housePrice:Int? = null
    var orderInfo: OrderInfo?=null
    var isToday = false
    var inTheFuture = false
    var isInThePast = false
    var isBetweenStartAndEndSelected = false
    var selectedEndDay = false
    var isSelectedStartDay = false
    var timeFormat = ""
    var isUnavailable = false
    var remark = ""
    var dayCalendar: Calendar? = null
    var isSingleDay = false
    var preOrderInfo: OrderInfo?=null
    var isShield = false
    var isAffectedOccupancyRate = true       //该天是否影响入住率

    init {
        this.day = day
        dayCalendar = calendar
        timeFormat = formatDate(calendar)
    }

    /**
     * Clears only the three range flags that isSelected reads. isChoose and the other flags are
     * left as they are.
     */
    fun clearSelection() {
        isBetweenStartAndEndSelected = false
        selectedEndDay = false
        isSelectedStartDay = false
    }

    val isSelected: Boolean
        get() = isSelectedStartDay || selectedEndDay || isBetweenStartAndEndSelected

}
