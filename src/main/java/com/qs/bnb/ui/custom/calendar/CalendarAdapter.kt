/*
 * Base RecyclerView adapter that inflates calendar rows and leaves the month wiring to subclasses.
 * createCalendarViewHolder builds an empty holder for view type 1 and a month holder for every
 * other type. For a month holder it finds a CalendarMonthView and passes it to setupMonthView
 * once, at creation. Data for each position is applied later through bindMonth on every bind.
 */
package com.qs.bnb.ui.custom.calendar

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * 日历RecyclerViewAdapter
 *
 *
 * 如果要自定义此适配器 需要注意创建的 ViewHolder 必须兼容 com.qs.bnb.ui.custom.calendar.CalendarView
 */
abstract class CalendarAdapter// 初始化
(// 上下文
        var context: Context) : RecyclerView.Adapter<CalendarAdapter.CalendarViewHolder>() {
    protected abstract fun getLayoutId(): Int
    // Returns 0 unless overridden, so a subclass that produces view type 1 must return a real
    // layout here.
    protected open fun getEmptyLayoutId(): Int = 0


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CalendarViewHolder {
        return createCalendarViewHolder(viewGroup, viewType)
    }

    open fun createCalendarViewHolder(viewGroup: ViewGroup?, viewType: Int): CalendarViewHolder {
        val holder: CalendarViewHolder
        if (viewType == 1) {
            val contentView = LayoutInflater.from(context)
                    .inflate(getEmptyLayoutId(), viewGroup, false)
            holder = CalendarEmpytHolder(contentView)
        } else {
            val contentView = LayoutInflater.from(context).inflate(getLayoutId(), viewGroup, false)
            // The month view may be the layout root or one of its direct children. Deeper nesting
            // is not searched, and only the first match is set up.
            if (contentView is CalendarMonthView) {
                setupMonthView(contentView)
            } else if (contentView is ViewGroup) {
                val childCount = contentView.childCount
                for (i in 0 until childCount) {
                    val view = contentView.getChildAt(i)
                    if (view is CalendarMonthView) {
                        setupMonthView(view)
                        break
                    }
                }
            }

            holder = CalendarViewHolder(contentView)

        }
        return holder
    }

    override fun onBindViewHolder(holder: CalendarViewHolder?, position: Int) {
        bindMonth(holder, position)
    }

    // Does nothing by default, so a subclass must fill the holder for each position.
    open fun bindMonth(holder: CalendarViewHolder?, position: Int) {}

    protected abstract fun setupMonthView(monthView: CalendarView)

    /**
     * Calendar ViewHolder
     */
    open inner class CalendarViewHolder(contentView: View) : RecyclerView.ViewHolder(contentView)

    /**
     * 空or空间适配holder
     */
    inner class CalendarEmpytHolder(contentView: View) : CalendarViewHolder(contentView)


}
