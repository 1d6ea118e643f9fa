/*
 * Shows a month's report as one list: a totals row, a sortable title row, then one row per room.
 * The ReportListFragment hooks supply the data. initialCall either uses a prefetched ReportData
 * from the arguments or builds the first request. refreshCall and loadMoreCall build later
 * requests, and onDataLoaded stores the response's cursor, more flag and summary before handing
 * the rows to updateList. The inherited sortType, sortOrder and contractTypeFilter values are
 * shared by the request builders, the title row's click handlers and the contract dialog callback.
 * The summary fields written on load are read back when the totals row binds.
 */
package com.qs.bnb.ui.fragment

import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.qs.bnb.R
import com.qs.bnb.bean.ReportData
import com.qs.bnb.bean.ReportInfo
import com.qs.bnb.config.BnbConfig
import com.qs.bnb.db.table.ContractTypeOperator
import com.qs.bnb.net.ApiService
import com.qs.bnb.net.FrescoManager
import com.qs.bnb.net.HttpBaseModel
import com.qs.bnb.net.api.ReportApi
import com.qs.bnb.ui.activity.BalanceActivity
import com.qs.bnb.ui.base.BaseViewHolder
import com.qs.bnb.ui.base.ReportListFragment
import com.qs.bnb.ui.custom.ContractTypeDialog
import com.qs.bnb.ui.custom.DottedLineDrawable
import com.qs.bnb.util.dpToPx

import retrofit2.Call

/**
 * 报表月列表
 */
class ReportMonthFragment : ReportListFragment<ReportInfo, ReportData>(), ContractTypeDialog.ContractChangeListener {

    /**
     * The three sort callbacks pass the received value straight through as the combined order
     * argument and send an empty contract filter in that request. The contractTypeFilter field
     * keeps its value, so later refresh and load-more calls still send it.
     */
    override fun onRoiSort(sort: String) {
        loadReport(sort, "")
    }

    override fun onOccupancyRateSort(sort: String) {
        loadReport(sort, "")
    }

    override fun onProfitSort(sort: String) {
        loadReport(sort, "")
    }

    /**
     * The first call here builds the dialog through contractDialogLazy; later calls reuse that
     * same instance.
     */
    override fun onContractTypeClick() {
        getContractDialog().show()
    }

    /**
     * The sort is cleared before the request, so the title row shows default icons afterwards. For
     * type 0 or below, this request sends an empty filter, but the field still stores the number
     * as text. For example, type 0 leaves contractTypeFilter as "0", and refreshCall and
     * loadMoreCall then send "0".
     */
    override fun onChange(type: Int) {
        updateSort("", "")
        contractTypeFilter = type.toString()
        loadReport("", if (type <= 0) "" else contractTypeFilter)
    }

    /**
     * Copied from each response's more flag; onDataLoaded uses it to switch the footer on or off.
     */
    private var hasMore = false
    /**
     * The paging position returned by the server. loadMoreCall sends it as is, and refreshCall
     * resets it to 0 first.
     */
    private var cursor: Int = 0
    /**
     * Set in onDestroyView and cleared in onInitView, so a response that arrives while no view
     * exists does not call updateList.
     */
    private var destroyed = false

    /**
     * Built with the current context on first access and wired to this fragment as listener, so a
     * selection comes back through onChange.
     */
    private val contractDialogLazy = lazy {
        ContractTypeDialog(context, getContractTypeMap()).apply {
            listener = this@ReportMonthFragment
        }
    }

    private fun getContractDialog(): ContractTypeDialog {
        return contractDialogLazy.value
    }

    /**
     * Read from the database once, on first access, and then shared by the dialog and every
     * content row. Key 0 is written inside the loop, so it only exists when at least one contract
     * type is stored; a null or empty query leaves the map empty. If two entries share an id, the
     * later name wins.
     */
    private val contractTypeLazy = lazy {
        val contractTypes = ContractTypeOperator.instance.queryAll()
        val map = HashMap<Int, String>()
        if (contractTypes != null) {
            for (contractType in contractTypes) {
                map[0] = "全部合同"
                map[contractType.id] = contractType.name
            }
        }

        map
    }

