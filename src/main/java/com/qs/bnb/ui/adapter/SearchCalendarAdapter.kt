/*
 * Shows one month view per CalendarMonthModel and turns day taps into a date range. Each bound
 * CalendarMonthView gets this adapter as its click listener, so taps reach onDayClick. onDayClick
 * feeds the day to a single ChooseDateRange over mList. When that reports a change, every month
 * redraws and the listener receives the start and end. resetRange clears both ends and redraws.
 */
package com.qs.bnb.ui.adapter

import android.content.Context
import android.widget.TextView

import com.qs.bnb.R
import com.qs.bnb.ui.custom.calendar.CalendarAdapter
import com.qs.bnb.ui.custom.calendar.CalendarMonthModel
import com.qs.bnb.ui.custom.calendar.CalendarMonthView
import com.qs.bnb.ui.custom.calendar.CalendarView
import com.qs.bnb.ui.custom.calendar.Cell
import com.qs.bnb.ui.custom.calendar.ChooseDateRange
import com.qs.bnb.ui.custom.calendar.SearchCalendarDrawFormat

import java.util.ArrayList
import java.util.Calendar

class SearchCalendarAdapter(context: Context,
                            var mList: ArrayList<CalendarMonthModel>)
    : CalendarAdapter(context), CalendarView.OnDayClickListener {

    /**
     * Created lazily on first access and shared by all month views, so one range can span several
     * months.
     */
    private val dateRange by lazy { ChooseDateRange(0) }

    private var listener: OnSelectedDayListener? = null

    interface OnSelectedDayListener {
        fun onDaySelected(startDate: Calendar?, endDate: Calendar?)
    }

    fun setDaySelectedListener(listener: OnSelectedDayListener?) {
        this.listener = listener
    }

    override fun setupMonthView(calendarView: CalendarView) {
        calendarView.addDrawFormat(SearchCalendarDrawFormat())
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_search_calendar
    }

    override fun bindMonth(holder: CalendarViewHolder?, i: Int) {
        val model = mList[i]
        holder?.apply {
            val tvMonth = itemView.findViewById<TextView>(R.id.tv_search_month)
            // The displayed month is model.month plus one, so model.month counts from zero.
            tvMonth.text = "${model.year}年${model.month + 1}月"
            //set date
            itemView.findViewById<CalendarMonthView>(R.id.item_search_calendar)
                    .setShowDate(model)
            //set click listener
            itemView.findViewById<CalendarMonthView>(R.id.item_search_calendar)
                    .setOnClickListener(this@SearchCalendarAdapter)
        }
    }

    override fun getItemCount() = mList.size

    override fun onDayClick(calendarView: CalendarView, cell: Cell) {
        val day = cell.day
        // Taps on cells without a day are ignored. Nothing redraws and the listener is not called
        // unless updateSelection returns true.
        if (day != null && dateRange.updateSelection(day.calendar, mList)) {
            //刷新界面
            notifyDataSetChanged()
            listener?.onDaySelected(dateRange.startDate, dateRange.endDate)
        }
    }

    fun resetRange() {
        dateRange.startDate = null
        dateRange.endDate = null
        // Runs updateSelection with a null day over mList after both ends are cleared. Its result
        // is ignored, and the list is redrawn regardless.
        dateRange.updateSelection(null, mList)
        notifyDataSetChanged()
    }

}
