/*
 * Converts a year, a zero-based Calendar month and a day into a weekday index from 0 for Sunday to
 * 6 for Saturday, using the default calendar.
 */
package com.qs.bnb.ui.custom.calendar

import java.text.SimpleDateFormat
import java.util.Calendar

class DateUtil {
    companion object {
        //日期转换方式
        private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyyMMdd")

        //根据年月获取该月一号是一周的第几天
        fun getFirstDayOfWeek(year: Int, month: Int): Int {
            val cal = Calendar.getInstance()
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, month)
            cal.set(Calendar.DATE, 1)
            // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 gives 0 to 6.
            val week = cal.get(Calendar.DAY_OF_WEEK) - 1
            return if (week < 0) 0 else week
        }

        //根据年月日获取星期几。
        fun getDayOfWeek(year: Int, month: Int, day: Int): Int {
            val cal = Calendar.getInstance()
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, month)
            // Out-of-range days roll into the next month because Calendar is lenient by default;
            // for example, day 31 with month 3 (April) gives the weekday of May 1.
            cal.set(Calendar.DATE, day)
            val week: Int = cal.get(Calendar.DAY_OF_WEEK) - 1
            return if (week < 0) 0 else week
        }
    }

}
