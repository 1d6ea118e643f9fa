/*
 * Shows a landlord's statistics screen. One request through ReportApi fills a monthly profit
 * report, a receivable-bill summary and a rent total. The same load runs on first view, on
 * pull-to-refresh, on a city-switch bus event and on reload from the error state. Each successful
 * load caches the current- and last-month reports in currentBill and lastBill, so the two month
 * tabs re-bind from that cache without a new request. The selected tab is held only in the
 * underline views' visibility, which the load callback reads to pick the month to show.
 */
package com.qs.bnb.ui.fragment

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.liaoinstan.springview.widget.SpringView
import com.qs.bnb.R
import com.qs.bnb.bean.LandlordStatistic
import com.qs.bnb.bean.ReportBill
import com.qs.bnb.net.ApiService
import com.qs.bnb.net.HException
import com.qs.bnb.net.HObserver
import com.qs.bnb.net.api.ReportApi
import com.qs.bnb.ui.activity.LandlordBillActivity
import com.qs.bnb.ui.activity.OperatingStatementActivity
import com.qs.bnb.ui.activity.RentListActivity
import com.qs.bnb.ui.custom.BnbHeader
import com.qs.bnb.util.RxBus
import com.trello.rxlifecycle2.components.support.RxFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_landlord_statistic.*

import java.text.DecimalFormat

class LandlordStatisticsFragment : RxFragment() {

    /**
     * Created on first use, which is the first loadBillData call from onViewCreated.
     */
    private val api: ReportApi by lazy { ApiService.create(ReportApi::class.java) }

    /**
     * Rent months handed to RentListActivity. Each successful load clears and refills it, and it
     * stays empty until then, so both rent click handlers do nothing before the first success.
     */
    private val months by lazy { ArrayList<String>() }

    /**
     * At most two and at least zero fraction digits, with grouping. For example, 1234.5 becomes
     * "1,234.5", 12 becomes "12" and 1234567.891 becomes "1,234,567.89".
     */
    private val decimalFormat: DecimalFormat by lazy { DecimalFormat("###,##0.00").apply { minimumFractionDigits = 0 } }

    /**
     * Null until the first successful load. While null, tapping the current-month tab only
     * restyles the tabs and binds nothing.
     */
    private var currentBill: ReportBill? = null

    /**
     * Last-month counterpart of currentBill, replaced on every successful load.
     */
    private var lastBill: ReportBill? = null

    companion object {
        /**
         * Takes no arguments; the fragment needs no Bundle state.
         */
        fun newInstance(): LandlordStatisticsFragment = LandlordStatisticsFragment()
    }