    private fun getContractTypeMap(): HashMap<Int, String> {
        return contractTypeLazy.value
    }

    /**
     * Both arguments are required: every request builder reads them with !! and throws if either
     * is missing.
     */
    companion object {
        fun newInstance(type: String, date: String): ReportMonthFragment {
            val reportMonthFragment = ReportMonthFragment()
            val bundle = Bundle()
            bundle.putString("type", type)
            bundle.putString("date", date)
            reportMonthFragment.arguments = bundle
            return reportMonthFragment
        }

        /**
         * The prefetched "data" lets initialCall skip the first request.
         */
        fun newInstanceWithData(type: String, date: String, data: ReportData): ReportMonthFragment {
            val reportMonthFragment = ReportMonthFragment()
            val bundle = Bundle()
            bundle.putString("type", type)
            bundle.putString("date", date)
            bundle.putParcelable("data", data)
            reportMonthFragment.arguments = bundle
            return reportMonthFragment
        }
    }

    /**
     * These summary strings start empty and are overwritten from the prefetched data or from a
     * response. MonthTotalHolder shows them as they are.
     */
    private var totalProfitRate: String = ""// 总利润/投入
    private var totalCost: String = ""// 总支出
    private var totalIncome: String = ""// 总收入
    private var totalProfit: String = ""// 总利润
    private var totalCommission: String = ""// 总佣金
    private var statisticTime: String = ""

