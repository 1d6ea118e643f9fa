/*
 * Shows the bill breakdown for one contract over a date range. start() puts the dates and contract
 * id into the Intent, and onCreate reads them back through loadOverview. loadOverview fetches the
 * bill on an IO thread, then on the main thread fills the overview text views, builds the detail
 * list and collects the income formulas. Two tab labels switch between the overview layout and the
 * detail RecyclerView. The formulas list is shared with the tips dialog, which is given that same
 * list object on the first tap of the tips icon.
 */
package com.qs.bnb.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.qs.bnb.R
import com.qs.bnb.bean.BillDetailData
import com.qs.bnb.bean.StatsItems
import com.qs.bnb.net.ApiService
import com.qs.bnb.net.HException
import com.qs.bnb.net.HObserver
import com.qs.bnb.net.api.BillApi
import com.qs.bnb.ui.adapter.BillDetailAdapter
import com.qs.bnb.ui.custom.IncomeSumTipsDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_bill_detail.*

/**
 * 账单明细
 */
class BillDetailActivity : BaseActivity() {

    private val api  by lazy { ApiService.create(BillApi::class.java) }

    private val formulas by lazy { ArrayList<String>() }

    // Groups thousands and keeps up to two decimals, dropping trailing zeros because the minimum
    // fraction digits is 0. For example, 1234.5 becomes "1,234.5", 1000 becomes "1,000" and 0.456
    // becomes "0.46".
    private val decimalFormat by lazy {
        DecimalFormat("###,##0.00").apply {
            minimumFractionDigits = 0
        }
    }