    /**
     * Inflates without attaching to container, and returns null if inflater is null.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_landlord_statistic, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only pull-to-refresh is used; load-more is turned off and its callback below is empty.
        spring_statistic_pull.setEnableFooter(false)
        spring_statistic_pull.setHeader(BnbHeader(context))
        // Called before any refresh has started, so the header begins in its finished state.
        spring_statistic_pull.onFinishFreshAndLoad()
        spring_statistic_pull.setListener(object : SpringView.OnFreshListener {
            override fun onRefresh() {
                loadBillData()
            }

            override fun onLoadmore() {
            }
        })

        // First load; the month shown defaults to the current month because the last-month
        // underline starts hidden.
        loadBillData()

        // bindToLifecycle disposes this subscription when the view is destroyed. Each SwitchCity
        // event therefore triggers a full reload only while the view exists.
        RxBus.instance
                .toObservable(CalendarFragment.SwitchCity::class.java)
                .compose(bindToLifecycle())
                .subscribe(object : Consumer<CalendarFragment.SwitchCity> {
                    override fun accept(it: CalendarFragment.SwitchCity) {
                        loadBillData()
                    }
                })

        // Marks the current-month tab as selected by setting its dark text and visible underline.
        // loadBillData later reads that underline state to choose the month it binds.
        layout_current_month.setOnClickListener {
            tv_current_month.setTextColor(ContextCompat.getColor(context, R.color.color_22222B))
            view_current_line.visibility = View.VISIBLE
            tv_befor_month.setTextColor(ContextCompat.getColor(context, R.color.color_909BA7))
            view_befor_line.visibility = View.INVISIBLE
            if (currentBill != null) {
                bindBill(currentBill!!)
            }
        }

        // Mirror of the current-month handler. Making view_befor_line visible is what makes later
        // loads bind the last month.
        layout_befor_month.setOnClickListener {
            tv_befor_month.setTextColor(ContextCompat.getColor(context, R.color.color_22222B))
            view_befor_line.visibility = View.VISIBLE
            tv_current_month.setTextColor(ContextCompat.getColor(context, R.color.color_909BA7))
            view_current_line.visibility = View.INVISIBLE
            if (lastBill != null) {
                bindBill(lastBill!!)
            }
        }

        // Opens the operating statement whether or not any data has loaded.
        layout_report.setOnClickListener {
            OperatingStatementActivity.launch(context)
        }

        // Guarded by months, so it launches only after a success that returned at least one rent
        // month.
        layout_rent_bill.setOnClickListener {
            if (months.isNotEmpty()) {
                RentListActivity.launch(context, months)
            }
        }

        // Same action as layout_rent_bill, so the empty-rent placeholder also leads to the rent
        // list.
        layout_empty_rent.setOnClickListener {
            if (months.isNotEmpty()) {
                RentListActivity.launch(context, months)
            }
        }

        // Shows the loading state before reloading; success then switches to content and failure
        // back to error.
        stateLayout_bill.setOnReloadListener(View.OnClickListener {
            stateLayout_bill.showLoading()
            loadBillData()
        })
    }

    /**
     * Fetches on the IO scheduler and delivers on the main thread, so every callback may touch
     * views. bindToLifecycle drops the result if the view is destroyed first. The refresh header
     * is finished on both success and failure.
     */
    private fun loadBillData() {
        api.getLandlordStatistic()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(object : HObserver<LandlordStatistic>() {
                    // Fills the three sections in turn: month report, receivable summary, then
                    // rent total and months.
                    override fun onSuccess(data: LandlordStatistic) {
                        spring_statistic_pull.onFinishFreshAndLoad()
                        val managerReport = data.managerReport
                        // Cached so that tab taps can re-bind a month without another request.
                        currentBill = ReportBill(
                                managerReport.currentMonth.totalCommission,
                                managerReport.currentMonth.totalCost,
                                managerReport.currentMonth.totalIncome,
                                managerReport.currentMonth.totalProfit,
                                managerReport.currentMonth.totalProfitRate)
                        lastBill = ReportBill(
                                managerReport.lastMonth.totalCommission,
                                managerReport.lastMonth.totalCost,
                                managerReport.lastMonth.totalIncome,
                                managerReport.lastMonth.totalProfit,
                                managerReport.lastMonth.totalProfitRate)

                        // The month of the selected tab is bound after a load; the tab styling is
                        // left as it is. A success also undoes the empty layout of an earlier 80007.
                        bindBill(if (view_befor_line.visibility == View.VISIBLE) managerReport.lastMonth else managerReport.currentMonth)
                        // Hides the empty layout and shows content, undoing an earlier 80007
                        // result.
                        layout_empty_bill.visibility = View.GONE
                        stateLayout_bill.visibility = View.VISIBLE
                        stateLayout_bill.showContent()

                        // Without last-month receivable data, the bill section is swapped for its
                        // empty layout and the unconfirmed notice is hidden.
                        if (data.landlordReceivableStats.lastMonth != null) {

                            // Zero and positive amounts get color_02AD58; negative amounts get
                            // color_EA5B55.
                            tv_total_income_bill.text = decimalFormat.format(data.landlordReceivableStats.lastMonth.totalReceivableAmount)
                            if (data.landlordReceivableStats.lastMonth.totalReceivableAmount >= 0) {
                                tv_total_income_bill.setTextColor(ContextCompat.getColor(context, R.color.color_02AD58))
                            } else {
                                tv_total_income_bill.setTextColor(ContextCompat.getColor(context, R.color.color_EA5B55))
                            }
                            tv_house_income.text = "总房源收入(元): ${decimalFormat.format(data.landlordReceivableStats.lastMonth.totalIncomeAmount)}"
                            tv_house_cost.text = "总房源支出(元): ${decimalFormat.format(data.landlordReceivableStats.lastMonth.totalCostAmount)}"
                            tv_total_service.text = "总服务费(元): ${decimalFormat.format(data.landlordReceivableStats.lastMonth.totalAerviceFee)}"
                            // The notice appears only for a positive unconfirmed count, and it
                            // quotes that count in its text.
                            if (data.landlordReceivableStats.lastMonth.landlordUnconfirmCount > 0) {
                                layout_bill_hint.visibility = View.VISIBLE
                                tv_unconfirm_tips.text = "您有${data.landlordReceivableStats.lastMonth.landlordUnconfirmCount}" +
                                        "笔账单待确认,请及时确认,自发起之日起3日后若您未确认,系统将自动确认"
                            } else {
                                layout_bill_hint.visibility = View.GONE
                            }

                            layout_bill.visibility = View.VISIBLE
                            layout_landlord_bill_empty.visibility = View.INVISIBLE
                        } else {
                            layout_bill.visibility = View.INVISIBLE
                            layout_landlord_bill_empty.visibility = View.VISIBLE
                            layout_bill_hint.visibility = View.GONE
                        }

                        // When months is null, the bill row's arrow and click listener are left as
                        // an earlier load set them.
                        if (data.landlordReceivableStats.months != null) {
                            if (data.landlordReceivableStats.months.isNotEmpty()) {
                                // This local list shadows the months field; it is captured for
                                // LandlordBillActivity and is separate from the rent months.
                                val months: ArrayList<String> = data.landlordReceivableStats.months
                                layout_landlord_bill.setOnClickListener {
                                    LandlordBillActivity.start(context, months)
                                }
                                iv_bill_more.visibility = View.VISIBLE
                            } else {
                                iv_bill_more.visibility = View.INVISIBLE
                            }
                        }

                        // No current-month rent hides the total and its title and shows the
                        // empty-rent layout, which still opens the rent list if months exist.
                        if (data.roomRentBill.currentMonth == null) {
                            tv_rent_sum.visibility = View.GONE
                            tv_rent_sum_title.visibility = View.GONE
                            layout_empty_rent.visibility = View.VISIBLE
                        } else {
                            tv_rent_sum.visibility = View.VISIBLE
                            tv_rent_sum_title.visibility = View.VISIBLE
                            layout_empty_rent.visibility = View.GONE
                            // A local formatter with the same pattern and fraction setting as the
                            // field; 5000 shows as "5,000".
                            val decimalFormat = DecimalFormat("###,##0.00")
                            decimalFormat.minimumFractionDigits = 0
                            tv_rent_sum.text = decimalFormat.format(data.roomRentBill.currentMonth.rentSum)
                        }

                        // Cleared first so that a load with no rentMonths leaves the list empty
                        // rather than stale.
                        months.clear()
                        data.roomRentBill.rentMonths?.let { months.addAll(it) }
                    }

                    // Status 80007 swaps the whole report area for the empty layout. Any other
                    // failure shows the state layout's error view, whose reload listener retries.
                    override fun onFail(e: HException) {
                        spring_statistic_pull.onFinishFreshAndLoad()
                        // The stored bills and the tab are untouched, so a later success rebinds
                        // from fresh data.
                        if (e.status == 80007) {
                            layout_empty_bill.visibility = View.VISIBLE
                            stateLayout_bill.visibility = View.GONE
                        } else {
                            stateLayout_bill.showError()
                        }
                    }
                })
    }

