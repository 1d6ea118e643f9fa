/*
 * Builds dates at local midnight through newCalendar, which clears every field before setting
 * year, month and day. Formatting creates a new SimpleDateFormat on every call. Day counts come
 * from localDayNumber, which compares local calendar days rather than raw millisecond gaps. Many
 * functions come in pairs: an extension and a top-level function with the same JVM signature. One
 * of each pair is renamed with @JvmName so the two can compile side by side.
 */
package com.qs.bnb.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Date helpers. Months passed in are 0-based as in Calendar.MONTH; Calendars and Dates built here
 * are at midnight, and date strings are "yyyy-MM-dd".
 */
private const val DATE_PATTERN = "yyyy-MM-dd"
/**
 * One day in milliseconds. The Long suffix keeps the product from overflowing Int.
 */
private const val DAY_MILLIS = 24 * 60 * 60 * 1000L

private fun format(date: Date, pattern: String = DATE_PATTERN): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(date)

private fun newCalendar(year: Int, month: Int, day: Int): Calendar {
    val calendar = Calendar.getInstance()
    // Clearing the calendar zeroes the hour, minute, second and millisecond fields. Calendar is
    // lenient, so out-of-range values roll over: day 32 becomes the next month, and day 0 becomes
    // the previous month's last day.
    calendar.clear()
    calendar.set(Calendar.YEAR, year)
    calendar.set(Calendar.MONTH, month)
    calendar.set(Calendar.DAY_OF_MONTH, day)
    return calendar
}

private fun lastDayOfMonth(year: Int, month: Int): Calendar {
    val calendar = newCalendar(year, month, 1)
    // getActualMaximum depends on the year. For month 1 it gives 28 or 29.
    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
    return calendar
}

/**
 * Days since the epoch of the local date, so two times on the same day give the same number.
 */
private fun localDayNumber(date: Date): Long {
    val calendar = Calendar.getInstance()
    calendar.time = date
    // Adds the zone and daylight offsets that apply at that instant. Example at UTC+8: local
    // midnight is 16:00 UTC the day before, and adding 8 hours lands it on a day boundary, so
    // 00:00 and 23:59 local give the same number. floorDiv rounds instants before the epoch down,
    // not toward zero.
    val offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)
    return (calendar.timeInMillis + offset).floorDiv(DAY_MILLIS)
}

fun getToday(): Calendar {
    val now = Calendar.getInstance()
    return newCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
}

/**
 * This one and the other Any-taking overloads return the same as their counterparts without the
 * extra argument.
 */
fun getToday(any: Any): Calendar = getToday()

fun Any.buildCalendar(year: Int, month: Int, day: Int): Calendar = newCalendar(year, month, day)

/**
 * Any.buildCalendar compiles to buildCalendar(Object, int, int, int), the same as this function's
 * signature, so this one is renamed on the JVM.
 */
@JvmName("buildCalendarWith")
fun buildCalendar(any: Any, year: Int, month: Int, day: Int): Calendar = newCalendar(year, month, day)

fun Calendar.formatDate(): String = format(time)

@JvmName("formatDateOf")
fun formatDate(calendar: Calendar): String = calendar.formatDate()

fun formatLastDayOfMonth(year: Int, month: Int): String = lastDayOfMonth(year, month).formatDate()

fun formatLastDayOfMonth(any: Any, year: Int, month: Int): String = formatLastDayOfMonth(year, month)

/**
 * Example: 5 gives "05", while 123 and -5 stay as they are.
 */
fun Int.formatTwoDigits(): String = toString().padStart(2, '0')

@JvmName("formatTwoDigitsOf")
fun formatTwoDigits(value: Int): String = value.formatTwoDigits()

fun getCurrentYear(): String = Calendar.getInstance().get(Calendar.YEAR).toString()

/**
 * 1-based, without a leading zero.
 */
fun getCurrentMonth(): Int = Calendar.getInstance().get(Calendar.MONTH) + 1

fun getCurrentYearMonth(): String = format(Date(), "yyyy-MM")

fun getFirstDayOfCurrentMonth(): String = format(getFirstDayOfMonthDate())

fun getFirstDayOfCurrentMonth(any: Any): String = getFirstDayOfCurrentMonth()

fun getLastDayOfCurrentMonth(): String = format(getLastDayOfMonthDate())

fun getLastDayOfCurrentMonth(any: Any): String = getLastDayOfCurrentMonth()

fun getDaysInMonth(any: Any, year: Int, month: Int): Int =
        newCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH)

fun getMonthStartDate(year: Int, month: Int): Date = newCalendar(year, month, 1).time

fun getMonthEndDate(year: Int, month: Int): Date = lastDayOfMonth(year, month).time

fun getFirstDayOfMonthDate(): Date {
    val today = getToday()
    return getMonthStartDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH))
}

fun getLastDayOfMonthDate(): Date {
    val today = getToday()
    return getMonthEndDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH))
}

fun getTodayStartDate(): Date = getToday().time

fun isSameDay(date1: Date, date2: Date): Boolean = localDayNumber(date1) == localDayNumber(date2)

/**
 * Whole days from [date2] to [date1]: positive when date1 is the later day.
 */
fun getDaysBetweenDates(date1: Date, date2: Date): Int = (localDayNumber(date1) - localDayNumber(date2)).toInt()

/**
 * Whole days from [start] to [end]: positive when end is the later day.
 */
fun getDaysBetweenCalendars(start: Calendar, end: Calendar): Int =
        (localDayNumber(end.time) - localDayNumber(start.time)).toInt()

/**
 * This extension has the same JVM signature as the top-level getDaysBetweenCalendars, so on the
 * JVM it is called daysUntil.
 */
@JvmName("daysUntil")
fun Calendar.getDaysBetweenCalendars(end: Calendar): Int = getDaysBetweenCalendars(this, end)

fun getTodayString(): String = getToday().formatDate()

fun getTodayString(any: Any): String = getTodayString()

fun getTodayMonthDay(): String = format(getToday().time, "MM月dd日")

fun getTomorrowMonthDay(): String {
    val tomorrow = getToday()
    // add carries over month and year ends, so the last day of a month gives the 1st of the next
    // month.
    tomorrow.add(Calendar.DAY_OF_MONTH, 1)
    return format(tomorrow.time, "MM月dd日")
}