    // Built on the first tap of the tips icon and reused for later taps.
    private var incomeTipsDialog: IncomeSumTipsDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_bill_detail)

        setLightStatusBar()

        rv_bill_detail.layoutManager = LinearLayoutManager(this)

        rv_bill_detail.itemAnimator = DefaultItemAnimator()

        // The screen opens on the overview tab. This matches what the tv_bill_overview click
        // listener sets.
        layout_overview_detail.visibility = View.VISIBLE

        rv_bill_detail.visibility = View.GONE

        loadOverview()

        bindClickListeners()
    }

    private fun loadOverview() {
        val startDate = intent.getStringExtra(KEY_START_DATE)
        val endDate = intent.getStringExtra(KEY_END_DATE)
        // Falls back to 0 when the Intent carries no contract id.
        val contractId = intent.getLongExtra(KEY_CONTRACT_ID, 0)
        api.getPayableBills(contractId, startDate, endDate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(object : HObserver<BillDetailData>(){
                    override fun onSuccess(t: BillDetailData) {
                        tv_room_name.text = t.roomName
                        tv_income_amount.text = "应收金额: ${decimalFormat.format(t.overviewStats.payableAmount)}"
                        // Zero counts with positive amounts. Only a negative payable amount gets
                        // the second colour.
                        if (t.overviewStats.payableAmount >= 0) {
                            tv_income_amount.setTextColor(ContextCompat.getColor(this@BillDetailActivity, R.color.color_02AD58))
                        }else{
                            tv_income_amount.setTextColor(ContextCompat.getColor(this@BillDetailActivity, R.color.color_EA5B55))
                        }
                        tv_total_income.text = "本月总收入: ${decimalFormat.format(t.overviewStats.totalIncome)}"
                        tv_total_cost.text = "运营总支出: ${decimalFormat.format(t.overviewStats.totalOperateCost)}"
                        tv_total_service.text = "总服务费: ${decimalFormat.format(t.overviewStats.totalServiceFee)}"
                        // The section sums show only the formatted number, while the other lines
                        // put a label before it.
                        tv_income_sum.text = "${decimalFormat.format(t.overviewStats.totalIncome)}"
                        tv_order_total_income.text = "订单总收入(元): ${decimalFormat.format(t.overviewStats.totalOrderIncome)}"
                        tv_total_extra_income.text = "额外总收入(元): ${decimalFormat.format(t.overviewStats.totalExtraIncome)}"
                        tv_cost_sum.text = "${decimalFormat.format(t.overviewStats.totalCost)}"
                        tv_total_operate_cost.text = "运营总支出(元): ${decimalFormat.format(t.overviewStats.totalOperateCost)}"
                        tv_total_service_fee.text = "总服务费: ${decimalFormat.format(t.overviewStats.totalServiceFee)}"
                        tv_checkin_sum.text = "${decimalFormat.format(t.overviewStats.avgRoomPrice)}"
                        tv_checkin_day.text = "入住间夜: ${t.overviewStats.totalIntervalDays}"
                        tv_month_total.text = "本月总间夜: ${t.overviewStats.totalMonthDays}"
                        tv_checkin_rate.text = "入住率: ${t.overviewStats.occupancyRate}"
                        // Flattens the two sections into one list: the order section's title row,
                        // then its items, then the other section's title row and its items. The
                        // title rows are built with "-1", 0, "" and null in place of the item
                        // values.
                        val statsList = ArrayList<StatsItems>()
                        statsList.add(StatsItems(t.orderStats.statsName, "-1", 0, "", null))
                        statsList.addAll(t.orderStats.items)
                        statsList.add(StatsItems(t.otherStats.statsName, "-1", 0, "", null))
                        statsList.addAll(t.otherStats.items)
                        // The adapter is only set here, on success. If the request fails, the
                        // detail tab shows an empty list.
                        rv_bill_detail.adapter = BillDetailAdapter(this@BillDetailActivity, statsList)
                        // This appends to the list rather than replacing it. It relies on
                        // loadOverview running only once, from onCreate. If the tips dialog
                        // already exists, it sees these formulas through the shared list.
                        formulas.addAll(t.overviewStats.displayFormulas)
                    }

                    // A failure is ignored, so the text views keep whatever the layout gave them.
                    override fun onFail(e: HException) {

                    }

                })
    }

    private fun bindClickListeners() {
        iv_balance_back.setOnClickListener {
            finish()
        }

        // Selects the overview tab: it gives this label the rounded background and white text,
        // gives the other label grey text on a transparent background, and shows the overview
        // instead of the list.
        tv_bill_overview.setOnClickListener {
            tv_bill_overview.setBackgroundResource(R.drawable.overview_bg_round)
            tv_bill_detail.setBackgroundColor(ContextCompat.getColor(this@BillDetailActivity, R.color.color_transparent))
            tv_bill_overview.setTextColor(ContextCompat.getColor(this@BillDetailActivity, R.color.color_white))
            tv_bill_detail.setTextColor(ContextCompat.getColor(this@BillDetailActivity, R.color.color_909BA7))
            layout_overview_detail.visibility = View.VISIBLE
            rv_bill_detail.visibility = View.GONE
        }

        // This mirrors the overview tab and shows the detail list instead.
        tv_bill_detail.setOnClickListener {
            tv_bill_detail.setBackgroundResource(R.drawable.overview_bg_round)
            tv_bill_overview.setBackgroundColor(ContextCompat.getColor(this@BillDetailActivity, R.color.color_transparent))
            tv_bill_detail.setTextColor(ContextCompat.getColor(this@BillDetailActivity, R.color.color_white))
            tv_bill_overview.setTextColor(ContextCompat.getColor(this@BillDetailActivity, R.color.color_909BA7))
            layout_overview_detail.visibility = View.GONE
            rv_bill_detail.visibility = View.VISIBLE
        }

        iv_income_tips.setOnClickListener {
            // If the tips icon is tapped before the response arrives, the dialog is created with
            // the formulas list still empty.
            if (null == incomeTipsDialog) {
                incomeTipsDialog = IncomeSumTipsDialog(this@BillDetailActivity, formulas)
            }
            incomeTipsDialog?.show()
        }
    }

    companion object{
        private const val KEY_START_DATE = "start_date"
        private const val KEY_END_DATE = "end_date"
        private const val KEY_CONTRACT_ID = "contract_id"
        /**
         * Opens this screen for the given contract and date range. The dates are passed on to
         * getPayableBills exactly as given.
         */
        fun start(context: Context, startDate: String, endDate: String, contractId: Long){
            context.startActivity(Intent(context, BillDetailActivity::class.java).apply {
                putExtra(KEY_START_DATE, startDate)
                putExtra(KEY_END_DATE, endDate)
                putExtra(KEY_CONTRACT_ID, contractId)
            })
        }
    }
}
