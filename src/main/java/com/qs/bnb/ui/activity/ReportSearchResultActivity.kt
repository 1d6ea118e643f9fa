/*
 * Shows report search results as three tabbed pagers (month, year and period), all fed by a single
 * network response that is looked up either by numeric id or by keyword from the launching intent.
 * onCreate reads the extras, wires the header clicks and selects the month view. It then enqueues
 * exactly one Retrofit call, chosen by whether reportId is positive. handleResponse fills the
 * month pager right away and keeps the first ReportData in reportData. The year and period pagers
 * are built lazily from that stored data, either when their tab is tapped or when the response
 * arrives while that tab is selected.
 */
package com.qs.bnb.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.view.View
import com.qs.bnb.R
import com.qs.bnb.bean.ReportData
import com.qs.bnb.net.ApiService
import com.qs.bnb.net.HttpBaseModel
import com.qs.bnb.net.api.ReportApi
import com.qs.bnb.ui.adapter.ReportResultAdapter
import com.qs.bnb.ui.custom.StateLayout
import com.qs.bnb.util.getCurrentYearMonth
import kotlinx.android.synthetic.main.activity_report_search_result.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 报告搜索结果页
 */
class ReportSearchResultActivity : BaseActivity() {

    /**
     * Holds the "keyword" extra, or an empty string once readExtrasAndSetUpTabs has run, and is
     * passed to every adapter built by keyword.
     */
    private var keyword: String? = null
    /**
     * A value of 0 means no id was given. Any positive value selects getCostOverview and makes the
     * year and period adapters receive an empty keyword.
     */
    private var reportId: Long = 0
    private var reportData: ReportData? = null
    /**
     * Stays null until its tab is first built. Being non-null is what makes setupYearAdapter and
     * setupPeriodAdapter do nothing on repeated tab taps.
     */
    private var yearAdapter: ReportResultAdapter? = null
    private var periodAdapter: ReportResultAdapter? = null

