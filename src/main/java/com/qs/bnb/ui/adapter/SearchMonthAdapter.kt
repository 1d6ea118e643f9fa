/*
 * Shows a list of month Calendars as MonthSearchView rows and passes day clicks to a shared
 * DateRange, which holds the selected start and end. Each month's CalendarMonthModel is created
 * when it is first bound and kept in a map keyed by its Calendar. Every selection update receives
 * all cached models, so day states can change across months. When a click changes the selection,
 * every attached row is redrawn and the listener gets the new start and end dates.
 */
package com.qs.bnb.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.qs.bnb.R
import com.qs.bnb.ui.custom.CalendarDayModel
import com.qs.bnb.ui.custom.CalendarMonthModel
import com.qs.bnb.ui.custom.DateRange
import com.qs.bnb.ui.custom.MonthSearchView
import com.qs.bnb.ui.custom.SearchCalendarView
import java.util.Calendar
import java.util.HashMap

class SearchMonthAdapter(
        var months: ArrayList<Calendar>,
        var dateRange: DateRange,
        var mRecyclerView: RecyclerView
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), MonthSearchView.OnDayClickListener {


    private var selectedDayListener: SearchCalendarView.OnSelectedDayListener? = null
    /**
     * Lookups depend on Calendar equality, so a month passed as an equal Calendar reuses its
     * model. Months never bound have no entry here and are left out of getAllMonthModels.
     */
    private val monthModels = HashMap<Calendar, CalendarMonthModel>()

    init {
        // resetSelection posts its work, so the reset runs after construction, on the
        // RecyclerView's message queue.
        resetSelection()
    }



    override fun getItemCount(): Int {
        return months.size
    }


    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createMonthHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {

       bindMonth(holder as MonthHolder?,position)
    }




    /**
     * Clears both dates, then passes a null day to updateSelection along with every cached model,
     * and redraws.
     */
    fun resetSelection() {
        mRecyclerView.post {
            dateRange.endDate = null
            dateRange.startDate = null
            dateRange.updateSelection(null, getAllMonthModels())
            invalidateChildren()
        }
    }


    fun getAllMonthModels(): ArrayList<CalendarMonthModel> {
        val monthModelList = ArrayList<CalendarMonthModel>()
        monthModelList.addAll(monthModels.values)
        return monthModelList
    }



    /**
     * Swaps in a new list with the new months first. Neither add method notifies the adapter, so
     * callers must do it.
     */
    fun addBefore(newMonths: ArrayList<Calendar>) {
        val calendarResources = ArrayList<Calendar>()
        calendarResources.addAll(newMonths)
        calendarResources.addAll(months)
        months = calendarResources
    }

    /**
     * Unlike addBefore, this appends to the existing list in place.
     */
    fun addAfter(newMonths: ArrayList<Calendar>) {
        months.addAll(newMonths)
    }


    fun getMonthModel(date: Calendar): CalendarMonthModel {
        val model = monthModels[date]
        if (model == null) {
            val newModel = CalendarMonthModel(date)
            monthModels[date] = newModel
            return newModel
        }
        return model
    }


    /**
     * The model is created and cached even when the holder is null.
     */
    fun bindMonth(holder: MonthHolder?, position: Int) {
        val month = months[position]
        val monthModel = getMonthModel(month)
        holder?.also { calendarHolder ->
            (calendarHolder.itemView.findViewById(R.id.msv_search_month_view) as MonthSearchView?)?.setCalendarMonthModel(monthModel)

        }



    }

    fun createMonthHolder(parent: ViewGroup?, viewType: Int): MonthHolder {
        val monthView = LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_search_month, parent, false)
        return MonthHolder(monthView, this)
    }

    /**
     * The inflated root must itself be a MonthSearchView, or the cast throws. The adapter is
     * passed in as the day-click listener.
     */
    inner class MonthHolder(view: View, listener: MonthSearchView.OnDayClickListener) : RecyclerView.ViewHolder(view) {
        var monthView: MonthSearchView? = (view as MonthSearchView).apply {
            setDayClickListener(listener)
        }
    }


    /**
     * Children are redrawn and the listener is told only when updateSelection returns true,
     * meaning the click changed the range.
     */
    override fun onDayClick(monthView: MonthSearchView, day: CalendarDayModel) {
        //获取日期数据对象
        val clickedCalendar = day.dayCalendar
        //将点击的日期存放到选择日期工具对象中, 统一进行日期状态处理逻辑
        if (dateRange.updateSelection(clickedCalendar, getAllMonthModels())) {
            invalidateChildren()
            selectedDayListener?.onDaySelected(dateRange.startDate, dateRange.endDate)
        }
    }

    fun setOnSelectedDayListener(l: SearchCalendarView.OnSelectedDayListener) {
        this.selectedDayListener = l
    }


    // Redraws every attached month view
    private fun invalidateChildren() {
        // Only attached children are redrawn; off-screen months pick up the new state from their
        // models when bound again.
        for (index in 0 until mRecyclerView.childCount) {
            mRecyclerView.getChildAt(index).invalidate()
        }
    }


}
