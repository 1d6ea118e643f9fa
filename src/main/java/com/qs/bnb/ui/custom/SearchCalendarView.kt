/*
 * Shows twelve months in a vertical list, starting at the current month, and keeps a year label
 * matching the topmost visible month. Initialisation reads two styled attributes into a DateRange,
 * inflates the layout, and builds one Calendar per month. It then hands the month list and the
 * DateRange to SearchMonthAdapter. The scroll listener reads the year by indexing the same month
 * list with the first visible position. Day-selection callbacks from the adapter are forwarded
 * through setOnSelectedDayListener.
 */
package com.qs.bnb.ui.custom

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.qs.bnb.R
import com.qs.bnb.ui.adapter.SearchMonthAdapter
import com.qs.bnb.util.buildCalendar
import com.qs.bnb.util.getToday
import java.util.Calendar

class SearchCalendarView @JvmOverloads constructor(
        context: Context?,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var textYear: TextView? = null
    var mRecyclerView: RecyclerView? = null
    var dateRange: DateRange? = null

    var toDay: Calendar? = null
    var toDayYear = 0
    var toDayMonth = 0
    var toDayPosition = 0

    var mMonthAdapter: SearchMonthAdapter? = null

    init {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        // Attributes are read by raw indices 0 and 1, so the order of entries in BnbCalendarView
        // decides which becomes minDay and which becomes multipleChoice. Missing attributes
        // default to 0 and true.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BnbCalendarView)
        val minDay = typedArray.getInt(0, 0)
        val multipleChoice = typedArray.getBoolean(1, true)
        typedArray.recycle()

        // This DateRange instance is passed to the adapter below, so the selection state lives in
        // a single object.
        dateRange = DateRange(multipleChoice, minDay)

        // The layout is inflated with attachToRoot false and then added explicitly, so the
        // inflated root becomes a child of this FrameLayout.
        addView(LayoutInflater.from(context)
                .inflate(R.layout.item_search_calendar, this, false))

        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL

        val recyclerView = findViewById<RecyclerView>(R.id.rv_search_calendar)
        recyclerView.layoutManager = layoutManager
        toDay = getToday(this)
        toDayYear = toDay!!.get(Calendar.YEAR)
        toDayMonth = toDay!!.get(Calendar.MONTH)

        val calendarDatas = ArrayList<Calendar>()
        // This exact list is given to the adapter and indexed by the scroll listener, so the
        // adapter positions and the list indices must stay aligned.
        calendarDatas.addAll(getCalendarDatas())

        mMonthAdapter = SearchMonthAdapter(calendarDatas, dateRange!!, recyclerView)
        recyclerView.adapter = mMonthAdapter
        // toDayPosition is still 0 here, which is the index of the current month in the list.
        recyclerView.scrollToPosition(toDayPosition)

        // 设置滚动监听
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                // findFirstVisibleItemPosition returns NO_POSITION (-1) while nothing is laid out,
                // and this guard skips that case.
                if (firstVisibleItem >= 0) {
                    val date = calendarDatas[firstVisibleItem]
                    val year = date.get(Calendar.YEAR)
                    // The label shows the year of the topmost month. For example, scrolling from a
                    // December row into the following January row raises the year by one.
                    val textYear = findViewById<TextView>(R.id.tv_calendar_year)
                    textYear.text = year.toString()
                }
            }
        })

    }

    /**
     * Builds twelve month entries, each created with a day argument of 1, starting from today's
     * year and month.
     */
    private fun getCalendarDatas(): ArrayList<Calendar> {
        val calendarDatas = ArrayList<Calendar>()
        var year = toDayYear
        var month = toDayMonth

        var length = 1
        calendarDatas.add(buildCalendar(this, year, month, 1))
        // length counts the entries already added, so the loop runs 11 times for 12 in total.
        // Starting at month 10, the months go 10, 11, then wrap to 0 with year + 1, and so on up
        // to 9.
        while (length <= 11) {
            if (month == 11) {
                month = 0
                year++
            } else {
                month++
            }
            calendarDatas.add(buildCalendar(this, year, month, 1))
            length++
        }
        return calendarDatas
    }


    fun setOnSelectedDayListener(onSelectedDayListener: OnSelectedDayListener) {
        // The adapter is always created during init, so it exists by the time this is called. The
        // caller's listener is wrapped in an object that forwards both the start day and the end
        // day unchanged.
        mMonthAdapter?.setOnSelectedDayListener(object : OnSelectedDayListener {
            override fun onDaySelected(startDay: Calendar?, endDay: Calendar?) {
                onSelectedDayListener.onDaySelected(startDay, endDay)
            }
        })
    }

    interface OnSelectedDayListener {
        fun onDaySelected(startDay: Calendar?, endDay: Calendar?)
    }

}