    companion object {
        /**
         * @param context 上下文
         * @param keyword 查询关键字
         */
        fun launchWithKeyword(context: Context, keyword: String) {
            val intent = Intent(context, ReportSearchResultActivity::class.java)
            intent.putExtra("keyword", keyword)
            // With CLEAR_TOP, any activities above an existing instance of this screen in the task
            // are cleared, so repeated searches do not pile up result screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        }

        /**
         * @param context 上下文
         * @param id 查询ID
         * @param name 显示的名称
         */
        fun launchWithId(context: Context, id: Long, name: String) {
            val intent = Intent(context, ReportSearchResultActivity::class.java)
            // An id launch carries a display name under "name_key" but no "keyword" extra, which
            // is what sends readExtrasAndSetUpTabs into its name branch.
            intent.putExtra("id", id)
            intent.putExtra("name_key", name)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_search_result)
        setLightStatusBar()
        layout_search_report_state.setEmptyLayout(R.layout.layout_report_empty)
        readExtrasAndSetUpTabs()
        bindClickListeners()
        // The month tab is selected before loading starts, so the year and period checks in
        // handleResponse only matter if the user switches tabs while the request is in flight.
        showMonthReport()
        if (reportId > 0) {
            loadReportById(reportId)
        } else {
            // keyword is non-null here because readExtrasAndSetUpTabs runs first and replaces a
            // missing "keyword" extra with an empty string; moving that call below this line would
            // make the !! throw.
            loadReportByKeyword(keyword!!)
        }
    }

    private fun readExtrasAndSetUpTabs() {
        keyword = intent.getStringExtra("keyword")
        if (keyword == null) {
            keyword = ""
            // For example, launchWithId(ctx, 12, "Room A") leaves keyword as "" and shows "Room A"
            // in the header.
            et_report_word.text = intent.getStringExtra("name_key")
        } else {
            et_report_word.text = keyword
        }
        // Defaults to 0L when the extra is absent, so keyword launches take the keyword request in
        // onCreate.
        reportId = intent.getLongExtra("id", 0L)
        tl_month_report_table.tabMode = TabLayout.MODE_SCROLLABLE
        tl_month_report_table.tabGravity = TabLayout.GRAVITY_FILL
        tl_year_report_table.tabMode = TabLayout.MODE_SCROLLABLE
        tl_year_report_table.tabGravity = TabLayout.GRAVITY_FILL
        tl_period_report_table.tabMode = TabLayout.MODE_SCROLLABLE
        tl_period_report_table.tabGravity = TabLayout.GRAVITY_FILL
    }

    private fun bindClickListeners() {
        iv_report_back.setOnClickListener { finish() }
        // Tapping the header text reopens the search screen, which starts a fresh result screen
        // through one of the launch methods above.
        et_report_word.setOnClickListener { ReportSearchActivity.launcher(this) }
        tv_month_report.setOnClickListener { showMonthReport() }
        tv_year_report.setOnClickListener { showYearReport() }
        tv_period_report.setOnClickListener { showPeriodReport() }
    }

    private fun showMonthReport() {
        tv_month_report.isSelected = true
        tv_year_report.isSelected = false
        tv_period_report.isSelected = false
        layout_month_report.visibility = View.VISIBLE
        layout_year_report.visibility = View.GONE
        layout_period_report.visibility = View.GONE
    }

    private fun showYearReport() {
        tv_month_report.isSelected = false
        tv_year_report.isSelected = true
        tv_period_report.isSelected = false
        layout_month_report.visibility = View.GONE
        layout_year_report.visibility = View.VISIBLE
        layout_period_report.visibility = View.GONE
        setupYearAdapter()
    }

    private fun showPeriodReport() {
        tv_month_report.isSelected = false
        tv_year_report.isSelected = false
        tv_period_report.isSelected = true
        layout_month_report.visibility = View.GONE
        layout_year_report.visibility = View.GONE
        layout_period_report.visibility = View.VISIBLE
        setupPeriodAdapter()
    }

    private fun loadReportByKeyword(keyword: String) {
        ApiService
                .create(ReportApi::class.java)
                .getAllReportByWord(keyword, "4", getCurrentYearMonth())
                .enqueue(object : Callback<HttpBaseModel<ReportData>> {
                    override fun onResponse(call: Call<HttpBaseModel<ReportData>>?, response: Response<HttpBaseModel<ReportData>>?) {
                        handleResponse(response)
                    }

                    override fun onFailure(call: Call<HttpBaseModel<ReportData>>?, t: Throwable?) {
                        // A transport failure switches to the error state; nothing here retries
                        // the request.
                        layout_search_report_state.showError()
                    }

                })
    }

    private fun loadReportById(reportId: Long) {
        ApiService
                .create(ReportApi::class.java)
                .getCostOverview(reportId, "4", getCurrentYearMonth())
                .enqueue(object : Callback<HttpBaseModel<ReportData>> {
                    override fun onResponse(call: Call<HttpBaseModel<ReportData>>?, response: Response<HttpBaseModel<ReportData>>?) {
                        handleResponse(response)
                    }

                    override fun onFailure(call: Call<HttpBaseModel<ReportData>>?, t: Throwable?) {
                        layout_search_report_state.showError()
                    }

                })
    }

    private fun handleResponse(response: Response<HttpBaseModel<ReportData>>?) {
        // A null response, a null body and null data all collapse to null here and end in the
        // error branch below.
        val data = response?.body()?.data
        // The first loaded data is kept for the year and period tabs
        if (reportData == null) {
            reportData = data
        }
        if (data != null) {
            // The third argument is 1 for the month pager, 0 for the year pager and 2 for the
            // period pager, as used by the three setup methods.
            val adapter = ReportResultAdapter(supportFragmentManager, data, 1, keyword!!, reportId)
            vp_report_month.adapter = adapter
            tl_month_report_table.setupWithViewPager(vp_report_month, true)
            // Opens on the last page without animation; for example, with 12 pages it shows item
            // 11.
            vp_report_month.setCurrentItem(adapter.count - 1, false)
            layout_search_report_state.showContent()
            // A year or period tab chosen before the data arrived is filled now.
            if (tv_year_report.isSelected) setupYearAdapter()
            if (tv_period_report.isSelected) setupPeriodAdapter()
        } else {
            // When data is null, reportData also stays null, so the year and period tabs remain
            // empty for the life of this screen.
            layout_search_report_state.showError()
        }
    }

    private fun setupYearAdapter() {
        val data = reportData
        // The year adapter is built once, on the first switch to this tab after data has arrived,
        // or when the data arrives while this tab is selected.
        if (data != null && yearAdapter == null) {
            // For id launches keyword is already "", so both branches give the adapter the same
            // keyword value.
            if (reportId > 0) {
                yearAdapter = ReportResultAdapter(supportFragmentManager, data, 0, "", reportId)
            } else {
                yearAdapter = ReportResultAdapter(supportFragmentManager, data, 0, keyword!!, reportId)
            }
            vp_report_year.adapter = yearAdapter
            tl_year_report_table.setupWithViewPager(vp_report_year, true)
            // The !! holds because yearAdapter was assigned just above on the main thread.
            vp_report_year.setCurrentItem(yearAdapter?.count!! - 1, false)
        }
    }

    private fun setupPeriodAdapter() {
        val data = reportData
        if (data != null && periodAdapter == null) {
            if (reportId > 0) {
                periodAdapter = ReportResultAdapter(supportFragmentManager, data, 2, "", reportId)
            } else {
                periodAdapter = ReportResultAdapter(supportFragmentManager, data, 2, keyword!!, reportId)
            }
            vp_report_period.adapter = periodAdapter
            // Unlike the month and year pagers, the period pager is not moved to its last page, so
            // it keeps the ViewPager's starting item.
            tl_period_report_table.setupWithViewPager(vp_report_period, true)
        }
    }
}
