/*
 * Shows one row per PriceCalendarMonthModel and turns taps on bookable days into callbacks. Every
 * count, view type and binding reads the adapter's own list, which the constructor fills and
 * updateDate replaces. Regular rows get a year-month header and a CalendarMonthView whose day taps
 * come back to onDayClick, which filters them before calling dayClickListener.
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

class AirbnbPriceAdapter(context: Context, list: ArrayList<PriceCalendarMonthModel>)
    : CalendarAdapter(context), CalendarView.OnDayClickListener {
    /**
     * The adapter's own copy of the month models; the caller's list is copied in, so later changes
     * to it show only after updateDate.
     */
    private val listLazy = lazy { arrayListOf<PriceCalendarMonthModel>() }
    /**
     * Gets only the days that pass the filter in onDayClick; while null, taps are dropped.
     */
    var dayClickListener: OrderCalendarView.OnNewPriceDayClickListener? = null

    init {
        list().addAll(list)
    }

    fun updateDate(list: ArrayList<PriceCalendarMonthModel>) {
        list().clear()
        list().addAll(list)
        notifyDataSetChanged()
    }

    override fun setupMonthView(calendarView: CalendarView) {
        calendarView.addDrawFormat(PriceCalendarDrawFormat())
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_price_month
    }

    override fun getEmptyLayoutId(): Int {
        return R.layout.item_unbind_airbnb
    }

    override fun onBindViewHolder(holder: CalendarViewHolder?, position: Int) {
        if (getItemViewType(position) == 0) {
            val model = list()[position]
            holder?.run {
                // month is zero-based, so a model with month 0 gets the header suffix 1月.
                itemView.findViewById<TextView>(R.id.tv_year_month).text = "${model.year}年${model.month + 1}月"
                itemView.findViewById<CalendarMonthView>(R.id.item_price_calendar).setShowDate(model)
                // Hands this adapter to the month view so its day taps reach onDayClick.
                itemView.findViewById<CalendarMonthView>(R.id.item_price_calendar).setOnClickListener(this@AirbnbPriceAdapter)
            }
        }
    }

    override fun getItemCount(): Int {
        return list().size
    }

    private fun list() : ArrayList<PriceCalendarMonthModel> {
        return listLazy.value
    }

    override fun onDayClick(calendarView: CalendarView, cell: Cell) {
        val model = cell.day

        if (model != null && model is PriceCalendarDayMondel) {
            // Shielded and past days are ignored, as are cells with no day or with a day of
            // another type.
            if (!model.isShield && !model.isInThePast) {
                dayClickListener?.onNewPriceDayClick(model)
            }
        }
    }

    // 1 for special months, 0 for regular month items
    override fun getItemViewType(position: Int): Int {
        val model = list()[position]
        return when(model.special) {
            1 -> 1
            else -> 0
        }
    }
}
