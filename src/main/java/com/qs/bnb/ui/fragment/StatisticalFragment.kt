/*
 * Fetches one statistics report and shows it in three switchable panels: month, year and period.
 * Each panel is a ViewPager linked to a TabLayout. loadReportData stores each successful response
 * in reportData and builds or refreshes the month pager right away. The year and period pagers are
 * built from reportData only when their panel is shown. A city-switch event sets both refresh
 * flags and reloads, so each of those pagers rebuilds from the new data the next time its panel is
 * shown. A StateLayout around the content shows the empty, error or content state, and its retry
 * runs the same load again.
 */
package com.qs.bnb.ui.fragment

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.qs.bnb.R
import com.qs.bnb.bean.ReportData
import com.qs.bnb.net.ApiService
import com.qs.bnb.net.HException
import com.qs.bnb.net.HObserver
import com.qs.bnb.net.api.ReportApi
import com.qs.bnb.ui.activity.ReportSearchActivity
import com.qs.bnb.ui.adapter.ReportMonthAdapter
import com.qs.bnb.ui.custom.StateLayout
import com.qs.bnb.util.RxBus
import com.qs.bnb.util.getCurrentYearMonth
import com.trello.rxlifecycle2.components.support.RxFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class StatisticalFragment : RxFragment() {
    /**
     * Stays null until the first successful load; while it is null, showing the year or period
     * panel leaves that pager empty.
     */
    private var reportData: ReportData? = null

    /**
     * Created once and reused afterwards; later data goes in through updateData. The month adapter
     * is made in onSuccess, the other two in updateYearReport and updatePeriodReport.
     */
    private var monthAdapter: ReportMonthAdapter? = null
    private var yearAdapter: ReportMonthAdapter? = null
    private var periodAdapter: ReportMonthAdapter? = null

    /**
     * Set by the city-switch event and cleared only when that panel rebuilds. If its adapter does
     * not exist yet, creating it leaves the flag set, so the next showing also takes the refresh
     * branch.
     */
    private var yearNeedsRefresh = false
    private var periodNeedsRefresh = false

    companion object {
        fun newInstance(): StatisticalFragment {
            return StatisticalFragment()
        }

        /**
         * Only fragments made here carry the "tag" argument, which keeps the close icon visible;
         * newInstance leaves it hidden.
         */
        fun newInstanceWithTag(tag: String): StatisticalFragment {
            val fragment = StatisticalFragment()
            val bundle = Bundle()
            bundle.putString("tag", tag)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The ?. call returns a null view when the inflater is null.
        return inflater?.inflate(R.layout.fragment_statistical, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Comparing with != true treats missing arguments and a missing key alike, and both hide
        // the close icon. INVISIBLE still keeps the icon's space in the layout.
        if (arguments?.containsKey("tag") != true) {
            view!!.findViewById<ImageView>(R.id.iv_close).visibility = View.INVISIBLE
        }

        // The empty view is set here so that a later showEmpty from onSuccess has a layout to
        // show.
        view!!.findViewById<StateLayout>(R.id.layout_report_state)
            .setEmptyView(R.layout.layout_report_empty)

        view.findViewById<TabLayout>(R.id.tl_month_report_table).apply {
            tabMode = TabLayout.MODE_SCROLLABLE
            tabGravity = TabLayout.GRAVITY_FILL
        }
        view.findViewById<TabLayout>(R.id.tl_year_report_table).apply {
            tabMode = TabLayout.MODE_SCROLLABLE
            tabGravity = TabLayout.GRAVITY_FILL
        }
        view.findViewById<TabLayout>(R.id.tl_period_report_table).apply {
            tabMode = TabLayout.MODE_SCROLLABLE
            tabGravity = TabLayout.GRAVITY_FILL
        }

        // The month panel is selected and the listeners are attached before the request starts.
        // The response comes back later on the main thread, when these views already exist.
        showMonthReport()
        initClickListeners()
        loadReportData()

        // bindToLifecycle ends this subscription with the fragment's lifecycle. Each SwitchCity
        // event marks the year and period panels stale and fetches again; the month pager is
        // refreshed directly by the next onSuccess.
        RxBus.instance
            .toObservable(CalendarFragment.SwitchCity::class.java)
            .compose(bindToLifecycle())
            .subscribe(object : Consumer<CalendarFragment.SwitchCity> {
                override fun accept(it: CalendarFragment.SwitchCity) {
                    yearNeedsRefresh = true
                    periodNeedsRefresh = true
                    loadReportData()
                }
            })
    }

    private fun initClickListeners() {
        view!!.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            activity!!.finish()
        }
        view!!.findViewById<TextView>(R.id.tv_month_report).setOnClickListener {
            showMonthReport()
        }
        view!!.findViewById<TextView>(R.id.tv_year_report).setOnClickListener {
            showYearReport()
        }
        view!!.findViewById<TextView>(R.id.tv_period_report).setOnClickListener {
            showPeriodReport()
        }
        view!!.findViewById<ImageView>(R.id.iv_search).setOnClickListener {
            ReportSearchActivity.launcher(context!!)
        }
        // Retry sends the same request again, with the same fixed arguments and the current
        // year-month.
        view!!.findViewById<StateLayout>(R.id.layout_report_state).setRetryListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                loadReportData()
            }
        })
    }

    /**
     * Each of the three show methods selects exactly one label and makes exactly one panel
     * visible. This one loads nothing, because the month pager is already rebuilt by every
     * successful load.
     */
    private fun showMonthReport() {
        view!!.findViewById<TextView>(R.id.tv_month_report).isSelected = true
        view!!.findViewById<TextView>(R.id.tv_year_report).isSelected = false
        view!!.findViewById<TextView>(R.id.tv_period_report).isSelected = false

        view!!.findViewById<LinearLayout>(R.id.layout_month_report).visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.layout_year_report).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.layout_period_report).visibility = View.GONE

    }

    /**
     * After switching panels, builds the year pager or refreshes it if it is stale.
     */
    private fun showYearReport() {
        view!!.findViewById<TextView>(R.id.tv_month_report).isSelected = false
        view!!.findViewById<TextView>(R.id.tv_year_report).isSelected = true
        view!!.findViewById<TextView>(R.id.tv_period_report).isSelected = false

        view!!.findViewById<LinearLayout>(R.id.layout_month_report).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.layout_year_report).visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.layout_period_report).visibility = View.GONE
        updateYearReport()
    }

    private fun showPeriodReport() {
        view!!.findViewById<TextView>(R.id.tv_month_report).isSelected = false
        view!!.findViewById<TextView>(R.id.tv_year_report).isSelected = false
        view!!.findViewById<TextView>(R.id.tv_period_report).isSelected = true

        view!!.findViewById<LinearLayout>(R.id.layout_month_report).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.layout_year_report).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.layout_period_report).visibility = View.VISIBLE

        updatePeriodReport()

    }

    private fun loadReportData() {
        // The first argument is fixed and the second comes from getCurrentYearMonth. The work runs
        // on the io scheduler and the result arrives on the main thread, so both callbacks can
        // touch views.
        ApiService.create(ReportApi::class.java)
            .getAllStatisReport("4", getCurrentYearMonth())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe(
                object : HObserver<ReportData>() {
                    override fun onSuccess(data: ReportData) {
                        // reportData follows every successful load, so the year and period tabs
                        // build from the latest response, the one after a city switch included.
                        reportData = data
                        // An empty month list shows the empty state and leaves every adapter as it
                        // was, though reportData is already replaced.
                        if (data.months.isNotEmpty()) {
                            // Both branches point the pager at the adapter and relink the tabs so
                            // the titles follow the data. They then jump to the last page: with 12
                            // months that is page 11.
                            if (monthAdapter == null) {
                                monthAdapter = ReportMonthAdapter(childFragmentManager, data, 1)
                                view!!.findViewById<ViewPager>(R.id.vp_report_month).apply {
                                    adapter = monthAdapter
                                }
                                view!!.findViewById<TabLayout>(R.id.tl_month_report_table)
                                    .setupWithViewPager(
                                        view!!.findViewById(R.id.vp_report_month), true
                                    )
                                view!!.findViewById<ViewPager>(R.id.vp_report_month)
                                    .setCurrentItem(data.months.size - 1, false)
                            } else {
                                monthAdapter?.updateData(data)
                                view!!.findViewById<ViewPager>(R.id.vp_report_month).apply {
                                    adapter = monthAdapter
                                }
                                view!!.findViewById<TabLayout>(R.id.tl_month_report_table)
                                    .setupWithViewPager(
                                        view!!.findViewById(R.id.vp_report_month), true
                                    )
                                view!!.findViewById<ViewPager>(R.id.vp_report_month)
                                    .setCurrentItem(data.months.size - 1, false)
                            }
                            view!!.findViewById<StateLayout>(R.id.layout_report_state)
                                .showContent()
                            // Every successful load switches back to the month panel, even when
                            // the year or period panel was showing.
                            showMonthReport()
                        } else {
                            view!!.findViewById<StateLayout>(R.id.layout_report_state)
                                .showEmpty()

                        }
                    }

                    // Status 10004 swaps in the permission error layout, text and image. Any other
                    // failure uses the generic error layout with the retry text. In both branches
                    // the layout is set first and showError is called last.
                    override fun onFail(e: HException) {
                        if (e.status == 10004) {
                            view!!.findViewById<StateLayout>(R.id.layout_report_state)
                                .setErrorLayout(R.layout.layout_erro_nopermission)
                            view!!.findViewById<StateLayout>(R.id.layout_report_state)
                                .errorText = getString(R.string.no_permission_report)
                            view!!.findViewById<StateLayout>(R.id.layout_report_state)
                                .errorImage = R.drawable.img_permission
                            view!!.findViewById<StateLayout>(R.id.layout_report_state)
                                .showError()
                        } else {
                            view!!.findViewById<StateLayout>(R.id.layout_report_state)
                                .setErrorLayout(R.layout.state_layout_error)
                            view!!.findViewById<StateLayout>(R.id.layout_report_state)
                                .errorImage = R.drawable.state_error_img
                            view!!.findViewById<StateLayout>(R.id.layout_report_state)
                                .errorText = getString(R.string.error_retry_text)
                            view!!.findViewById<StateLayout>(R.id.layout_report_state)
                                .showError()
                        }
                    }

                }
            )
    }

    /**
     * Does nothing while reportData is null. The first call creates the adapter with mode 0 and
     * opens the last page: with a count of 3 that is page 2. Later calls rebuild only when
     * yearNeedsRefresh is set; otherwise the pager keeps the page the user was on.
     */
    private fun updateYearReport() {
        reportData?.let {
            if (yearAdapter == null) {
                yearAdapter = ReportMonthAdapter(
                    childFragmentManager, it, 0
                )
                view!!.findViewById<ViewPager>(R.id.vp_report_year).apply {
                    adapter = yearAdapter
                }
                view!!.findViewById<TabLayout>(R.id.tl_year_report_table).setupWithViewPager(
                    view!!.findViewById(R.id.vp_report_year), true
                )
                view!!.findViewById<ViewPager>(R.id.vp_report_year)
                    .setCurrentItem(yearAdapter!!.count - 1, false)
            } else if (yearNeedsRefresh) {
                // The flag is cleared before rebuilding, so the next showing skips the rebuild
                // unless another city switch sets it again.
                yearNeedsRefresh = false
                yearAdapter?.updateData(it)
                view!!.findViewById<ViewPager>(R.id.vp_report_year).apply {
                    adapter = yearAdapter
                }
                view!!.findViewById<TabLayout>(R.id.tl_year_report_table).setupWithViewPager(
                    view!!.findViewById(R.id.vp_report_year), true
                )
                view!!.findViewById<ViewPager>(R.id.vp_report_year)
                    .setCurrentItem(yearAdapter!!.count - 1, false)
                // After the adapter is reassigned, this tells the pager to reread the updated page
                // count and content.
                yearAdapter?.notifyDataSetChanged()
            }
        }

    }

    /**
     * Works like updateYearReport but with mode 2. Creation sets no current item, and a refresh
     * returns to page 0 instead of the last page.
     */
    private fun updatePeriodReport() {

        reportData?.let {
            if (periodAdapter == null) {
                periodAdapter = ReportMonthAdapter(
                    childFragmentManager, it, 2
                )
                view!!.findViewById<ViewPager>(R.id.vp_report_period).apply {
                    adapter = periodAdapter
                }
                view!!.findViewById<TabLayout>(R.id.tl_period_report_table).setupWithViewPager(
                    view!!.findViewById(R.id.vp_report_period), true
                )
            } else if (periodNeedsRefresh) {
                periodNeedsRefresh = false
                periodAdapter?.updateData(it)
                view!!.findViewById<ViewPager>(R.id.vp_report_period).apply {
                    adapter = periodAdapter
                }
                view!!.findViewById<TabLayout>(R.id.tl_period_report_table).setupWithViewPager(
                    view!!.findViewById(R.id.vp_report_period), true
                )
                view!!.findViewById<ViewPager>(R.id.vp_report_period)
                    .setCurrentItem(0, false)

                periodAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Only calls the superclass; any lifecycle-bound subscriptions are ended by bindToLifecycle,
     * not here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
