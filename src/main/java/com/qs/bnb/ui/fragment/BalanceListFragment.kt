/*
 * Shows one room's income and cost report as a list: a header with the room, its totals and pie
 * charts, then main-type headings, each followed by its sub-type rows. The host activity supplies
 * the page type and room status when the fragment attaches. The room id, balance type, date type
 * and date travel in the arguments set by newInstance. initialCall makes the single report
 * request. onDataLoaded flattens the response's type list into rows, fills the pie entry lists and
 * keeps the first summary and room info, then hands the rows to the base list. The holders read
 * those shared fields at bind time, so the header shows whatever has arrived since the view was
 * last created.
 */
package com.qs.bnb.ui.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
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
import com.qs.bnb.bean.BalanceData
import com.qs.bnb.bean.BalanceSubType
import com.qs.bnb.bean.BalanceSummary
import com.qs.bnb.bean.RoomInfo
import com.qs.bnb.config.BnbConfig
import com.qs.bnb.net.ApiService
import com.qs.bnb.net.FrescoManager
import com.qs.bnb.net.HttpBaseModel
import com.qs.bnb.net.api.ReportApi
import com.qs.bnb.ui.activity.BalanceActivity
import com.qs.bnb.ui.activity.BalanceDetailActivity
import com.qs.bnb.ui.activity.BalanceSubActivity
import com.qs.bnb.ui.activity.HouseDetailActivity
import com.qs.bnb.ui.base.BaseViewHolder
import com.qs.bnb.ui.base.ReportListFragment
import com.qs.bnb.ui.custom.PieChartView
import com.qs.bnb.ui.custom.PieChartView.PieEntry
import com.qs.bnb.ui.custom.PointView
import com.qs.bnb.ui.custom.RoundBackGround
import com.qs.bnb.util.dpToPx

import java.math.BigDecimal

import retrofit2.Call

/**
 * The base list fragment drives requests and binding. This class supplies the request, the view
 * types and three holders. Position 0 is the header, and every later position reads mDataList one
 * index back.
 */
class BalanceListFragment : ReportListFragment<BalanceSubType, BalanceData>() {
    private var destroyed:Boolean=false
    /**
     * Holds the summary from the first response that carries one. While it is null, the header
     * holder leaves the totals and pie section unbound.
     */
    private var summary:BalanceSummary?=null
    /**
     * Supplies the cover image URL for the header. A null or empty cover falls back to the default
     * drawable.
     */
    private var roomInfo:RoomInfo?=null
    /**
     * Selects which header layout the summary holder fills (branches 0, 1 and 2). It stays 0 when
     * the host is not a BalanceActivity.
     */
    private var pageType:Int=0
    /**
     * Room status taken from the host. The value 3 switches the header name to the offline style,
     * and the value is passed on to the detail and sub-list screens.
     */
    private var status:Int=0
    private val reportApi:ReportApi= ApiService.create(ReportApi::class.java)
    /**
     * Read from the room_name argument in onViewCreated. The header text and the house detail
     * launch both use it.
     */
    private var roomName:String=""
    /**
     * Slices for the cost and income pies and their legends. They are filled in onDataLoaded in
     * the order the types arrive in the response.
     */
    private val mEntryIncomeList:ArrayList<PieEntry> by lazy {
        arrayListOf<PieEntry>()
    }

    private val mEntryCostList:ArrayList<PieEntry> by lazy {
        arrayListOf<PieEntry>()
    }


    companion object {

        /**
         * Packs the launch values into the arguments. The date type is stored under the key
         * "dataType", and initialCall and the sub-list launch read it back under that same key.
         */
        fun newInstance(roomId:Long,name:String, balanceType:String, dateType:String, date:String):BalanceListFragment{
            val fragment=BalanceListFragment()
            val bundle=Bundle()
            bundle.putLong("roomId",roomId)
            bundle.putString("room_name",name)
            bundle.putString("balanceType",balanceType)
            bundle.putString("dataType",dateType)
            bundle.putString("date",date)
            fragment.arguments=bundle
            return fragment
        }
    }

