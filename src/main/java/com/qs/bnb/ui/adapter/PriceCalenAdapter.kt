/*
 * Lists one MonthPriceView per calendar month, with the adapter itself set as every month view's
 * day-click listener. On a click, the adapter finds the stored month that matches the clicked day,
 * flips that day's chosen state, redraws only that row and then passes the click on to the
 * external listener. setContext must be called before any rows are created.
 */
package com.qs.bnb.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.qs.bnb.R
import com.qs.bnb.ui.custom.CalendarDayModel
import com.qs.bnb.ui.custom.CalendarMonthModel
import com.qs.bnb.ui.custom.MonthPriceView
import java.util.Calendar

class PriceCalenAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), MonthPriceView.OnPriceDayClickListener {

    /**
     * This is lateinit, so onCreateViewHolder throws UninitializedPropertyAccessException if
     * setContext has not run first.
     */
    private lateinit var context: Context

    private val list by lazy { ArrayList<CalendarMonthModel>() }

    private var listener: MonthPriceView.OnPriceDayClickListener? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        bindHolder(holder as PriceViewHolder?, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    fun setContext(context: Context) {
        this.context = context
    }

    fun setPriceDayClickListener(listener: MonthPriceView.OnPriceDayClickListener?) {
        this.listener = listener
    }


    fun updateDate(list: ArrayList<CalendarMonthModel>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    private fun createHolder(parent: ViewGroup?, viewType: Int): PriceViewHolder {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.item_price_month, parent, false)
        return PriceViewHolder(view)
    }

    /**
     * Each bind gives the month view its model and puts this adapter in as the click listener, so
     * every click goes through onDayClick before reaching the outside listener.
     */
    private fun bindHolder(holder: PriceViewHolder?, position: Int) {
        holder?.let {
            it.itemView.findViewById<MonthPriceView>(R.id.month_price_view)
                    .setCalendarMonthModel(list[position])
            it.itemView.findViewById<MonthPriceView>(R.id.month_price_view)
                    .dayClickListener = this
        }
    }

    override fun getItemCount() = list.size

    /**
     * The year and month come from the day's Calendar. Because Calendar.MONTH is zero-based, a
     * model can only match if its month uses the same numbering.
     */
    override fun onDayClick(monthView: MonthPriceView, day: CalendarDayModel) {
        val year: Int? = day.dayCalendar?.get(Calendar.YEAR)
        val month: Int? = day.dayCalendar?.get(Calendar.MONTH)
        for ((index, calendarMonthModel) in list.withIndex()) {
            if (null != month && calendarMonthModel.month == month && null != year && calendarMonthModel.year == year) {
                list[index].days?.let {
                    // Days are stored from index 0, so day 15 is at index 14. The stored day is
                    // set to the opposite of the clicked day's isChoose, not flipped from its own
                    // value.
                    val model = it[day.day - 1]
                    model?.isChoose = !day.isChoose
                }
                notifyItemChanged(index)
                break
            }
        }
        // The outside listener is called even when no month matched or dayCalendar was null.
        listener?.onDayClick(monthView, day)

    }

    inner class PriceViewHolder : RecyclerView.ViewHolder {

        constructor(itemView: View) : super(itemView)
    }
}
