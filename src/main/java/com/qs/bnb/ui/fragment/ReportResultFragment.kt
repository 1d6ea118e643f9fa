/*
 * Shows a property report as a list: a title row with sort controls, then one content row per room
 * report, filled from a ReportData passed in the arguments or fetched through ReportApi. The
 * arguments pick the mode: a positive "id" loads the cost overview for that id, otherwise
 * "keyword" drives a search, and only the search mode can be re-sorted or filtered by contract
 * type. Clicks on the title row and choices in ContractTypeDialog both go through updateSort and
 * requestSortedReport, which build a fresh first-page search call. Each loaded page updates
 * cursor, which loadMoreCall sends back, and rows reach the list only while the view is alive.
 */
package com.qs.bnb.ui.fragment

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.qs.bnb.util.dpToPx

import retrofit2.Call

/**
 * 报表查询结果
 */
class ReportResultFragment : ReportListFragment<ReportInfo, ReportData>(),
    ContractTypeDialog.ContractChangeListener {

    /**
     * One ReportApi instance is made per fragment and used by every request this class builds.
     */
    private val reportApi = ApiService.create(ReportApi::class.java)

    companion object {
        // Search-mode factory: no "id" is stored, so reportId reads back as 0 and initialCall uses
        // the keyword search.
        fun newInstance(type: String, date: String, keyWord: String) =
            ReportResultFragment().apply {
                arguments = Bundle().apply {
                    putString("type", type)
                    putString("date", date)
                    putString("keyword", keyWord)
                }
            }

        // Cost-overview factory: no "keyword" is stored, so this instance must keep a positive id,
        // because the search calls force-unwrap keyword.
        fun newInstance(type: String, date: String, id: Long) =
            ReportResultFragment().apply {
                arguments = Bundle().apply {
                    putString("type", type)
                    putString("date", date)
                    putLong("id", id)
                }
            }

        // Like the keyword factory, but the attached ReportData lets initialCall show its rows
        // without a first request.
        fun newInstance(type: String, date: String, keyWord: String, data: ReportData) =
            ReportResultFragment().apply {
                arguments = Bundle().apply {
                    putString("type", type)
                    putString("date", date)
                    putString("keyword", keyWord)
                    putParcelable("data", data)
                }
            }

        // Like the id factory, but with a ReportData that initialCall shows at once, sending no
        // request.
        fun newInstance(type: String, date: String, id: Long, data: ReportData) =
            ReportResultFragment().apply {
                arguments = Bundle().apply {
                    putString("type", type)
                    putString("date", date)
                    putLong("id", id)
                    putParcelable("data", data)
                }
            }

    }

    /**
     * hasMore and cursor are overwritten by every non-null page, first from the "data" argument
     * and then from onDataLoaded.
     */
    private var hasMore: Boolean = false
    /**
     * cursor is the only paging value sent back to the server, and only by loadMoreCall in search
     * mode.
     */
    private var cursor: Int = 0

    /**
     * Built on first show and reused afterwards; it force-unwraps contractTypeMap, which the lazy
     * block always gives a non-null map.
     */
    private val mContractDialog by lazy {
        ContractTypeDialog(context, contractTypeMap!!).apply {
            listener = this@ReportResultFragment
        }
    }

    private val contractTypeMap: HashMap<Int, String>? by lazy {
        // queryAll may return null, in which case the map stays empty.
        val contractTypes = ContractTypeOperator.instance.queryAll()
        val contractMap = HashMap<Int, String>()
        contractTypes?.forEach {
            // Key 0 is the "all contracts" entry and is only added when at least one contract type
            // exists, because it is written inside the loop. Writing it again on each pass is
            // harmless, since the key is the same.
            contractMap[0] = "全部合同"
            // Rows look up their contract label by this id, so a contract type missing from the
            // table shows as empty text.
            contractMap[it.id] = it.name
        }
        return@lazy contractMap
    }

    private var reportId: Long = 0
    private var keyword: String? = null

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        // Bundle.getLong returns 0 when no "id" was put, and that 0 is what makes every later
        // branch take the keyword path.
        reportId = arguments.getLong("id")
        keyword = arguments.getString("keyword")
        // A recreated view takes data again and loads its rows anew.
        viewDestroyed = false
        // Both resets happen before super.onViewCreated, so any load that super starts sees an
        // empty list and a live view.
        mDataList.clear()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onInitView() {
        super.onInitView()
        // Replaces the base empty view with the report-specific layout.
        setEmptyLayout(R.layout.layout_report_empty)
    }

    /**
     * The three sort callbacks forward the sort string unchanged and clear the contract filter.
     */
    override fun onProfitSort(sort: String) {
        requestSortedReport(sort, "")
    }

    override fun onOccupancyRateSort(sort: String) {
        requestSortedReport(sort, "")
    }

    override fun onRoiSort(sort: String) {
        requestSortedReport(sort, "")

    }

    override fun onContractTypeClick() {
        mContractDialog.show()
    }

    private fun requestSortedReport(orderByType: String, contractTypeFilter: String) {
        // In cost-overview mode sorting and filtering are ignored; only keyword search results can
        // be re-requested.
        if (reportId > 0) {
            return
        }
        // Always asks for the first page (cursor 0), so a new sort or filter starts the list over
        // instead of continuing from the current cursor.
        val call = reportApi.getAllReportByWord(
            keyword!!, arguments.getString("type"), arguments.getString("date"),
            0, contractTypeFilter, orderByType
        )
        loadPage(call)
    }

    override fun isFooterEnabled(): Boolean {
        return false
    }

    override fun suspensionThreshold(): Int {
        return 1
    }

    private var viewDestroyed: Boolean = false

    override fun onDestroyView() {
        super.onDestroyView()
        viewDestroyed = true
    }

    override fun initialCall(): Call<HttpBaseModel<ReportData>>? {
        // A ReportData from the arguments is used as the first page as-is, and its more/cursor
        // values set the paging state.
        val data = arguments.getParcelable<ReportData>("data")
        if (data != null) {
            hasMore = data.more
            cursor = data.cursor
            // updateList is skipped once the view is gone, because the list it fills belongs to a
            // destroyed view.
            if (!viewDestroyed) {
                updateList(initialMode, data.reportList)
            }
            // Returning null means no network call is made for the initial load.
            return null
        }
        // Without preloaded data the mode decides the request: a positive id fetches the cost
        // overview, otherwise the keyword search runs.
        return if (reportId > 0) {
            reportApi.getCostOverview(
                reportId, arguments.getString("type"), arguments.getString("date")
            )
        } else {
            reportApi.getAllReportByWord(
                keyword!!, arguments.getString("type"), arguments.getString("date")
            )
        }
    }

    override fun refreshCall(): Call<HttpBaseModel<ReportData>>? {
        TODO("not implemented")
    }

    override fun loadMoreCall(): Call<HttpBaseModel<ReportData>>? {
        // In id mode the next page repeats the same cost-overview request with no cursor; only the
        // keyword search pages by cursor.
        return if (reportId > 0) {
            reportApi.getCostOverview(
                reportId, arguments.getString("type"), arguments.getString("date")
            )
        } else {
            reportApi.getAllReportByWord(
                keyword!!, arguments.getString("type"), arguments.getString("date"), cursor
            )
        }
    }

    override fun onDataLoaded(mode: Int, data: HttpBaseModel<ReportData>?) {
        // A null response or null body leaves hasMore and cursor as they were, while updateList
        // still runs with a null list.
        val report = data?.data
        if (report != null) {
            hasMore = report.more
            cursor = report.cursor
        }
        if (!viewDestroyed) {
            updateList(mode, report?.reportList)
        }
    }

    override fun onRequestFailed(call: Call<HttpBaseModel<ReportData>>?, throwable: Throwable?) {

    }

    override fun listSize(): Int {
        // An empty list yields 0 rows, so not even the title row is shown. With 3 reports it
        // yields 4: the title at position 0 and the reports at positions 1 to 3.
        return if (mDataList.isEmpty()) {
            mDataList.size
        } else mDataList.size + 1 //物业名称加Header
    }

    /**
     * Only position 0 is the title row (type 1); every other position is a content row (type 2),
     * matching the one-row offset in listSize.
     */
    override fun viewTypeFor(position: Int): Int {
        return when (position) {
            0 -> 1
            else -> 2
        }
    }

    override fun createViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        val baseViewHolder: BaseViewHolder
        // View type 1 gets the title layout; every other type, which is only 2 here, gets the
        // content layout.
        if (viewType == 1) {
            val itemView: View =
                LayoutInflater.from(context)
                    .inflate(R.layout.item_title_report, parent, false)
            baseViewHolder = ResultTitleHolder(itemView)
        } else {
            val itemView: View =
                LayoutInflater.from(context).inflate(R.layout.item_month_content, parent, false)
            baseViewHolder = ResultContentHolder(itemView)
        }
        return baseViewHolder
    }

    override fun onChange(id: Int) {
        // Choosing a contract type clears any active column sort before the filtered request is
        // made.
        updateSort("", "")
        // The chosen id is stored as text; 0 (all contracts) or a negative id still sends an empty
        // filter.
        contractTypeFilter = id.toString()
        if (id <= 0) {
            requestSortedReport("", "")
        } else {
            requestSortedReport("", contractTypeFilter)
        }
    }

    /**
     * Summary标题栏
     */
    inner class ResultTitleHolder(itemView: View) : BaseViewHolder(itemView) {
        
        override fun onBindViewHolder(position: Int) {
            // 标题上方分割线
            itemView.findViewById<View>(R.id.view_top_line).visibility = View.INVISIBLE
            
            // 合同类型选择器
            itemView.findViewById<LinearLayout>(R.id.tv_title_contract_type).setOnClickListener {
                // Opening the dialog from the title row uses the same lazily built instance as
                // onContractTypeClick, so the listener is set only once.
                mContractDialog.show()
            }

            // 排序方向图标
            when (sortType) {
                "1" -> {
                    itemView.findViewById<ImageView>(R.id.iv_profit_icon)
                        .setImageResource(R.drawable.img_sort_default)
                    itemView.findViewById<ImageView>(R.id.iv_roi_icon)
                        .setImageResource(R.drawable.img_sort_default)
                    if (sortOrder == "asc") {
                        itemView.findViewById<ImageView>(R.id.iv_layout_occupancy_rate_icon)
                            .setImageResource(R.drawable.img_sort_asc)
                    } else if (sortOrder == "desc") {
                        itemView.findViewById<ImageView>(R.id.iv_layout_occupancy_rate_icon)
                            .setImageResource(R.drawable.img_sort_desc)
                    }
                }
                "2" -> {
                    itemView.findViewById<ImageView>(R.id.iv_layout_occupancy_rate_icon)
                        .setImageResource(R.drawable.img_sort_default)
                    itemView.findViewById<ImageView>(R.id.iv_roi_icon)
                        .setImageResource(R.drawable.img_sort_default)
                    if (sortOrder == "asc") {
                        itemView.findViewById<ImageView>(R.id.iv_profit_icon)
                            .setImageResource(R.drawable.img_sort_asc)
                    } else if (sortOrder == "desc") {
                        itemView.findViewById<ImageView>(R.id.iv_profit_icon)
                            .setImageResource(R.drawable.img_sort_desc)
                    }
                }
                "3" -> {
                    itemView.findViewById<ImageView>(R.id.iv_layout_occupancy_rate_icon)
                        .setImageResource(R.drawable.img_sort_default)
                    itemView.findViewById<ImageView>(R.id.iv_profit_icon)
                        .setImageResource(R.drawable.img_sort_default)
                    if (sortOrder == "asc") {
                        itemView.findViewById<ImageView>(R.id.iv_roi_icon)
                            .setImageResource(R.drawable.img_sort_asc)
                    } else if (sortOrder == "desc") {
                        itemView.findViewById<ImageView>(R.id.iv_roi_icon)
                            .setImageResource(R.drawable.img_sort_desc)
                    }
                }
                else -> {
                    // No recognised sort type, for example after a sort was cleared, puts all
                    // three columns back to the default icon.
                    itemView.findViewById<ImageView>(R.id.iv_layout_occupancy_rate_icon)
                        .setImageResource(R.drawable.img_sort_default)
                    itemView.findViewById<ImageView>(R.id.iv_profit_icon)
                        .setImageResource(R.drawable.img_sort_default)
                    itemView.findViewById<ImageView>(R.id.iv_roi_icon)
                        .setImageResource(R.drawable.img_sort_default)
                }
            }

            itemView.findViewById<LinearLayout>(R.id.layout_occupancy_rate).setOnClickListener {
                // Repeated taps on the same column cycle its order from none to "desc" to "asc"
                // and back to none (""). A tap on a different column always starts at "desc".
                val order = when (sortType) {
                    "1" -> when (sortOrder) {
                        "asc" -> ""
                        "desc" -> "asc"
                        else -> "desc"
                    }
                    else -> "desc"
                }
                // An empty order clears the sort entirely instead of keeping the column with no
                // direction.
                if (TextUtils.isEmpty(order)) {
                    updateSort("", "")
                } else {
                    updateSort("1", order)
                }
                // The string is built after updateSort runs, so it uses whatever sortType holds
                // after that call, joined with the new order by a comma.
                requestSortedReport("$sortType,$order", "")
            }

            itemView.findViewById<LinearLayout>(R.id.layout_profit).setOnClickListener {
                // Same cycle as the occupancy column, keyed on sortType "2".
                val order = when (sortType) {
                    "2" -> when (sortOrder) {
                        "asc" -> ""
                        "desc" -> "asc"
                        else -> "desc"
                    }
                    else -> "desc"
                }
                if (TextUtils.isEmpty(order)) {
                    updateSort("", "")
                } else {
                    updateSort("2", order)
                }
                requestSortedReport("$sortType,$order", "")
            }

            itemView.findViewById<LinearLayout>(R.id.layout_roi).setOnClickListener {
                // Same cycle keyed on sortType "3"; the request again reads sortType after
                // updateSort has run.
                val order = when (sortType) {
                    "3" -> when (sortOrder) {
                        "asc" -> ""
                        "desc" -> "asc"
                        else -> "desc"
                    }
                    else -> "desc"
                }
                if (TextUtils.isEmpty(order)) {
                    updateSort("", "")
                } else {
                    updateSort("3", order)
                }
                requestSortedReport("$sortType,$order", "")
            }
        }
    }

    /**
     * Summary内容
     */
    inner class ResultContentHolder(itemView: View) : BaseViewHolder(itemView) {
        override fun onBindViewHolder(position: Int) {
            // Position 0 is the title row, so content rows are shifted by one against mDataList;
            // this relies on listSize adding exactly one header row.
            val data = mDataList[position - 1] // 对应数组，位置需要减1
            itemView.findViewById<TextView>(R.id.tv_room_name).text = data.room.name
            itemView.findViewById<TextView>(R.id.tv_contract_type).text =
                contractTypeMap?.get(data.contractType)
            // A room without a photo loads the default holder drawable itself, at the same 62dp
            // size and crop as a real photo.
            if (TextUtils.isEmpty(data.room.photo)) {
                FrescoManager.load(R.drawable.img_default_holder)
                    .size(dpToPx(62f), dpToPx(62f))
                    .placeholder(R.drawable.img_default_holder)
                    .failure(R.drawable.img_default_holder)
                    .scaleType(ScalingUtils.ScaleType.CENTER_CROP)
                    .into(itemView.findViewById<SimpleDraweeView>(R.id.sdv_header))
            } else {
                FrescoManager.load(data.room.photo)
                    .size(dpToPx(62f), dpToPx(62f))
                    .placeholder(R.drawable.img_default_holder)
                    .failure(R.drawable.img_default_holder)
                    .scaleType(ScalingUtils.ScaleType.CENTER_CROP)
                    .into(itemView.findViewById<SimpleDraweeView>(R.id.sdv_header))
            }
            // "净利(元):" is six characters, so the colour span from index 6 covers just the profit
            // value. For example, "净利(元):1200" colours "1200".
            val profitTxt = SpannableString("净利(元):${data.profit}")
            profitTxt.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_22222B)),
                6,
                profitTxt.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            itemView.findViewById<TextView>(R.id.tv_profit).text = profitTxt
            itemView.findViewById<TextView>(R.id.tv_cost).text = "支出(元):${data.pay}"
            // "ROI:" is four characters, so the span from index 4 colours only the rate value.
            val roiTxt = SpannableString("ROI:${data.profit_rate}")
            roiTxt.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_22222B)),
                4,
                roiTxt.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            itemView.findViewById<TextView>(R.id.tv_roi).text = roiTxt
            itemView.findViewById<TextView>(R.id.tv_income).text = "收入(元):${data.income}"
            // Values found in BnbConfig.statusLabels are status text rather than rates, so
            // they are shown as they are, in the status colour, with no "入住率:" prefix.
            if (!BnbConfig.statusLabels.contains(data.occupancyRate)) {
                when {
                    // Colour bands follow occupancyRateDecimal: above 80 takes the first colour,
                    // 71 to 80 inclusive the second, and anything else the third. For example,
                    // 80.5 takes the first, 80.0 and 75 the second, and 70.5 the third.
                    data.occupancyRateDecimal > 80 -> itemView.findViewById<TextView>(R.id.tv_occupancy_rate)
                        .setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.color_78AEF9
                            )
                        )

                    data.occupancyRateDecimal in 71f..80f -> itemView.findViewById<TextView>(R.id.tv_occupancy_rate)
                        .setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.color_EA5B55
                            )
                        )

                    else -> itemView.findViewById<TextView>(R.id.tv_occupancy_rate)
                        .setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.color_ff9c00
                            )
                        )
                }
                itemView.findViewById<TextView>(R.id.tv_occupancy_rate).text =
                    "入住率:${data.occupancyRate}"
            } else {
                itemView.findViewById<TextView>(R.id.tv_occupancy_rate).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.color_EA5B55
                    )
                )
                itemView.findViewById<TextView>(R.id.tv_occupancy_rate).text = data.occupancyRate
            }
            itemView.findViewById<TextView>(R.id.tv_commission).text = "佣金(元):${data.commission}"
            // Tapping a row opens BalanceActivity for that room. A null room name is passed as an
            // empty string, and the report type comes from this fragment's arguments.
            itemView.setOnClickListener {
                BalanceActivity.start(
                    context, data.room.id, data.room.name.orEmpty(),
                    arguments.getString("type"), data.room.status
                )
            }
        }
    }
}
