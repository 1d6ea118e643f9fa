/*
 * Shows one calendar month per list item for a house's order state and lets a non-landlord user
 * toggle a shield mark on free days. Binding fills each month's title and calendar view from the
 * OrderStateMonthModel at that position and registers the adapter itself as the day click handler.
 * A click on an order day first checks whether the day may be toggled, then flips isChooseShield
 * on the matching day in list and redraws all months. Every click on an OrderStateDayModel is then
 * passed to onDayClickListener, whether or not it toggled.
 */
package com.qs.bnb.ui.adapter

import android.content.Context
import android.widget.TextView
import com.qs.bnb.R
import com.qs.bnb.bean.OrderStateDayModel
import com.qs.bnb.bean.OrderStateMonthModel
import com.qs.bnb.db.table.UserInfoOperator
import com.qs.bnb.ui.custom.OrderCalendarView
import com.qs.bnb.ui.custom.calendar.CalendarAdapter
import com.qs.bnb.ui.custom.calendar.CalendarMonthView
import com.qs.bnb.ui.custom.calendar.CalendarView
import com.qs.bnb.ui.custom.calendar.Cell
import com.qs.bnb.ui.custom.calendar.OrderCalendarDrawFormat

/**
 * Each item position maps directly to the same index in list, so replacing list must be followed
 * by a notify call.
 */
class HouseOrderStateNewAdapter(context: Context, list: ArrayList<OrderStateMonthModel>) :
        CalendarAdapter(context), CalendarView.OnDayClickListener {

    var list: ArrayList<OrderStateMonthModel> = list

    var onDayClickListener: OrderCalendarView.OnNewStateDayClickListener? = null

    /**
     * Read once from the first stored user row on first use, so a later change of that row is not
     * seen by this adapter; true only when landlord equals 1.
     */
    private val isLandlord: Boolean by lazy {
        val info = UserInfoOperator.instance.queryFirst()
        info != null && info.landlord == 1
    }

    override fun setupMonthView(calendarView: CalendarView) {
        calendarView.addDrawFormat(OrderCalendarDrawFormat())
    }

    override fun getLayoutId() = R.layout.layout_order_state_month

    override fun onBindViewHolder(holder: CalendarViewHolder?, position: Int) {
        val model = list[position]
        holder?.let {
            // The month is shown as month + 1, so a model month of 0 is shown as 1月.
            it.itemView.findViewById<TextView>(R.id.tv_year_month).text = "${model.year}年${model.month + 1}月"
            it.itemView.findViewById<CalendarMonthView>(R.id.item_order_state_calendar).setShowDate(model)
            // The adapter is the click handler, which routes every day tap into onDayClick below.
            it.itemView.findViewById<CalendarMonthView>(R.id.item_order_state_calendar).setOnClickListener(this)
        }
    }

    override fun getItemCount() = list.size

    override fun onDayClick(calendarView: CalendarView, cell: Cell) {
        cell.day?.let { day ->
            val dayOfMonth = day.day
            if (day is OrderStateDayModel) {
                // Toggling is allowed only for users who are not landlords, and only on days with
                // no order or on a selected end day that is not also a start day.
                if ((day.orderInfo == null || (day.isSelectedEndDay && !day.isSelectedStartDay)) && !isLandlord) {
                    val year = day.year
                    val month = day.month
                    // Finds the month model by year and month rather than by position, so the flag
                    // is set on the day object held in list.
                    for ((i, monthItem) in this.list.withIndex()) {
                        if (monthItem.month == month && monthItem.year == year) {
                            // Days are indexed from 0, so day 15 of a month is read from days[14].
                            var orderStateDayModel = this.list[i].days?.get(dayOfMonth - 1)
                            if (orderStateDayModel is OrderStateDayModel) {
                                orderStateDayModel.isChooseShield = !orderStateDayModel.isChooseShield
                                // Redraws every month, since the toggled day's position is not
                                // tracked.
                                notifyDataSetChanged()
                                break
                            }
                        }
                    }
                }
                onDayClickListener?.onNewStateDayClick(day)
            }
        }
    }
}
