/*
 * Holds one date together with its display and selection flags. timeFormat is formatted once from
 * calendar at construction, so assigning a new calendar later leaves it unchanged. day, month and
 * year start at 0 and must be set by the creator before isSameDay can compare them meaningfully.
 */
package com.qs.bnb.ui.custom.calendar

import com.qs.bnb.util.formatDate
import java.util.Calendar

/**
 * 日对象基类
 */
open class CalendarDay(var calendar: Calendar) {
    var day: Int = 0
    var month: Int = 0
    var year: Int = 0

    var isSelected: Boolean = false //是否选中

    var isToday: Boolean = false //是否今天

    var isInTheFuture: Boolean = false //是否未来

    var isInThePast: Boolean = false //是否过去

    var isSelectedStartDay: Boolean = false //是否开始选定日

    var isSelectedEndDay: Boolean = false //是否结束选定日

    var isBetweenStartAndEndSelected: Boolean = false //是否在开始与结束天之间

    var isUnavailable: Boolean = false //是否选定不可用

    var timeFormat: String = ""

    /**
     * 开始与结束天是否全部选定
     */
    var hasSelectedStartAndEnd: Boolean = false

    /**
     * 是否可选定
     */
    val isCanSelected: Boolean
        get() = isSelectedStartDay || isSelectedEndDay || isBetweenStartAndEndSelected


    init {
        timeFormat = this.calendar.formatDate()
    }

    /**
     * 判断是否是当前Day
     */
    fun isSameDay(dayModel: CalendarDay): Boolean {
        return (year == dayModel.year && month == dayModel.month
                && day == dayModel.day)
    }

    /**
     * Clears only the range flags and keeps isSelected and hasSelectedStartAndEnd.
     */
    fun unSelected() {
        isBetweenStartAndEndSelected = false
        isSelectedEndDay = false
        isSelectedStartDay = false
    }
}
