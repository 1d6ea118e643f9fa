/*
 * Shows a vertical calendar of the current month and the eleven months after it, lets the user
 * pick a date range, and opens EmptyHouseActivity with that range. buildMonthList fills the shared
 * list, which goes to SearchCalendarAdapter and is also indexed by the scroll listener to keep the
 * year header in step. The adapter reports picks through onDaySelected, which stores the range for
 * the close button to reuse. Any returned result code other than 101 finishes this screen.
 */
package com.qs.bnb.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import com.qs.bnb.R
import com.qs.bnb.ui.adapter.SearchCalendarAdapter
import com.qs.bnb.ui.custom.calendar.CalendarMonthModel
import com.qs.bnb.util.getToday

import java.util.Calendar

/**
 *  查房日历
 */
class CalendarSearchActivity: BaseActivity(), SearchCalendarAdapter.OnSelectedDayListener {

    /**
     * Positions in this list match adapter positions, because buildMonthList hands this same
     * instance to the adapter.
     */
    private val list by lazy { ArrayList<CalendarMonthModel>() }

    private var layoutManager: LinearLayoutManager? = null
    private var adapter: SearchCalendarAdapter? = null

    private var startDate: String = ""
    private var endDate: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_calendar_search)
        setLightStatusBar()

        layoutManager = LinearLayoutManager(this)
        layoutManager?.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv_search_calendar).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_search_calendar).itemAnimator = DefaultItemAnimator()
        // A zero change duration removes the cross-fade on item updates, so a changed selection is
        // redrawn at once.
        findViewById<RecyclerView>(R.id.rv_search_calendar).itemAnimator.changeDuration = 0
        adapter = SearchCalendarAdapter(this, buildMonthList())
        adapter?.setDaySelectedListener(this)
        findViewById<RecyclerView>(R.id.rv_search_calendar).adapter = adapter

        //添加滑动监听器，同步上方年的数据
        val tvYear = findViewById<TextView>(R.id.tv_calendar_year)
        findViewById<RecyclerView>(R.id.rv_search_calendar).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // A value of -1 means no visible item or no layout manager, and the check keeps
                // the list from being indexed with it.
                val firstVisiblePosition = layoutManager?.findFirstVisibleItemPosition() ?: -1
                if (firstVisiblePosition >= 0) {
                    tvYear.text = list[firstVisiblePosition].year.toString()
                }
            }
        })

        //关闭界面
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // While the range is incomplete, the icon just finishes the screen. Once both dates
            // are set, it opens EmptyHouseActivity again with the stored range.
            if(TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate)) finish()
            else {
                //使用startActivity 选择空房子
                EmptyHouseActivity.start(this, startDate, endDate)
            }
        }

        findViewById<TextView>(R.id.tv_clean_calendar).setOnClickListener { adapter?.resetRange() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only result code 101 keeps this screen open; every other code, including a cancel,
        // closes it as well.
        if(resultCode != 101) finish()
    }

    override fun getStatusBarColor(): Int = ContextCompat.getColor(this, R.color.color_white)

    override fun onDaySelected(startDay: Calendar?, endDay: Calendar?) {
        // Nothing is stored until the adapter gives an end day. Calendar months are zero-based,
        // hence the +1, and no field is zero-padded, so month index 0 and day 5 end in "-1-5".
        if(endDay != null){
            startDate = "${startDay?.get(Calendar.YEAR)}-${startDay?.get(Calendar.MONTH)?.plus(1)}-${startDay?.get(Calendar.DAY_OF_MONTH)}"
            endDate = "${endDay.get(Calendar.YEAR)}-${endDay.get(Calendar.MONTH) + 1}-${endDay.get(Calendar.DAY_OF_MONTH)}"

            EmptyHouseActivity.start(this, startDate, endDate)
        }
    }

    /*构建日历表
    * 数据为CalendarMonthModel实体
    * */
    private fun buildMonthList(): ArrayList<CalendarMonthModel>
    {
        //年月默认从当月起
        val calendar = getToday(this)
        // Twelve months are added, starting from today's month. After month 11 the year rolls over
        // and the month restarts at 0, so a start at month 10 gives 10 and 11 of this year, then 0
        // to 9 of the next. The list is appended to and never cleared, so this runs once, from
        // onCreate.
        var year = calendar.get(Calendar.YEAR)
        var month = calendar.get(Calendar.MONTH)

        //最多查看接下来11个月日期
        for (i in 1..12){
            if(month == 11) {
                list.add(CalendarMonthModel(year, month))
                year++
                month = 0
            }
            else {
                list.add(CalendarMonthModel(year, month))
                month++
            }
        }

        return list
    }

    companion object {
        fun launcher(context: Context)
        {
            // No extras are passed; the screen builds its own months from today.
            context.startActivity(Intent(context, CalendarSearchActivity::class.java))
        }
    }
}