    override fun onInitView() {
        super.onInitView()
        // Runs on every view creation, before initialCall: a recreated view takes data again and
        // loads its rows anew.
        destroyed = false
        mDataList.clear()
        // A retry from the state view goes through refreshCall, so it starts again at cursor 0 and
        // keeps the current filter and sort.
        setEmptyLayout(R.layout.layout_report_empty)
        setStateClickListener(View.OnClickListener {
            loadPage(refreshCall())
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        destroyed = true
    }

    /**
     * Equals the number of header rows that listSize adds before the room rows.
     */
    override fun suspensionThreshold(): Int {
        return 2
    }

    /**
     * Enabled at first; each response then sets the footer to its own more flag in onDataLoaded.
     */
    override fun isFooterEnabled(): Boolean {
        return true
    }

    /**
     * With prefetched data, this fills the paging and summary state, pushes the rows directly and
     * returns null so that no request is made. Without it, the request carries only the type and
     * date, with no cursor, filter or sort arguments.
     */
    override fun initialCall(): Call<HttpBaseModel<ReportData>>? {
        val data: ReportData? = arguments!!.getParcelable("data")
        return if (data != null) {
            hasMore = data.more
            cursor = data.cursor

            totalProfitRate = data.summary.totalProfitRate
            totalCost = data.summary.totalCost
            totalIncome = data.summary.totalIncome
            totalProfit = data.summary.totalProfit
            totalCommission = data.summary.totalCommission
            statisticTime = data.statisticTime
            if (!destroyed) {
                updateList(initialMode, data.reportList)
            }
            null
        } else {
            val reportApi = ApiService.create(ReportApi::class.java)
            reportApi.getAllReport(arguments!!.getString("type")!!, arguments!!.getString("date")!!)
        }
    }

    override fun refreshCall(): Call<HttpBaseModel<ReportData>>? {
        // Reset before the call is built so that the refresh asks for the first page. The order
        // value joins type and order; for example "2" and "desc" give "2,desc", and two empty
        // strings give ",".
        cursor = 0
        return ApiService.create(ReportApi::class.java)
                .getAllReport(arguments!!.getString("type")!!,
                        arguments!!.getString("date") !!, cursor,  contractTypeFilter, sortType+","+sortOrder)
    }

    /**
     * Unlike refreshCall, this leaves cursor alone, so it sends the position stored from the
     * previous response.
     */
    override fun loadMoreCall(): Call<HttpBaseModel<ReportData>>? {
        return ApiService.create(ReportApi::class.java)
                .getAllReport(arguments!!.getString("type")!!,
                        arguments!!.getString("date") !!, cursor, contractTypeFilter, sortType+","+sortOrder)
    }

    /**
     * When the body or its data is null, no state changes, but updateList still runs with a null
     * list. Totals only change in the initial, replace and append modes; in any other mode the
     * previous totals stay while the paging fields still update.
     */
    override fun onDataLoaded(mode: Int, data: HttpBaseModel<ReportData>?) {
        val model = data?.data
        if (model != null) {
            hasMore = model.more
            setFooterEnabled(hasMore)
            cursor = model.cursor
            if (mode == initialMode || mode == replaceMode || mode == appendMode) {
                totalProfitRate = model.summary.totalProfitRate
                totalCost = model.summary.totalCost
                totalIncome = model.summary.totalIncome
                totalProfit = model.summary.totalProfit
                totalCommission = model.summary.totalCommission
                statisticTime = model.statisticTime
            }
        }
        if (!destroyed) {
            updateList(mode, data?.data?.reportList)
        }
    }

    override fun onRequestFailed(call: Call<HttpBaseModel<ReportData>>?, t: Throwable?) {

    }

    override fun listSize(): Int {
        // An empty list reports 0, so neither header row appears. Otherwise two header rows are
        // added; for example, 5 rooms give 7 items.
        return if (mDataList.isEmpty()) {
            mDataList.size
        } else {
            mDataList.size + 2
        }
    }

    override fun viewTypeFor(position: Int): Int {
        // Position 0 is the totals row and 1 is the title row. Everything after them is a room,
        // which is why MonthContentHolder reads mDataList at position minus 2.
        return when (position) {
            0 -> 0
            1 -> 1
            else -> 2
        }
    }

    override fun createViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        return when (viewType) {
            0 -> {
                MonthTotalHolder(LayoutInflater.from(context).inflate(R.layout.item_total_report, parent, false))
            }

            1 -> {
                MonthTitleHolder(LayoutInflater.from(context).inflate(R.layout.item_title_report, parent, false))
            }

            else -> {
                MonthContentHolder(LayoutInflater.from(context).inflate(R.layout.item_month_content, parent, false))
            }
        }
    }

    /**
     * The first argument goes to the last API parameter, which is the combined type and order
     * value. The second argument goes to the contract type filter. Requests always start from
     * cursor 0, so any re-sort restarts the list from the top.
     */
    private fun loadReport(orderByType: String, contractTypeFilter: String) {
        // This does not change the cursor field; onDataLoaded later replaces it with the cursor
        // from the response.
        loadPage(ApiService.create(ReportApi::class.java)
                .getAllReport(arguments!!.getString("type")!!,
                        arguments!!.getString("date")!!, 0,  contractTypeFilter, orderByType))
    }

    inner class MonthTotalHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * A "-" anywhere in the profit rate switches the totals card to the red colours and
         * background. For example, "-12%" is red and "8%" is green. The dotted line uses
         * color_02BB00 while the green text uses color_02ad58.
         */
        override fun onBindViewHolder(position: Int) {
            if (totalProfitRate.contains("-")) {
                itemView.findViewById<TextView>(R.id.tv_total_profit).setTextColor(ContextCompat.getColor(context, R.color.color_EA5B55))
                itemView.findViewById<TextView>(R.id.tv_roi_num).setTextColor(ContextCompat.getColor(context, R.color.color_EA5B55))

                // From JELLY_BEAN the background property is set; older versions go through
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    itemView.findViewById<ImageView>(R.id.iv_total_line).background = DottedLineDrawable(context, R.color.color_EA5B55)
                    itemView.findViewById<RelativeLayout>(R.id.layout_total_report).background = ContextCompat.getDrawable(context, R.drawable.red_round_bg)
                } else {
                    itemView.findViewById<ImageView>(R.id.iv_total_line).setBackgroundDrawable(DottedLineDrawable(context, R.color.color_EA5B55))
                    itemView.findViewById<RelativeLayout>(R.id.layout_total_report).setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.red_round_bg))
                }

            } else {
                itemView.findViewById<TextView>(R.id.tv_total_profit).setTextColor(ContextCompat.getColor(context, R.color.color_02ad58))
                itemView.findViewById<TextView>(R.id.tv_roi_num).setTextColor(ContextCompat.getColor(context, R.color.color_02ad58))

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    itemView.findViewById<ImageView>(R.id.iv_total_line).background = DottedLineDrawable(context, R.color.color_02BB00)
                    itemView.findViewById<RelativeLayout>(R.id.layout_total_report).background = ContextCompat.getDrawable(context, R.drawable.green_round_bg)
                } else {
                    itemView.findViewById<RelativeLayout>(R.id.layout_total_report).setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.green_round_bg))
                    itemView.findViewById<ImageView>(R.id.iv_total_line).setBackgroundDrawable(DottedLineDrawable(context, R.color.color_02BB00))
                }
            }
            itemView.findViewById<TextView>(R.id.tv_total_profit).text = totalProfit
            itemView.findViewById<TextView>(R.id.tv_total_pay).text = totalCost
            itemView.findViewById<TextView>(R.id.tv_total_income).text = totalIncome
            itemView.findViewById<TextView>(R.id.tv_roi_num).text = totalProfitRate
            itemView.findViewById<TextView>(R.id.tv_total_commission).text = totalCommission
            itemView.findViewById<TextView>(R.id.tv_refresh_time).text = statisticTime
        }

    }

    inner class MonthTitleHolder(itemView: View) : BaseViewHolder(itemView) {
        override fun onBindViewHolder(position: Int) {
            // Sort type "1" belongs to occupancy rate, "2" to profit and "3" to ROI. The active
            // column shows an asc or desc icon and the other two are reset. Any other sortType,
            // including an empty one, resets all three.
            when (sortType) {
                "1"->{
                    itemView.findViewById<ImageView>(R.id.iv_profit_icon).setImageResource(R.drawable.img_sort_default)
                    itemView.findViewById<ImageView>(R.id.iv_roi_icon).setImageResource(R.drawable.img_sort_default)
                    if(sortOrder == "asc"){
                        itemView.findViewById<ImageView>(R.id.iv_layout_occupancy_rate_icon).setImageResource(R.drawable.img_sort_asc)
                    }else if(sortOrder == "desc"){
                        itemView.findViewById<ImageView>(R.id.iv_layout_occupancy_rate_icon).setImageResource(R.drawable.img_sort_desc)
                    }
                }
                "2"->{
                    itemView.findViewById<ImageView>(R.id.iv_layout_occupancy_rate_icon).setImageResource(R.drawable.img_sort_default)
                    itemView.findViewById<ImageView>(R.id.iv_roi_icon).setImageResource(R.drawable.img_sort_default)
                    if(sortOrder == "asc"){
                        itemView.findViewById<ImageView>(R.id.iv_profit_icon).setImageResource(R.drawable.img_sort_asc)
                    }else if(sortOrder == "desc"){
                        itemView.findViewById<ImageView>(R.id.iv_profit_icon).setImageResource(R.drawable.img_sort_desc)
                    }
                }
                "3"->{
                    itemView.findViewById<ImageView>(R.id.iv_layout_occupancy_rate_icon).setImageResource(R.drawable.img_sort_default)
                    itemView.findViewById<ImageView>(R.id.iv_profit_icon).setImageResource(R.drawable.img_sort_default)
                    if(sortOrder == "asc"){
                        itemView.findViewById<ImageView>(R.id.iv_roi_icon).setImageResource(R.drawable.img_sort_asc)
                    }else if(sortOrder == "desc"){
                        itemView.findViewById<ImageView>(R.id.iv_roi_icon).setImageResource(R.drawable.img_sort_desc)
                    }
                }
                else->{
                    itemView.findViewById<ImageView>(R.id.iv_layout_occupancy_rate_icon).setImageResource(R.drawable.img_sort_default)
                    itemView.findViewById<ImageView>(R.id.iv_profit_icon).setImageResource(R.drawable.img_sort_default)
                    itemView.findViewById<ImageView>(R.id.iv_roi_icon).setImageResource(R.drawable.img_sort_default)
                }
            }


            // Opens the same lazily built dialog as onContractTypeClick.
            itemView.findViewById<LinearLayout>(R.id.tv_title_contract_type).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    getContractDialog().show()
                }
            })

            itemView.findViewById<LinearLayout>(R.id.layout_occupancy_rate).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Clicks cycle the column's order: an inactive column starts at desc, desc
                    // moves to asc, asc clears the sort, and any other order on the active column
                    // goes to desc. For example, two clicks on an inactive column give desc and
                    // then asc, and a third click clears the sort.
                    var order = ""
                    if(sortType == "1"){
                        order = when(sortOrder){
                            "asc"->{
                                ""
                            }
                            "desc"->{
                                "asc"
                            }
                            else -> {
                                "desc"
                            }
                        }
                    }else{
                        order = "desc"
                    }
                    // The request sends an empty contract filter even though the field keeps its
                    // value. When the sort is cleared, the order value is ",", the same as
                    // refreshCall sends with no sort.
                    if(TextUtils.isEmpty(order))updateSort("", "") else updateSort("1",order)
                    // updateSort has already run, so sortType here reads the new column. When
                    // the sort was cleared, it reads an empty string.
                    loadReport(sortType+","+order,"")
                }
            })
            itemView.findViewById<LinearLayout>(R.id.layout_profit).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Same cycle as the occupancy column, for sort type "2".
                    var order = ""
                    if(sortType == "2"){
                        order = when(sortOrder){
                            "asc"->{
                                ""
                            }
                            "desc"->{
                                "asc"
                            }
                            else -> {
                                "desc"
                            }
                        }
                    }else{
                        order = "desc"
                    }
                    if(TextUtils.isEmpty(order))updateSort("", "") else updateSort("2",order)
                    loadReport(sortType+","+order,"")
                }
            })
            itemView.findViewById<LinearLayout>(R.id.layout_roi).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Same cycle as the occupancy column, for sort type "3".
                    var order = ""

                    if(sortType == "3"){
                        order = when(sortOrder){
                            "asc"->{
                                ""
                            }
                            "desc"->{
                                "asc"
                            }
                            else -> {
                                "desc"
                            }
                        }
                    }else{
                        order = "desc"
                    }
                    if(TextUtils.isEmpty(order))updateSort("", "") else updateSort("3",order)
                    loadReport(sortType+","+order,"")
                }
            })
        }
    }

    inner class MonthContentHolder(itemView: View) : BaseViewHolder(itemView) {
        override fun onBindViewHolder(position: Int) {
            // The offset of 2 skips the totals and title rows, matching listSize and viewTypeFor.
            val data = mDataList[position - 2]
            // Status 3 gets a text prefix and the faded colour; every other status shows the plain
            // name in the normal colour.
            if (data.room.status == 3) {
                itemView.findViewById<TextView>(R.id.tv_room_name).setTextColor(ContextCompat.getColor(context, R.color.color_80474d53))
                itemView.findViewById<TextView>(R.id.tv_room_name).text = "[已下线] ".plus(data.room.name)
            } else {
                itemView.findViewById<TextView>(R.id.tv_room_name).setTextColor(ContextCompat.getColor(context, R.color.color_22222B))
                itemView.findViewById<TextView>(R.id.tv_room_name).text = data.room.name
            }

            // A contract type that is not in the map yields null, which leaves the text empty.
            itemView.findViewById<TextView>(R.id.tv_contract_type).text = getContractTypeMap()[data.contractType]

            // An empty photo loads the default drawable, so the view always gets the same size,
            // placeholder and crop settings.
            if (TextUtils.isEmpty(data.room.photo)) {
                FrescoManager.load(R.drawable.img_default_holder)
                        .size(dpToPx(62F), dpToPx(62F))
                        .placeholder(R.drawable.img_default_holder)
                        .error(R.drawable.img_default_holder)
                        .scaleType(ScalingUtils.ScaleType.CENTER_CROP)
                        .into(itemView.findViewById<SimpleDraweeView>(R.id.sdv_header))
            } else {
                FrescoManager.load(data.room.photo)
                        .size(dpToPx(62F), dpToPx(62F))
                        .placeholder(R.drawable.img_default_holder)
                        .error(R.drawable.img_default_holder)
                        .scaleType(ScalingUtils.ScaleType.CENTER_CROP)
                        .into(itemView.findViewById<SimpleDraweeView>(R.id.sdv_header))
            }
            val profit = SpannableString("净利(元):" + data.profit)
            // Offset 6 is the length of the "净利(元):" prefix, so only the value after it is
            // coloured. SPAN_EXCLUSIVE_INCLUSIVE extends the span over text added at its end.
            profit.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_22222B)), 6, profit.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            itemView.findViewById<TextView>(R.id.tv_profit).text = profit
            itemView.findViewById<TextView>(R.id.tv_cost).text = "支出(元):" + data.pay
            val profitRate = SpannableString("ROI:" + data.profit_rate)
            // Offset 4 is the length of "ROI:", so the colour covers only the rate.
            profitRate.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_22222B)), 4, profitRate.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            itemView.findViewById<TextView>(R.id.tv_roi).text = profitRate
            itemView.findViewById<TextView>(R.id.tv_income).text = "收入(元):" + data.income
            // A value found in BnbConfig.statusLabels is shown as it is, in red. Any other value
            // is coloured by its decimal: 85 gives color_78AEF9, 75 gives color_EA5B55 (the range
            // 71 to 80 is inclusive), and 70.5 gives color_ff9c00.
            if (!BnbConfig.statusLabels.contains(data.occupancyRate)) {
                if (data.occupancyRateDecimal > 80) {
                    itemView.findViewById<TextView>(R.id.tv_occupancy_rate).setTextColor(ContextCompat.getColor(context, R.color.color_78AEF9))
                } else {
                    if (data.occupancyRateDecimal in 71f..80f) {
                        itemView.findViewById<TextView>(R.id.tv_occupancy_rate).setTextColor(ContextCompat.getColor(context, R.color.color_EA5B55))
                    } else {
                        itemView.findViewById<TextView>(R.id.tv_occupancy_rate).setTextColor(ContextCompat.getColor(context, R.color.color_ff9c00))
                    }
                }
                itemView.findViewById<TextView>(R.id.tv_occupancy_rate).text = "入住率:" + data.occupancyRate
            } else {
                itemView.findViewById<TextView>(R.id.tv_occupancy_rate).setTextColor(ContextCompat.getColor(context, R.color.color_EA5B55))
                itemView.findViewById<TextView>(R.id.tv_occupancy_rate).text = data.occupancyRate
            }

            itemView.findViewById<TextView>(R.id.tv_commission).text = "佣金(元):" + data.commission

            // Set again on every bind, so the click uses the room bound at that moment rather than
            // one from an earlier, recycled position.
            itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // The room name falls back to "" because BalanceActivity.startWithTime takes a
                    // non-null name. The type and date come from this fragment's arguments.
                    BalanceActivity.startWithTime(context, data.room.id, data.room.name?:"", arguments!!.getString("type")!!,
                            data.room.status, arguments!!.getString("date")!!)
                }
            })


        }

    }
}