    /**
     * Both values are copied only when the host is a BalanceActivity, so they are fixed for the
     * fragment from attach onward.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is BalanceActivity) {
            pageType=context.getBalanceType()
            status=context.getHouseStatus()
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        // A recreated view takes responses again and builds its summary, rows and pies anew.
        destroyed=false
        summary=null
        roomInfo=null
        mDataList.clear()
        mEntryIncomeList.clear()
        mEntryCostList.clear()
        super.onViewCreated(view, savedInstanceState)
        // Read after super. A missing room_name argument throws here because of the non-null
        // assertions.
        roomName= this@BalanceListFragment.arguments!!.getString("room_name")!!
    }

    override fun onInitView() {
        super.onInitView()
        // Registers the report empty layout with the base list.
        setEmptyLayout(R.layout.layout_report_empty)
    }

    /**
     * Marks the view as gone so that late responses are dropped in onDataLoaded, until
     * onViewCreated runs again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        destroyed=true
    }

    override fun initialCall():Call<HttpBaseModel<BalanceData>>? {
        // This is the only request the screen makes. Room id, balance type, date type and date are
        // read back from the arguments written by newInstance, using the same keys.
        return reportApi.getIncomeCostList(this@BalanceListFragment.arguments!!.getLong("roomId"),this@BalanceListFragment.arguments!!.getString("balanceType")!!,this@BalanceListFragment.arguments!!.getString("dataType")!!,this@BalanceListFragment.arguments!!.getString("date")!!)
    }

    override fun loadMoreCall(): Call<HttpBaseModel<BalanceData>>? {
        return null
    }

    override fun refreshCall(): Call<HttpBaseModel<BalanceData>>? {
        return null
    }

    override fun onDataLoaded(mode: Int, model: HttpBaseModel<BalanceData>?) {
        // A null model or body, or a response that arrives after onDestroyView, is dropped without
        // touching the rows or pies.
        if(model?.data!=null && !destroyed){
            // Summary and room info are taken from the first response that carries them and are
            // not replaced afterwards while the view lasts.
            if(summary==null){
                summary=model!!.data?.summary
            }
            if(roomInfo==null){
                roomInfo=model!!.data?.roomInfo
            }
            // Flattened rows: each main type becomes a heading created with count 0, which makes
            // viewTypeFor pick the heading holder, followed by its own sub-types. For a list
            // holding type A with sub-types a and b, the rows are A (count 0), a, b.
            val data= arrayListOf<BalanceSubType>()

            model!!.data?.list?.forEach {
                // The heading carries the main type's name and price, which MainTypeHolder shows
                // as name and sum.
                data.add(BalanceSubType(it.typeName,0,it.price, "", null))
                data.addAll(it.subType)

                if(!TextUtils.isEmpty(it.price)){
                    // A type name containing 支出 feeds the cost pie, and one containing 收入 feeds
                    // the income pie. A name with neither gets rows but no slice.
                    if(it.typeName.contains("支出")){
                        // once the preset palette is used up, further cost entries share one color
                        if(mEntryCostList.size>4){
                            mEntryCostList.add(PieEntry(it.typeName,it.price.toDouble(), ContextCompat.getColor(context!!,R.color.color_57C5D7)))
                        }else{
                            // The palette index is the entry count before adding, so the first
                            // five cost slices take banancePieColor[0] through [4]. From the sixth
                            // slice on, each takes color_57C5D7.
                            mEntryCostList.add(PieEntry(it.typeName,it.price.toDouble(), ContextCompat.getColor(context!!,BnbConfig.banancePieColor[mEntryCostList.size]!!)))
                        }
                    }else if(it.typeName.contains("收入")){
                        // The check runs on the size before adding, so the first two income slices
                        // both take color_48C386 and the third and later slices take color_EB74A2.
                        if(mEntryIncomeList.size>1){
                            mEntryIncomeList.add(PieEntry(it.typeName,it.price.toDouble(), ContextCompat.getColor(context!!,R.color.color_EB74A2)))
                        }else {
                            mEntryIncomeList.add(PieEntry(it.typeName, it.price.toDouble(), ContextCompat.getColor(context!!, R.color.color_48C386)))
                        }
                    }
                }

            }
            // The pie entry lists are only appended to here, and cleared when the view is created
            // again. They are built from every response this view receives.
            updateList(mode,data)
        }
    }

    override fun onRequestFailed(call: Call<HttpBaseModel<BalanceData>>?, t: Throwable?) {

    }

    /**
     * Paging is off. Only initialCall issues a call, and next-page and refresh return null. The
     * report's sort bar never shows here, since no scroll position reaches this threshold.
     */
    override fun suspensionThreshold(): Int {
        return Int.MAX_VALUE
    }

