package com.qs.bnb.ui.custom.calendar

import java.util.Calendar

/**
 * 普通Day对象
 */
class CalendarDayModel(calendar: Calendar) : CalendarDay(calendar)
