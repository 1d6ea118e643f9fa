/*
 * Adds shield, single-day and occupancy-rate flags to a calendar day.
 */
package com.qs.bnb.bean

import com.qs.bnb.ui.custom.calendar.CalendarDay

import java.util.Calendar

class ThumCalendarDayMondel(calendar: Calendar) : CalendarDay(calendar) {
    var singleDay: Boolean = false
    var isShield: Boolean = false
    var isAffectedOccupancyRate: Boolean = true
}
