/*
 * Provides price-calendar months to the calendar adapter, with one CalendarMonthView per month
 * drawn with PriceCalendarDrawFormat. Months marked special are given view type 1 and are not
 * bound here, while all others get a year-month heading and their day data. A day click is handled
 * in onDayClick: it flips the stored day's selection, redraws the whole list and passes the day on
 * to OrderCalendarView's listener.
 */
package com.qs.bnb.ui.adapter

import android.content.Context
import android.widget.TextView
import com.qs.bnb.R
import com.qs.bnb.bean.PriceCalendarDayMondel
import com.qs.bnb.bean.PriceCalendarMonthModel
import com.qs.bnb.ui.custom.OrderCalendarView
import com.qs.bnb.ui.custom.calendar.CalendarAdapter
import com.qs.bnb.ui.custom.calendar.CalendarMonthView
import com.qs.bnb.ui.custom.calendar.CalendarView
import com.qs.bnb.ui.custom.calendar.Cell
import com.qs.bnb.ui.custom.calendar.PriceCalendarDrawFormat

class PriceCalendarNewAdapter(context: Context, list: ArrayList<PriceCalendarMonthModel>) : CalendarAdapter(context), CalendarView.OnDayClickListener {

    private val list by lazy { ArrayList<PriceCalendarMonthModel>() }

    private var listener: OrderCalendarView.OnNewPriceDayClickListener? = null

    /**
     * The constructor argument is copied into the lazily created list. After that, updateDate is
     * the only way to replace the months.
     */
    init {
        this.list.addAll(list)
    }

    fun setDayClickListener(listener: OrderCalendarView.OnNewPriceDayClickListener?) {
        this.listener = listener
    }


    fun updateDate(list: ArrayList<PriceCalendarMonthModel>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Each month view gets a new PriceCalendarDrawFormat.
     */
    override fun setupMonthView(calendarView: CalendarView) {
        calendarView.addDrawFormat(PriceCalendarDrawFormat())


    }

    override fun getLayoutId(): Int {
        return R.layout.layout_price_month
    }

    override fun getEmptyLayoutId(): Int {
        return R.layout.item_unbind_airbnb
    }

    /**
     * Only type 0 rows are filled here. The heading adds 1 to the month, so a stored month 0 shows
     * as 1, and this adapter is the month view's day-click listener.
     */
    override fun onBindViewHolder(holder: CalendarAdapter.CalendarViewHolder?, position: Int) {
        if (getItemViewType(position) == 0) {
            list[position].let {
                holder?.let { holder ->
                    holder.itemView.findViewById<TextView>(R.id.tv_year_month).text =
                            "${it.year}年${it.month + 1}月"

                    holder.itemView.findViewById<CalendarMonthView>(R.id.item_price_calendar)
                            .setShowDate(it)

                    holder.itemView.findViewById<CalendarMonthView>(R.id.item_price_calendar)
                            .setOnClickListener(this)
                }
            }
        }
    }


    override fun getItemCount() = list.size


    /**
     * For example, a month with special 1 is type 1 and gets no heading or dates from
     * onBindViewHolder, while any other value gives type 0.
     */
    override fun getItemViewType(position: Int): Int {
        return if (list[position].special == 1)
            1
        else
            0
    }

    /**
     * Clicks on shielded or past days, or on cells with no day, are ignored. Otherwise the first
     * month with the same year and month has the day at index day minus 1 set to the opposite of
     * the clicked cell's isSelected. The listener hears only about clicks that found a month, and
     * the return stops after the first match.
     */
    override fun onDayClick(calendarView: CalendarView, cell: Cell) {
        cell.day?.let {
            if (it is PriceCalendarDayMondel && !it.isShield && !it.isInThePast) {
                list.forEachIndexed { index, item ->
                    if (item.year == it.year && item.month == it.month) {
                        list[index].days?.get(it.day - 1)?.isSelected = !it.isSelected
                        notifyDataSetChanged()
                        listener?.onNewPriceDayClick(it)
                        return
                    }
                }
            }
        }
    }
}
