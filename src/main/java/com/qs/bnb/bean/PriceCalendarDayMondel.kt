/*
 * Extends a calendar day with a house price, default zero, and a shield flag.
 */
package com.qs.bnb.bean

import com.qs.bnb.ui.custom.calendar.CalendarDay

import java.util.Calendar

class PriceCalendarDayMondel(calendar: Calendar) : CalendarDay(calendar) {
    var housePrice: Int = 0
    var isShield:Boolean=false;
}
