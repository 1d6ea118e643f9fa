/*
 * Feeds a list of months to the calendar adapter, binding each position's month to a
 * CalendarMonthView and adding the custom draw format to each month view.
 */
package com.qs.bnb.ui.custom.calendar

import android.content.Context
import com.qs.bnb.R

/**
 * 自定义CalendarAdapter
 * 重写即可设置布局、动态改变属性等
 */
class CustomCalendarAdapter protected constructor(context: Context) : CalendarAdapter(context) {

    /**
     * Must be assigned before the first getItemCount or bind call, or accessing the lateinit
     * property throws.
     */
    lateinit var list: ArrayList<CalendarMonth>

    override fun getLayoutId(): Int {
        return R.layout.item_month_calendar
    }

    override fun onBindViewHolder(viewHolder: CalendarViewHolder?, position: Int) {
        if (viewHolder != null) {
            val monthView = viewHolder.itemView as CalendarMonthView
            monthView.setShowDate(list[position])
        }
    }

    override fun setupMonthView(calendarView: CalendarView) {
        calendarView.addDrawFormat(CustomTextDrawFormat())
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
