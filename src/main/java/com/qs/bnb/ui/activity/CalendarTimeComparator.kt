/*
 * Orders Calendar instances chronologically by their millisecond timestamps, earliest first.
 */
package com.qs.bnb.ui.activity

import java.util.Calendar
import java.util.Comparator

class CalendarTimeComparator : Comparator<Calendar> {

    override fun compare(o1: Calendar, o2: Calendar): Int = compareValues(o1.timeInMillis, o2.timeInMillis)

}