    private fun bindBill(bill: ReportBill) {
        // TextUtils.isEmpty is true for both null and ""; in that case the color is left as the
        // last bind set it.
        if (TextUtils.isEmpty(bill.totalProfit)) {
            tv_total_profit.text = bill.totalProfit
        } else {
            // Negative amounts are formatted without the sign, which is then put back in front
            if (bill.totalProfit!!.startsWith("-")) {
                val amount = bill.totalProfit.replace("-", "").toDouble()
                tv_total_profit.text = "-${decimalFormat.format(amount)}"
                tv_total_profit.setTextColor(ContextCompat.getColor(context, R.color.color_EA5B55))
            } else {
                tv_total_profit.text = decimalFormat.format(bill.totalProfit.toDouble())
                tv_total_profit.setTextColor(ContextCompat.getColor(context, R.color.color_02AD58))
            }
        }

        // The profit rate is shown as received, without formatting. Its leading sign alone picks
        // red or green, and a null rate keeps the previous color.
        tv_total_roi.text = bill.totalProfitRate
        bill.totalProfitRate?.let {
            if (it.startsWith("-")) {
                tv_total_roi.setTextColor(ContextCompat.getColor(context, R.color.color_EA5B55))
            } else {
                tv_total_roi.setTextColor(ContextCompat.getColor(context, R.color.color_02AD58))
            }
        }

        // Cost, income and commission follow the profit pattern with a label prefix and no color
        // change.
        if (TextUtils.isEmpty(bill.totalCost)) {
            tv_total_cost.text = "总支出(元)：${bill.totalCost}"
        } else {
            if (bill.totalCost!!.startsWith("-")) {
                val amount = bill.totalCost.replace("-", "").toDouble()
                tv_total_cost.text = "总支出(元)：-${decimalFormat.format(amount)}"
            } else {
                tv_total_cost.text = "总支出(元)：${decimalFormat.format(bill.totalCost.toDouble())}"
            }
        }

        if (TextUtils.isEmpty(bill.totalIncome)) {
            tv_total_income.text = "总收入(元)：${bill.totalIncome}"
        } else {
            if (bill.totalIncome!!.startsWith("-")) {
                val amount = bill.totalIncome.replace("-", "").toDouble()
                tv_total_income.text = "总收入(元)：-${decimalFormat.format(amount)}"
            } else {
                tv_total_income.text = "总收入(元)：${decimalFormat.format(bill.totalIncome.toDouble())}"
            }
        }


        if (TextUtils.isEmpty(bill.totalCommission)) {
            tv_total_commission.text = "总佣金(元)：${bill.totalCommission}"
        } else {
            if (bill.totalCommission!!.startsWith("-")) {
                val amount = bill.totalCommission.replace("-", "").toDouble()
                tv_total_commission.text = "总佣金(元)：-${decimalFormat.format(amount)}"
            } else {
                tv_total_commission.text = "总佣金(元)：${decimalFormat.format(bill.totalCommission.toDouble())}"
            }
        }
    }

    /**
     * Only defers to the superclass. The bindToLifecycle subscriptions are ended by the RxFragment
     * lifecycle, not here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