    /**
     * No footer, since a next page is never requested.
     */
    override fun isFooterEnabled(): Boolean {
        return false
    }

    override fun listSize(): Int {
        // The extra position is the header. For example, 3 rows give 4 positions. With no rows the
        // header is not counted either, so the list reports 0.
        if(mDataList.isEmpty()) return 0
        return mDataList.size+1
    }

    /**
     * Type 0 is the header. A row whose count is 0 is a main-type heading synthesized in
     * onDataLoaded, and any other row is a sub-type. Index 0 of mDataList is fetched for position
     * 1.
     */
    override fun viewTypeFor(position: Int): Int {
        if(position==0) return 0
        val row=mDataList[position-1]
        return if(row.count==0)1 else 2
    }


    /**
     * View type 0 inflates the summary header and 1 a main-type heading. Every other value, which
     * here means 2, inflates a sub-type row.
     */
    override fun createViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        val holder:BaseViewHolder
        if(viewType==0){
            val view=LayoutInflater.from(context!!).inflate(R.layout.item_balance_summary,parent,false)
            holder=RoomSummaryHolder(view)
        }else if(viewType==1){
            val view=LayoutInflater.from(context!!).inflate(R.layout.item_balance_type,parent,false)
            holder=MainTypeHolder(view)
        }else {
            val view=LayoutInflater.from(context!!).inflate(R.layout.item_balance_subtype,parent,false)
            holder=SubTypeHolder(view)
        }
        return holder;
    }

    /**
     * Binds position 0 from summary, roomInfo, roomName, status, pageType and the two pie entry
     * lists. Totals and pies are bound only once a summary has arrived.
     */
    inner class RoomSummaryHolder(itemView:View):BaseViewHolder(itemView){
        override fun onBindViewHolder(position: Int) {
            val ctx=this@BalanceListFragment.context!!
            // Opens the house detail screen with the room id from the arguments converted to a
            // string, together with roomName.
            itemView.findViewById<RelativeLayout>(R.id.layout_room_detail).setOnClickListener {
                HouseDetailActivity.start(this@BalanceListFragment.context!!,this@BalanceListFragment.arguments!!.getLong("roomId").toString(),roomName!!)
            }
            // Both branches load the cover at 92x70 dp, center-cropped, with 5 dp corners and the
            // default drawable as placeholder and failure image. Only the source differs.
            if(TextUtils.isEmpty(roomInfo?.roomCover))
                FrescoManager.fromResource(
                    R.drawable.img_default_holder
                ).resize(dpToPx(92f),dpToPx(70f)).placeholder(R.drawable.img_default_holder).
                    failureImage(R.drawable.img_default_holder).scaleType(
                        ScalingUtils.ScaleType.CENTER_CROP).cornerRadius(dpToPx(5f).toFloat()).into(itemView.findViewById<SimpleDraweeView>(R.id.sdv_house_cover))
            else FrescoManager.fromUrl(roomInfo?.roomCover?:"")
                    .resize(dpToPx(92f),dpToPx(70f))
                    .placeholder(R.drawable.img_default_holder)
                    .failureImage(R.drawable.img_default_holder)
                    .scaleType(ScalingUtils.ScaleType.CENTER_CROP)
                    .cornerRadius(dpToPx(5f).toFloat()).into(itemView.findViewById<SimpleDraweeView>(R.id.sdv_house_cover))

            // status 3: the room has been taken offline
            if(status==3) {
                itemView.findViewById<TextView>(R.id.tv_room_name).setTextColor(ContextCompat.getColor(ctx, R.color.color_80474d53))
                itemView.findViewById<TextView>(R.id.tv_room_name).text="[已下线] "+roomName
            }
            else {
                itemView.findViewById<TextView>(R.id.tv_room_name).setTextColor(ContextCompat.getColor(ctx, R.color.color_22222B))
                itemView.findViewById<TextView>(R.id.tv_room_name).text=roomName
            }

            if(summary!=null){
                // The profit color is decided on the string: red when it starts with a minus sign,
                // green otherwise. So "-0.00" shows red.
                if(summary!!.profit.startsWith("-"))itemView.findViewById<TextView>(R.id.tv_total_profit).setTextColor(
                    ContextCompat.getColor(ctx,
                        R.color.color_EA5B55))
                else itemView.findViewById<TextView>(R.id.tv_total_profit).setTextColor(
                    ContextCompat.getColor(ctx,
                        R.color.color_02ad58))


                // Branch 0 shows profit, income and cost with two pies. Branch 1 reuses the income
                // slot and the single pie for cost, and branch 2 uses them for income. Any other
                // value leaves the totals views as they were inflated.
                when(pageType){
                    0 ->{
                        itemView.findViewById<TextView>(R.id.tv_total_profit_title).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_total_profit).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_total_profit).text = summary!!.profit
                        itemView.findViewById<TextView>(R.id.tv_total_income).text = summary!!.income
                        itemView.findViewById<TextView>(R.id.tv_total_pay).text = summary!!.cost
                        itemView.findViewById<RelativeLayout>(R.id.layout_all_balance).visibility = View.VISIBLE
                        itemView.findViewById<RelativeLayout>(R.id.layout_income_cost).visibility = View.GONE

                        // With no cost slices the pie still gets its colors and title, but it
                        // shows ¥0 instead of the summary cost.
                        if (!mEntryCostList.isEmpty()) {

                            itemView.findViewById<PieChartView>(R.id.pie_all_cost).setNumTextColor(
                                ContextCompat.getColor(ctx,
                                    R.color.color_EA5B55))
                            itemView.findViewById<PieChartView>(R.id.pie_all_cost).setNumTextSize(12f)
                            itemView.findViewById<PieChartView>(R.id.pie_all_cost).setNumber("¥" + summary!!.cost)
                            itemView.findViewById<PieChartView>(R.id.pie_all_cost).setTitleColor(
                                ContextCompat.getColor(ctx,
                                    R.color.color_909BA7))
                            itemView.findViewById<PieChartView>(R.id.pie_all_cost).setTitleSize(12f)
                            itemView.findViewById<PieChartView>(R.id.pie_all_cost).setTitleName("总支出")
                            itemView.findViewById<PieChartView>(R.id.pie_all_cost).setPieEntries(mEntryCostList)
                        } else {
                            itemView.findViewById<PieChartView>(R.id.pie_all_cost).setNumTextColor(
                                ContextCompat.getColor(ctx,
                                    R.color.color_EA5B55))
                            itemView.findViewById<PieChartView>(R.id.pie_all_cost).setNumTextSize(12f)
                            itemView.findViewById<PieChartView>(R.id.pie_all_cost).setNumber("¥0")
                            itemView.findViewById<PieChartView>(R.id.pie_all_cost).setTitleColor(
                                ContextCompat.getColor(ctx,
                                    R.color.color_909BA7))
                            itemView.findViewById<PieChartView>(R.id.pie_all_cost).setTitleSize(12f)
                            itemView.findViewById<PieChartView>(R.id.pie_all_cost).setTitleName("总支出")
                            itemView.findViewById<PieChartView>(R.id.pie_all_cost).setPieEntries(mEntryCostList)
                        }

                        // The legend is emptied first so a rebind does not stack a second set.
                        // Each slice then adds one row: a 9 dp dot in the slice color, followed by
                        // the name and value with an 8 dp gap.
                        itemView.findViewById<LinearLayout>(R.id.layout_all_cost_detail).removeAllViews()
                        mEntryCostList.forEach {
                            val layout=LinearLayout(ctx)
                            layout.layoutParams=LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                            layout.orientation=LinearLayout.HORIZONTAL
                            layout.gravity=Gravity.CENTER_VERTICAL
                            val point=PointView(ctx)
                            point.setPointColor(it.color)
                            point.layoutParams=LinearLayout.LayoutParams(dpToPx(9f),dpToPx(9f))
                            val name=TextView(ctx)
                            name.setTextSize(TypedValue.COMPLEX_UNIT_SP,12f)
                            name.setTextColor(ContextCompat.getColor(ctx,R.color.color_22222B))
                            // The value is printed through BigDecimal built from the Double's
                            // string. A slice named Rent worth 120.5 reads "Rent:  120.5".
                            name.text=it.name+":  "+BigDecimal(it.value.toString())
                            val params=LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            params.leftMargin=dpToPx(8f)
                            name.layoutParams=params
                            layout.addView(point)
                            layout.addView(name)
                            itemView.findViewById<LinearLayout>(R.id.layout_all_cost_detail).addView(layout)
                        }

                        // Same pattern for income: the summary income when slices exist, otherwise
                        // ¥0, with green number text.
                        if (!mEntryIncomeList.isEmpty()) {
                            itemView.findViewById<PieChartView>(R.id.pie_all_income).setNumTextColor(
                                ContextCompat.getColor(ctx,
                                    R.color.color_02ad58))
                            itemView.findViewById<PieChartView>(R.id.pie_all_income).setNumTextSize(12f)
                            itemView.findViewById<PieChartView>(R.id.pie_all_income).setNumber("¥" + summary!!.income)
                            itemView.findViewById<PieChartView>(R.id.pie_all_income).setTitleColor(
                                ContextCompat.getColor(ctx,
                                    R.color.color_909BA7))
                            itemView.findViewById<PieChartView>(R.id.pie_all_income).setTitleSize(12f)
                            itemView.findViewById<PieChartView>(R.id.pie_all_income).setTitleName("总收入")
                            itemView.findViewById<PieChartView>(R.id.pie_all_income).setPieEntries(mEntryIncomeList)
                        } else {

                            itemView.findViewById<PieChartView>(R.id.pie_all_income).setNumTextColor(
                                ContextCompat.getColor(ctx,
                                    R.color.color_02ad58))
                            itemView.findViewById<PieChartView>(R.id.pie_all_income).setNumTextSize(12f)
                            itemView.findViewById<PieChartView>(R.id.pie_all_income).setNumber("¥0")
                            itemView.findViewById<PieChartView>(R.id.pie_all_income).setTitleColor(
                                ContextCompat.getColor(ctx,
                                    R.color.color_909BA7))
                            itemView.findViewById<PieChartView>(R.id.pie_all_income).setTitleSize(12f)
                            itemView.findViewById<PieChartView>(R.id.pie_all_income).setTitleName("总收入")
                            itemView.findViewById<PieChartView>(R.id.pie_all_income).setPieEntries(mEntryIncomeList)
                        }

                        // Income legend, rebuilt the same way as the cost legend above.
                        itemView.findViewById<LinearLayout>(R.id.layout_all_income_detail).removeAllViews()
                        mEntryIncomeList.forEach {
                            val layout=LinearLayout(ctx)
                            layout.layoutParams=LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                            layout.orientation=LinearLayout.HORIZONTAL
                            layout.gravity=Gravity.CENTER_VERTICAL
                            val point=PointView(ctx)
                            point.setPointColor(it.color)
                            point.layoutParams=LinearLayout.LayoutParams(dpToPx(9f),dpToPx(9f))
                            val name=TextView(ctx)
                            name.setTextSize(TypedValue.COMPLEX_UNIT_SP,12f)
                            name.setTextColor(ContextCompat.getColor(ctx,R.color.color_22222B))
                            name.text=it.name+":  "+BigDecimal(it.value.toString())
                            val params=LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            params.leftMargin=dpToPx(8f)
                            name.layoutParams=params
                            layout.addView(point)
                            layout.addView(name)
                            itemView.findViewById<LinearLayout>(R.id.layout_all_income_detail).addView(layout)
                        }
                    }

                    1 ->{
                        // Profit and the pay block are hidden but keep their space (INVISIBLE).
                        // The income slot is relabelled with the total_cost string, colored red,
                        // and given the summary cost.
                        itemView.findViewById<TextView>(R.id.tv_total_profit_title).visibility = View.INVISIBLE
                        itemView.findViewById<TextView>(R.id.tv_total_profit).visibility = View.INVISIBLE
                        itemView.findViewById<LinearLayout>(R.id.layout_total_pay).visibility = View.INVISIBLE
                        itemView.findViewById<TextView>(R.id.tv_total_income).setTextColor(
                            ContextCompat.getColor(ctx,
                                R.color.color_EA5B55))
                        itemView.findViewById<TextView>(R.id.tv_total_income_title).text = getString(R.string.total_cost)
                        itemView.findViewById<TextView>(R.id.tv_total_income).text = summary!!.cost
                        itemView.findViewById<RelativeLayout>(R.id.layout_all_balance).visibility = View.GONE
                        itemView.findViewById<RelativeLayout>(R.id.layout_income_cost).visibility = View.VISIBLE
                        // The single pie is configured only when cost slices exist.
                        if (!mEntryCostList.isEmpty()) {

                            itemView.findViewById<PieChartView>(R.id.pie_income_cost).setNumTextColor(
                                ContextCompat.getColor(ctx,
                                    R.color.color_EA5B55))
                            itemView.findViewById<PieChartView>(R.id.pie_income_cost).setNumTextSize(12f)
                            itemView.findViewById<PieChartView>(R.id.pie_income_cost).setNumber("¥" + summary!!.cost)
                            itemView.findViewById<PieChartView>(R.id.pie_income_cost).setTitleColor(
                                ContextCompat.getColor(ctx,
                                    R.color.color_909BA7))
                            itemView.findViewById<PieChartView>(R.id.pie_income_cost).setTitleSize(12f)
                            itemView.findViewById<PieChartView>(R.id.pie_income_cost).setTitleName("总支出")
                            itemView.findViewById<PieChartView>(R.id.pie_income_cost).setPieEntries(mEntryCostList)
                        }

                        // The legend under the single pie lists the cost slices. It is cleared
                        // first, because branch 2 fills the same container with income rows.
                        itemView.findViewById<LinearLayout>(R.id.layout_income_cost_detail).removeAllViews()
                        mEntryCostList.forEach {
                            val layout=LinearLayout(ctx)
                            layout.layoutParams=LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                            layout.orientation=LinearLayout.HORIZONTAL
                            layout.gravity=Gravity.CENTER_VERTICAL
                            val point=PointView(ctx)
                            point.setPointColor(it.color)
                            point.layoutParams=LinearLayout.LayoutParams(dpToPx(9f),dpToPx(9f))
                            val name=TextView(ctx)
                            name.setTextSize(TypedValue.COMPLEX_UNIT_SP,12f)
                            name.setTextColor(ContextCompat.getColor(ctx,R.color.color_22222B))
                            name.text=it.name+":  "+BigDecimal(it.value.toString())
                            val params=LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            params.leftMargin=dpToPx(8f)
                            name.layoutParams=params
                            layout.addView(point)
                            layout.addView(name)
                            itemView.findViewById<LinearLayout>(R.id.layout_income_cost_detail).addView(layout)
                        }
                    }

                    2 ->{
                        itemView.findViewById<TextView>(R.id.tv_total_profit_title).visibility = View.INVISIBLE
                        itemView.findViewById<TextView>(R.id.tv_total_profit).visibility = View.INVISIBLE
                        itemView.findViewById<LinearLayout>(R.id.layout_total_pay).visibility = View.INVISIBLE
                        // Income is colored red when its string starts with a minus sign, green
                        // otherwise, as with profit in branch 0.
                        if (summary!!.income.startsWith("-")) itemView.findViewById<TextView>(R.id.tv_total_income).setTextColor(
                            ContextCompat.getColor(ctx,
                                R.color.color_EA5B55)
                        ) else itemView.findViewById<TextView>(R.id.tv_total_income).setTextColor(
                            ContextCompat.getColor(ctx,
                                R.color.color_02ad58
                            )
                        )
                        itemView.findViewById<TextView>(R.id.tv_total_income).text = summary!!.income
                        itemView.findViewById<RelativeLayout>(R.id.layout_all_balance).visibility = View.GONE
                        itemView.findViewById<RelativeLayout>(R.id.layout_income_cost).visibility = View.VISIBLE

                        // The single pie is configured only when income slices exist, with the
                        // summary income as its number.
                        if (!mEntryIncomeList.isEmpty()) {

                            itemView.findViewById<PieChartView>(R.id.pie_income_cost).setNumTextColor(
                                ContextCompat.getColor(ctx,
                                    R.color.color_02ad58))
                            itemView.findViewById<PieChartView>(R.id.pie_income_cost).setNumTextSize(12f)
                            itemView.findViewById<PieChartView>(R.id.pie_income_cost).setNumber("¥" + summary!!.income)
                            itemView.findViewById<PieChartView>(R.id.pie_income_cost).setTitleColor(
                                ContextCompat.getColor(ctx,
                                    R.color.color_909BA7))
                            itemView.findViewById<PieChartView>(R.id.pie_income_cost).setTitleSize(12f)
                            itemView.findViewById<PieChartView>(R.id.pie_income_cost).setTitleName("总收入")
                            itemView.findViewById<PieChartView>(R.id.pie_income_cost).setPieEntries(mEntryIncomeList)
                        }

                        itemView.findViewById<LinearLayout>(R.id.layout_income_cost_detail).removeAllViews()
                        // The same container is filled with income rows here.
                        mEntryIncomeList.forEach {
                            val layout=LinearLayout(ctx)
                            layout.layoutParams=LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                            layout.orientation=LinearLayout.HORIZONTAL
                            layout.gravity=Gravity.CENTER_VERTICAL
                            val point=PointView(ctx)
                            point.setPointColor(it.color)
                            point.layoutParams=LinearLayout.LayoutParams(dpToPx(9f),dpToPx(9f))
                            val name=TextView(ctx)
                            name.setTextSize(TypedValue.COMPLEX_UNIT_SP,12f)
                            name.setTextColor(ContextCompat.getColor(ctx,R.color.color_22222B))
                            name.text=it.name+":  "+BigDecimal(it.value.toString())
                            val params=LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            params.leftMargin=dpToPx(8f)
                            name.layoutParams=params
                            layout.addView(point)
                            layout.addView(name)
                            itemView.findViewById<LinearLayout>(R.id.layout_income_cost_detail).addView(layout)
                        }
                    }

                }}
        }
    }

    /**
     * Binds a heading row created in onDataLoaded. Position minus one skips the header to index
     * mDataList.
     */
    inner class MainTypeHolder(itemView: View):BaseViewHolder(itemView){
        override fun onBindViewHolder(position: Int) {
            val mainType= mDataList[position-1]
            itemView.findViewById<TextView>(R.id.tv_balance_main_type).text=mainType.name
            itemView.findViewById<TextView>(R.id.tv_balance_type_price).text=mainType.sum
        }
    }

    /**
     * Binds a sub-type row: icon, name, sum and record count, plus a click that opens either the
     * single record or the sub-list.
     */
    inner class SubTypeHolder(itemView: View):BaseViewHolder(itemView){
        override fun onBindViewHolder(position: Int) {
            val data= mDataList[position-1]

            // The icon is looked up by row name first, then by type, and falls back to the generic
            // "other" image when neither key is in balanceTypeIcon.
            if(BnbConfig.balanceTypeIcon.containsKey(data.name))itemView.findViewById<ImageView>(R.id.iv_balance_type_icon).setImageResource(
                BnbConfig.balanceTypeIcon[data.name]!!)
            else if(BnbConfig.balanceTypeIcon.containsKey(data.type))itemView.findViewById<ImageView>(R.id.iv_balance_type_icon).setImageResource(
                BnbConfig.balanceTypeIcon[data.type]!!)
            else itemView.findViewById<ImageView>(R.id.iv_balance_type_icon).setImageResource(R.drawable.img_balance_other)


            // The badge shows only for two or more records, for example "共2条". The text is set in
            // both branches, so a recycled view never shows a stale count.
            if(data.count>=2){
                itemView.findViewById<RoundBackGround>(R.id.rbg_type_count).setText("共"+data.count+"条")
                itemView.findViewById<RoundBackGround>(R.id.rbg_type_count).visibility=View.VISIBLE
            }else{
                itemView.findViewById<RoundBackGround>(R.id.rbg_type_count).setText("共"+data.count+"条")
                itemView.findViewById<RoundBackGround>(R.id.rbg_type_count).visibility=View.GONE
            }
            itemView.findViewById<TextView>(R.id.tv_balance_type_txt).text=data.name
            itemView.findViewById<TextView>(R.id.tv_balance_price).text=data.sum



            // A row with exactly one record opens that record's detail from the first element of
            // detail. Any other count opens the sub-list with name, sum, room id, type, date type,
            // date and status.
            itemView.setOnClickListener {
                if(data.count==1){
                    BalanceDetailActivity.Launcher.start(this@BalanceListFragment.context!!, data.detail!![0],this@BalanceListFragment.status)
                }else{
                    BalanceSubActivity.Launcher.start(this@BalanceListFragment.context!!, data.name,data.sum,
                        this@BalanceListFragment.arguments!!.getLong("roomId").toString()!!,data.type,this@BalanceListFragment.arguments!!.getString("dataType")!!,this@BalanceListFragment.arguments!!.getString("date")!!,this@BalanceListFragment.status)
                }
            }

        }
    }
}
