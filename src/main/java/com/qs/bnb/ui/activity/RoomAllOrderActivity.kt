/*
 * Shows one room's orders and prices over a 24-month calendar and lets the user edit day shields,
 * remarks and per-channel prices. On start it works out the month window around a starting month
 * and fetches that room's orders, shields, clean dates and platforms. It spreads each order over
 * its stay dates and hands the month models to ocv_order_calendar. Taps from that view come back
 * through the listener interfaces and fill per-mode selection lists, each paired with a bottom
 * sheet whose visible flag must stay in step with its list. Confirming a sheet sends a Retrofit
 * call, and only a status 0 reply writes the new values back into the calendar and closes the
 * sheet. RxBus links this screen to others: an order update event triggers a full reload, and a
 * successful shield or remark change posts UpdateRoomRate.
 */
package com.qs.bnb.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.qs.bnb.R
import com.qs.bnb.bean.DateShield
import com.qs.bnb.bean.OrderInfo
import com.qs.bnb.bean.OrderStateDayModel
import com.qs.bnb.bean.OrderStateInfo
import com.qs.bnb.bean.OrderStateMonthModel
import com.qs.bnb.bean.PriceCalendarDayMondel
import com.qs.bnb.config.BnbConfig
import com.qs.bnb.net.HttpBaseModel
import com.qs.bnb.net.ApiService
import com.qs.bnb.net.api.RoomApi
import com.qs.bnb.ui.callback.RoomOrderCall
import com.qs.bnb.ui.custom.AddOrderPop
import com.qs.bnb.ui.custom.LoadingPop
import com.qs.bnb.ui.custom.OrderCalendarView
import com.qs.bnb.ui.fragment.IsLandlordInit
import com.qs.bnb.util.RxBus
import com.qs.bnb.util.formatDate
import com.qs.bnb.util.formatLastDayOfMonth
import com.qs.bnb.util.getCurrentYear
import com.qs.bnb.util.getDaysBetweenCalendars
import com.qs.bnb.util.getToday
import com.qs.bnb.util.showToast

import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.Calendar

import kotlin.math.abs

import kotlinx.android.synthetic.main.activity_all_order_state.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 房源的日历状态
 */
class RoomAllOrderActivity : BaseActivity(), RoomOrderCall, AddOrderPop.PopItemClickListener,
        OrderCalendarView.OnNewPriceDayClickListener, OrderCalendarView.OnNewStateDayClickListener,
        OrderCalendarView.OnSwitchPriceOrderListener {
    /**
     * Set only by a tap on st_shield, and reset by updateShieldSwitch on every day toggle and by
     * hideShieldSheet. It is therefore true only when the user touched the switch after the latest
     * day change; submitOrderChanges reads it only when the selection mixes shielded and
     * unshielded days.
     */
    private var shieldChanged = false  //遮罩开关是否被点击过
    private var rateChanged = false

    private var currentCalendar: Calendar? = null  //当前日期Calendar
    /**
     * Year and 0-based month (Calendar.MONTH numbering) that anchor both the request range in
     * loadOrderState and the month models in initMonthModels.
     */
    private var firstYear: Int = 0 //当前年
    private var firstMonth: Int = 0 //当前月
    private var addOrderPop: AddOrderPop? = null
    /**
     * Assigned in initListeners during onCreate, so it is set before onDestroy hands it to
     * RxBus.unRegist.
     */
    private lateinit var deleteOrderEvent: Disposable

    /**
     * Each of these flags mirrors whether its bottom sheet is open; only the matching show and
     * hide functions change them. The tap handlers use them to choose between opening a sheet and
     * closing it once its selection is empty.
     */
    private var shieldSheetVisible: Boolean = false
    private var priceSheetVisible: Boolean = false  //修改房价
    private var channelSheetVisible: Boolean = false  //选择渠道
    private var airbnbSheetVisible: Boolean = false
    private var tujiaSheetVisible: Boolean = false
    /**
     * Keyed by yyyy-MM-dd date text. Each entry holds a copy of the order covering that day, from
     * check-in through checkout inclusive; fillDateRange fills it and markDayStates reads it.
     */
    private val orderInfoMap = HashMap<String, OrderInfo>()
    /**
     * When a second order lands on a date already in orderInfoMap, the entry that was there first
     * is kept here, so markDayStates can attach both orders to that day.
     */
    private val preOrderInfoMap = HashMap<String, OrderInfo>()
    /**
     * Every date text produced by fillDateRange across all orders, repeats included; it is cleared
     * together with the two maps.
     */
    private val dateList = ArrayList<String>()

    private var roomId: Long = -1L
    /**
     * Platform codes from the last successful load; onAddOrderClick refuses to open the add screen
     * while this is null or empty.
     */
    private var platforms: ArrayList<Int>? = ArrayList()  //支持的平台
    private val isLandlord by lazy { IsLandlordInit() }
    private val format  by lazy {
        SimpleDateFormat("yyyy年MM月dd日")
    }
    private val noYearFormat by lazy {
        SimpleDateFormat("MM月dd日")
    }
    private val yearFormat by lazy { SimpleDateFormat("yyyy") }
    private val airbnbDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd") }
    /**
     * Days chosen in shield/remark mode. shieldedDates and nonShieldDates split the same days by
     * the isShield flag each day had when tapped, and remarkList holds each chosen day's remark in
     * tap order. hideShieldSheet clears all four together. Membership checks use Calendar.equals,
     * so the calendar view must hand back equal Calendar objects for the same day.
     */
    private val selectedDate = ArrayList<Calendar>()
    private val shieldMap = HashMap<String, DateShield>()
    private val shieldedDates = ArrayList<Calendar>()
    private val nonShieldDates = ArrayList<Calendar>()
    private val remarkList by lazy { ArrayList<String>() }
    /**
     * Parallel to selectedPriceList: one date and its current price are added or removed per tap.
     * The prices are used only to build the ¥ preview in et_price.
     */
    private val selectedPriceDate  by lazy {
        ArrayList<Calendar>()
    }
    private val selectedPriceList  by lazy {
        ArrayList<Int>()
    }
    /**
     * The airbnb and tujia date lists are re-sorted after each add, so index 0 and the last index
     * are the start and end dates sent by the confirm buttons.
     */
    private val airbnbSelectedPriceDate by lazy {
        ArrayList<Calendar>()
    }
    private val airbnbPriceList by lazy {
        ArrayList<Int>()
    }
    private val tujiaSelectedPriceDate by lazy {
        ArrayList<Calendar>()
    }
    private val tujiaPriceList by lazy {
        ArrayList<Int>()
    }
    private val api by lazy { ApiService.create(RoomApi::class.java) }
    private val loadingPop by lazy {
        LoadingPop(this, true)
    }
    /**
     * Holds the month models built by initMonthModels. loadOrderState clears it before every
     * rebuild because initMonthModels only appends.
     */
    private var orderMonthList: ArrayList<OrderStateMonthModel> = ArrayList()
    /**
     * Text form "year-month-1" with a 1-based month. For example, year Y and month index 2 give
     * "Y-3-1".
     */
    private var firstSelectDate: String = ""  //请求订单的开始日期
    private var lastSelectDate: String = ""  //请求订单的结束日期

    /**
     * Taken from the loaded room and forwarded to EditOrderActivity when adding an order.
     */
    private var managementType = 0
    /**
     * Clean dates gathered from loads; markDayStates clears isClean on checkout days whose date
     * text is missing from this list.
     */
    private val cleanDateList by lazy { ArrayList<String>() }

    /**
     * Order matters: setContentView must come before any synthetic view access. init must also set
     * roomId, firstYear and firstMonth before initData uses them to load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_order_state)
        setLightStatusBar()
        init()
        initListeners()
        initData()
    }

    private fun init() {
        // -1 means no room was passed; initData then skips both the sheet reset and the load.
        roomId = intent.getLongExtra("room_id", -1L)
        val roomName = intent.getStringExtra("room_name")
        // Third-party rooms get a suffix after the name unless isLandlord is true.
        if (intent.getBooleanExtra("thirdparty", false) && !isLandlord) {
            tv_room_name.text = roomName + "【第三方】"
        } else {
            tv_room_name.text = roomName
        }
        // first_time must be dash separated, with the year first and a 1-based month second; a
        // second part of "05" gives firstMonth 4. Any text after the second part is not read.
        val firstTime = intent.getStringExtra("first_time")
        if (TextUtils.isEmpty(firstTime)) {
            currentCalendar = getToday(this)
            firstYear = currentCalendar!!.get(Calendar.YEAR)
            firstMonth = currentCalendar!!.get(Calendar.MONTH)
        } else {
            val times = firstTime.split("-")
            firstYear = times[0].toInt()
            firstMonth = times[1].toInt() - 1
        }
        // Caps the remark at 50 characters, matching the "/50" counter kept by the TextWatcher
        // below.
        et_order_remark.filters = arrayOf<InputFilter>(RemarkFilter(50))
        ocv_order_calendar.setSwitchListener(this)
        ocv_order_calendar.setRoomId(roomId)
        ocv_order_calendar.setRoomName(roomName)
        ocv_order_calendar.setDayNewPriceClickListener(this)
        ocv_order_calendar.setDayNewStateDayClickListener(this)
        ocv_order_calendar.setCallback(this)
        // Gaining focus empties the field, which drops any "¥a-¥b" preview, and narrows all three
        // price fields to 6 characters. Losing focus widens them to 15 so the preview written by
        // the selection handlers fits; for example "¥120-¥999999" is 12 characters. InputFilters
        // also run on setText, which is why the selection handlers clear focus before writing a
        // preview.
        et_price.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                et_price.setText("")
                showKeyboard(et_price)
                applyPriceFilters(6)

            } else {
                applyPriceFilters(15)
            }
        }
        et_airbnb_price.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                et_airbnb_price.setText("")
                showKeyboard(et_airbnb_price)
                applyPriceFilters(6)

            } else {
                applyPriceFilters(15)

            }
        }
        et_tujia_price.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                et_tujia_price.setText("")
                showKeyboard(et_tujia_price)
                applyPriceFilters(6)
            } else {
                applyPriceFilters(15)
            }
        }
        // Landlords cannot switch the calendar between order and price modes.
        if (isLandlord) {
            ocv_order_calendar.hideSwitchButton()
        }
    }

    private fun initData() {
        if (roomId != -1L) {
            // Resets every shield/remark selection list and field before the first load.
            hideShieldSheet() //如果有选中某一个房源则先隐藏遮罩弹框
            loadOrderState(roomId)
        }
        // Landlords and third-party rooms cannot add orders here.
        if (isLandlord || intent.getBooleanExtra("thirdparty", false)) {
            iv_add_order.visibility = View.INVISIBLE
        }
    }

    private fun initListeners() {
        iv_close.setOnClickListener { finish() }
        // Passes the thirdparty extra so the calendar view can adjust how it manages this room.
        ocv_order_calendar.updateManageMentType(intent.getBooleanExtra("thirdparty", false))
        iv_add_order.setOnClickListener {
            if (addOrderPop == null) {
                addOrderPop = AddOrderPop(this)
                addOrderPop?.setListener(this)
            }
            addOrderPop?.show()
        }
        // Any UpdateOrderEvent with a non-empty roomId reloads this screen's own roomId; the
        // event's roomId is checked only for emptiness.
        deleteOrderEvent = RxBus.instance.toObservable(OrderDetailActivity.UpdateOrderEvent::class.java).subscribe {
            if (!TextUtils.isEmpty(it.roomId) ) {
                loadOrderState(roomId)
            }
        }
        et_order_remark.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // Shows the live remark length, for example "备注(12/50)".
                    tv_remark_count.text = "备注(${it.toString().length}/50)"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // hideShieldSheet clears this screen's lists, while clearOrderSelection clears the
        // highlights inside the calendar view; both are needed.
        tv_cancel.setOnClickListener {
            hideShieldSheet()
            ocv_order_calendar.clearOrderSelection()
        }
        tv_sure.setOnClickListener { submitOrderChanges() }
        st_shield.setOnClickListener { shieldChanged = true }
        st_rate.setOnClickListener { rateChanged = true }
        // A checked st_shield means the dates stay open, and submitOrderChanges sends the opposite
        // as the shield value. Unchecking shows the st_rate row and forces it on, so the rate
        // option only shows while dates are being shielded.
        st_shield.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                layout_rate.visibility = View.GONE
                view_line_rate.visibility = View.GONE
            } else {
                st_rate.isChecked = true
                layout_rate.visibility = View.VISIBLE
                view_line_rate.visibility = View.VISIBLE
            }
        }
        tv_price_cancel.setOnClickListener {
            ocv_order_calendar.clearPriceSelection()
            hidePriceSheet()
        }
        tv_price_sure.setOnClickListener { //修改房价
            // Empty input only raises a toast. Text still holding "¥" or "-" is the untouched
            // preview, so the sheet closes without a request. Any other text is sent as the new
            // price for every selected day.
            val price = et_price.text.toString().trim()
            if (TextUtils.isEmpty(price)) {
                showToast("请输入1-999999整数")
            }else if (price.contains("¥") || price.contains("-")) {
                ocv_order_calendar.clearPriceSelection()
                hidePriceSheet()
            }else {
                // Builds a comma-joined date string in tap order (for example two days give
                // "d1,d2") and a matching list used to refresh the calendar after success.
                val dates = StringBuffer()
                val list = ArrayList<String>()
                selectedPriceDate.forEachIndexed { index, calendar ->
                    val formatDate = formatDate(calendar)
                    dates.append(formatDate)
                    list.add(formatDate)
                    if (index < selectedPriceDate.size - 1) {
                        dates.append(",")
                    }
                }
                api.setCityHomePrice(roomId.toString(), price, dates.toString())
                        .enqueue(object : Callback<HttpBaseModel<Any>> {
                            // On failure nothing happens: the sheet and selection stay as they
                            // were.
                            override fun onFailure(call: Call<HttpBaseModel<Any>>?, t: Throwable?) {
                            }

                            override fun onResponse(call: Call<HttpBaseModel<Any>>?, response: Response<HttpBaseModel<Any>>?) {
                                response?.takeIf { it.isSuccessful }?.body()?.apply {
                                    if (status == 0) {
                                        showToast("修改成功")
                                        hidePriceSheet()
                                        ocv_order_calendar.setPriceForDates(price, list)
                                    }
                                }
                            }

                        })
            }

        }

        tv_airbnb_price_cancel.setOnClickListener {
            ocv_order_calendar.clearAirbnbSelection()
            hideAirbnbPriceSheet()
        }
        // Same preview rules as the first channel, but the price must be above 70, so 70 is
        // refused and 71 is sent.
        tv_airbnb_price_sure.setOnClickListener {
            val price = et_airbnb_price.text.toString().trim()
            if (TextUtils.isEmpty(price)) {
                showToast("请输入1-999999整数")
            } else if( price.contains("¥")|| price.contains("-")){
                ocv_order_calendar.clearAirbnbSelection()
                hideAirbnbPriceSheet()
            }else {
                val priceInt = price.toInt()
                if (priceInt <= 70) {
                    showToast("最小金额应大于70元")
                } else {
                    // setModifyAirbnb(true) stays on for the request's lifetime; both callbacks
                    // and hideAirbnbPriceSheet turn it off.
                    ocv_order_calendar.setModifyAirbnb(true)
                    loadingPop.show()
                    // Only the first and last dates of the sorted selection go to the server as a
                    // range; onAirbnbPriceClick keeps the selection contiguous so the range
                    // matches the chosen days.
                    val startDate = airbnbDateFormat.format(airbnbSelectedPriceDate[0].time)
                    val endDate = airbnbDateFormat.format(airbnbSelectedPriceDate[airbnbSelectedPriceDate.size - 1].time)
                    // The body is a JSON array with one object carrying the platform code and the
                    // integer daily_price.
                    val objArray = JsonArray()
                    JsonObject().apply {
                        addProperty("platform", BnbConfig.PricePlatform.AIRBNB.value)
                        addProperty("daily_price", price.toInt())
                        objArray.add(this)
                    }
                    val list = ArrayList<String>()
                    airbnbSelectedPriceDate.forEach {
                        list.add(airbnbDateFormat.format(it.timeInMillis))
                    }
                    api.setCalendarRangeData(roomId.toString(), startDate, endDate, objArray.toString()).enqueue(object : Callback<HttpBaseModel<Any>> {
                        override fun onFailure(call: Call<HttpBaseModel<Any>>?, t: Throwable?) {
                            loadingPop.dismiss()
                            ocv_order_calendar.setModifyAirbnb(false)
                        }

                        override fun onResponse(call: Call<HttpBaseModel<Any>>?, response: Response<HttpBaseModel<Any>>?) {
                            loadingPop.dismiss()
                            ocv_order_calendar.setModifyAirbnb(false)
                            response?.takeIf { it.isSuccessful }?.body()?.apply {
                                if (status == 0) {
                                    showToast("修改成功")
                                    hideAirbnbPriceSheet()
                                    ocv_order_calendar.setAirbnbPriceForDates(priceInt, list)
                                }
                            }
                        }
                    })
                }
            }

        }
        tv_tujia_price_cancel.setOnClickListener {
            ocv_order_calendar.clearTujiaSelection()
            hideTujiaPriceSheet()
        }
        // Same flow for the tujia channel, with a price floor of 1. The integer goes straight to
        // setRoomCalendarRange along with the start and end of the sorted selection.
        tv_tujia_price_sure.setOnClickListener {
            val price = et_tujia_price.text.toString().trim()
            if (TextUtils.isEmpty(price)) {
                showToast("请输入1-999999整数")
            } else if( price.contains("¥")|| price.contains("-") ){
                ocv_order_calendar.clearTujiaSelection()
                hideTujiaPriceSheet()
            }else {
                val priceInt = price.toInt()
                if (priceInt <= 0) {
                    showToast("最小金额应大于0元")
                } else {
                    ocv_order_calendar.setModifyTujia(true)
                    loadingPop.show()
                    val startDate = airbnbDateFormat.format(tujiaSelectedPriceDate[0].time)
                    val endDate = airbnbDateFormat.format(tujiaSelectedPriceDate[tujiaSelectedPriceDate.size - 1].time)
                    val list = ArrayList<String>()
                    tujiaSelectedPriceDate.forEach {
                        list.add(airbnbDateFormat.format(it.timeInMillis))
                    }

                    api.setRoomCalendarRange(roomId.toString(), startDate, endDate, priceInt)
                            .enqueue(object : Callback<HttpBaseModel<Any>> {
                                override fun onFailure(call: Call<HttpBaseModel<Any>>?, t: Throwable?) {
                                    loadingPop.dismiss()
                                    ocv_order_calendar.setModifyTujia(false)
                                }

                                override fun onResponse(call: Call<HttpBaseModel<Any>>?, response: Response<HttpBaseModel<Any>>?) {
                                    loadingPop.dismiss()
                                    ocv_order_calendar.setModifyTujia(false)
                                    response?.takeIf { it.isSuccessful }?.body()?.apply {
                                        if (status == 0) {
                                            showToast("修改成功")
                                            hideTujiaPriceSheet()
                                            ocv_order_calendar.setTujiaPriceForDates(priceInt, list)
                                        }
                                    }
                                }
                            })

                }
            }

        }
        // Each channel button closes the chooser, highlights itself in color_ea5b55 and resets the
        // other two to color_22222b. It then puts the calendar into that channel's price mode.
        tv_channel_cityhome.setOnClickListener {
            hideChannelSheet()
            tv_channel_cityhome.setTextColor(ContextCompat.getColor(this, R.color.color_ea5b55))
            tv_channel_airbnb.setTextColor(ContextCompat.getColor(this, R.color.color_22222b))
            tv_channel_tujia.setTextColor(ContextCompat.getColor(this, R.color.color_22222b))
            ocv_order_calendar.switchToPriceCalendar()
        }
        tv_channel_airbnb.setOnClickListener {
            hideChannelSheet()
            tv_channel_cityhome.setTextColor(ContextCompat.getColor(this, R.color.color_22222b))
            tv_channel_tujia.setTextColor(ContextCompat.getColor(this, R.color.color_22222b))
            tv_channel_airbnb.setTextColor(ContextCompat.getColor(this, R.color.color_ea5b55))
            ocv_order_calendar.initTabsInfo()
        }
        tv_channel_tujia.setOnClickListener {
            hideChannelSheet()
            tv_channel_cityhome.setTextColor(ContextCompat.getColor(this, R.color.color_22222b))
            tv_channel_airbnb.setTextColor(ContextCompat.getColor(this, R.color.color_22222b))
            tv_channel_tujia.setTextColor(ContextCompat.getColor(this, R.color.color_ea5b55))
            ocv_order_calendar.switchToTujiaPrice()
        }

    }

    override fun getStatusBarColor(): Int {
        return ContextCompat.getColor(this, R.color.color_white)
    }

    /**
     * Non-landlords can select free days and days that are an order's checkout but not also its
     * check-in; these go into the shield/remark selection. Any other order day opens
     * OrderDetailActivity. For landlords, free days do nothing.
     */
    override fun onNewStateDayClick(dayModel: OrderStateDayModel) {
        if (dayModel.orderInfo == null) {  //非订单
            if (!isLandlord && dayModel.calendar != null) {
                //如果是日历的状态就做相应数据的处理在分组
                toggleDaySelection(dayModel)
                // The shield switch is recomputed on every toggle, before the sheet opens, so it
                // reflects the latest shielded and unshielded mix.
                updateShieldSwitch()
                if (!shieldSheetVisible) {
                    //没有弹起的情况下要点日历的其他非订单数据是可以弹起遮罩框
                    shieldSheetVisible = true
                    showShieldSheet()
                } else if (selectedDate.isEmpty()) {
                    hideShieldSheet()
                }
            }
            //不是房东身份且是日历日期 展示多选遮罩
        } else if (dayModel.isSelectedEndDay && !dayModel.isSelectedStartDay && !isLandlord) {   //如果是订单的结束时间并且不是开始时间就不弹出跳到订单页面
            // A checkout-only day uses the same selection path as a free day.
            if (dayModel.calendar != null) {
                //如果是日历的状态就做相应数据的处理在分组
                toggleDaySelection(dayModel)
                updateShieldSwitch()
                if (!shieldSheetVisible) {
                    //没有弹起的情况下要点日历的其他非订单数据是可以弹起遮罩框
                    shieldSheetVisible = true
                    showShieldSheet()
                } else if (selectedDate.isEmpty()) {
                    //弹起的情况要点日期数据的时候 就要关闭遮罩
                    hideShieldSheet()
                }
            }

        } else {
            if (dayModel.orderInfo != null) {
                // Falls back to an empty id if the order has no id.
                OrderDetailActivity.launcher.start(this, dayModel.orderInfo?.id ?: "")
            }
        }
    }

    /**
     * Toggles the day, opens the price sheet if it is closed, and closes it when the last day is
     * deselected. A day toggled off while the sheet is open keeps the sheet visible as long as
     * other days remain.
     */
    override fun onNewPriceDayClick(dayMondel: PriceCalendarDayMondel) {
        togglePriceDay(dayMondel)
        if (!priceSheetVisible) {
            showPriceSheet()
        } else if (selectedPriceDate.isEmpty()) {
            hidePriceSheet()
        }
    }

    override fun onAddOrderClick() {
        // Copied to a local val so the null check smart-casts before it is passed on.
        val list = platforms
        if (list.isNullOrEmpty()) {
            showToast("没有获取到平台日历,不能添加订单")
        } else {
            val roomName = intent.getStringExtra("room_name")
            //选择添加订单
             EditOrderActivity.launchForAdd(this, roomName, roomId.toString(), list,managementType)
        }
    }

    /**
     * 把订单从入住到离店的每一天记录到订单缓存中
     */
    private fun fillDateRange(start: String, end: String, info: OrderInfo): ArrayList<String> {
        // Walks from start to the day before end with the loop, then handles end separately, so
        // every date from check-in through checkout gets an entry. Example: order A (days 1–3) is
        // processed, then B (days 3–5). Day 3 already holds A, and day 3 is B's check-in, so A
        // moves to preOrderInfoMap and a copy of B flagged checkinAndout replaces it. Dates are
        // formatted as yyyy-MM-dd, so the check-in comparison only matches when checkin_date uses
        // that same text form.
        val list = ArrayList<String>()
        val format = SimpleDateFormat("yyyy-MM-dd")
        val startDate = format.parse(start)
        val endDate = format.parse(end)
        val calendar = Calendar.getInstance()
        calendar.time = startDate
        //处理开始结束
        while (endDate.after(calendar.time)) {
            // Each day stores its own copy of the order, so setting checkinAndout on one day
            // leaves the other days untouched.
            val formatDate = format.format(calendar.time)
            list.add(formatDate)
            val copyInfo = info.copy()
            if (orderInfoMap.containsKey(formatDate)) {
                preOrderInfoMap[formatDate] = orderInfoMap[formatDate]!!
                if (formatDate == copyInfo.checkin_date) { //入住
                    copyInfo.checkinAndout = true
                    orderInfoMap[formatDate] = copyInfo
                } else {
                    // The day is in this order's stay but not its check-in, so the existing order
                    // keeps its place and is only flagged as shared.
                    orderInfoMap[formatDate]?.checkinAndout = true
                }
            } else {
                orderInfoMap[formatDate] = copyInfo
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }
        //结束日期的另外处理
        calendar.time = endDate
        // Handles the checkout date. When it clashes with an existing entry that is not this
        // order's check-in, the existing entry's flag becomes whether this date differs from
        // checkout_date.
        val formatDate = format.format(calendar.time)
        list.add(formatDate)
        val curInfo = info.copy()
        if (orderInfoMap.containsKey(formatDate)) {
            preOrderInfoMap[formatDate] = orderInfoMap[formatDate]!!
            if (formatDate == curInfo.checkin_date) { //入住
                curInfo.checkinAndout = true
                orderInfoMap[formatDate] = curInfo
            } else {
                orderInfoMap[formatDate]?.checkinAndout = formatDate != curInfo.checkout_date
            }
        } else {
            orderInfoMap[formatDate] = curInfo
        }
        dateList.addAll(list)
        val startCalendar = Calendar.getInstance()
        startCalendar.time = startDate
        return list
    }

    /**
     * Must run before rebuilding, otherwise orders from the previous load would stay on their
     * days.
     */
    private fun clearOrderCache() {
        orderInfoMap.clear()
        dateList.clear()
        preOrderInfoMap.clear()
    }

    private fun showShieldSheet() {
        // Each opening starts with the rate switch on, whatever was chosen last time.
        st_rate.isChecked = true
        // Any running sheet animation is cancelled before the new one starts, so repeated taps do
        // not stack animations.
        layout_bottom_shield.clearAnimation()
        layout_bottom_shield.startAnimation(AnimationUtils.loadAnimation(this@RoomAllOrderActivity,
                R.anim.dial_sheet_in))
        layout_bottom_shield.visibility = View.VISIBLE
    }

    /**
     * Besides hiding the sheet, this resets every shield/remark flag, field and list. It is the
     * single point that returns shield mode to an empty selection.
     */
    private fun hideShieldSheet() {
        layout_bottom_shield.clearAnimation()
        layout_bottom_shield.startAnimation(AnimationUtils.loadAnimation(this@RoomAllOrderActivity,
                R.anim.dial_sheet_out))
        layout_bottom_shield.visibility = View.GONE
        shieldSheetVisible = false
        shieldChanged = false
        rateChanged = false
        et_order_remark.setText("")
        tv_select_day.text = ""
        tv_remark_count.text = "备注(0/50)"
        selectedDate.clear()
        nonShieldDates.clear()
        shieldedDates.clear()
        remarkList.clear()
    }

    /**
     * 根据房源修改价格
     */
    private fun showPriceSheet() {
        // Only the flag and the view are changed; selectedPriceDate is filled by togglePriceDay.
        priceSheetVisible = true
        layout_bottom_price.clearAnimation()
        layout_bottom_price.startAnimation(AnimationUtils.loadAnimation(this@RoomAllOrderActivity,
                R.anim.dial_sheet_in))
        layout_bottom_price.visibility = View.VISIBLE
    }

    private fun hidePriceSheet() {
        // Clears this screen's price selection only; callers that also need the calendar
        // highlights removed call clearPriceSelection too.
        selectedPriceDate.clear()
        selectedPriceList.clear()
        priceSheetVisible = false
        layout_bottom_price.clearAnimation()
        layout_bottom_price.startAnimation(AnimationUtils.loadAnimation(this@RoomAllOrderActivity,
                R.anim.dial_sheet_out))
        layout_bottom_price.visibility = View.GONE
    }

    private fun showChannelSheet() {
        channelSheetVisible = true
        layout_switch_channel.clearAnimation()
        layout_switch_channel.startAnimation(AnimationUtils.loadAnimation(this@RoomAllOrderActivity,
                R.anim.dial_sheet_in))
        layout_switch_channel.visibility = View.VISIBLE
    }

    private fun hideChannelSheet() {
        channelSheetVisible = false
        layout_switch_channel.clearAnimation()
        layout_switch_channel.startAnimation(AnimationUtils.loadAnimation(this@RoomAllOrderActivity,
                R.anim.dial_sheet_out))
        layout_switch_channel.visibility = View.GONE
    }

    private fun showAirbnbPriceSheet() {
        airbnbSheetVisible = true
        layout_airbnb_bottom_price.clearAnimation()
        layout_airbnb_bottom_price.startAnimation(AnimationUtils.loadAnimation(this@RoomAllOrderActivity,
                R.anim.dial_sheet_in))
        layout_airbnb_bottom_price.visibility = View.VISIBLE
    }

    private fun hideAirbnbPriceSheet() {
        // Also turns setModifyAirbnb off, so closing the sheet mid-request leaves the view out of
        // modify mode.
        airbnbSelectedPriceDate.clear()
        airbnbPriceList.clear()
        airbnbSheetVisible = false
        ocv_order_calendar.setModifyAirbnb(false)
        layout_airbnb_bottom_price.clearAnimation()
        layout_airbnb_bottom_price.startAnimation(AnimationUtils.loadAnimation(this@RoomAllOrderActivity,
                R.anim.dial_sheet_out))
        layout_airbnb_bottom_price.visibility = View.GONE
    }

    private fun showTujiaPriceSheet() {
        tujiaSheetVisible = true
        layout_tujia_bottom_price.clearAnimation()
        layout_tujia_bottom_price.startAnimation(AnimationUtils.loadAnimation(this@RoomAllOrderActivity,
                R.anim.dial_sheet_in))
        layout_tujia_bottom_price.visibility = View.VISIBLE
    }

    private fun hideTujiaPriceSheet() {
        // Mirrors hideAirbnbPriceSheet for the tujia lists and the tujia modify flag.
        tujiaSelectedPriceDate.clear()
        tujiaPriceList.clear()
        tujiaSheetVisible = false
        ocv_order_calendar.setModifyTujia(false)
        layout_tujia_bottom_price.clearAnimation()
        layout_tujia_bottom_price.startAnimation(AnimationUtils.loadAnimation(this@RoomAllOrderActivity,
                R.anim.dial_sheet_out))
        layout_tujia_bottom_price.visibility = View.GONE
    }

    /**
     * 根据日历状态点击的日期选中取消
     */
    private fun toggleDaySelection(model: OrderStateDayModel) {
        // Days without a calendar are ignored. A tap adds the day if absent or removes it if
        // present, keeping remarkList and the two shield lists in step.
        val calendar = model.calendar ?: return
        if (selectedDate.contains(calendar)) {
            selectedDate.remove(calendar)
            updateRemarkText(false, model.remark)
        } else {  //选中日期 并添加备注
            selectedDate.add(calendar)
            updateRemarkText(true, model.remark)
        }
        // Partitions by the day's isShield value at tap time; the same day toggled twice leaves
        // both lists as they started.
        if (model.isShield) {
            if (!shieldedDates.contains(calendar)) {
                shieldedDates.add(calendar)
            } else {
                shieldedDates.remove(calendar)
            }
        } else {
            if (!nonShieldDates.contains(calendar)) {
                nonShieldDates.add(calendar)
            } else {
                nonShieldDates.remove(calendar)
            }
        }
        // selectedDate is sorted by time so index 0 and the last index are the earliest and latest
        // days.
        if (selectedDate.size > 1) {
            if (selectedDate.size > 1) {
                selectedDate.sortBy { it.time }
            }
            val start = selectedDate[0]
            val end = selectedDate[selectedDate.size - 1]
            val day = getDaysBetweenCalendars(start, end)
            // The days count as contiguous when their count exceeds the gap between the ends by
            // one. For example, three days with a gap of 2 show "MM月dd日-MM月dd日"; three days with a
            // gap of 5 show "共3天".
            if (selectedDate.size - day == 1) {  //说明只有日期而且是选中的没有间隔
                val selectDate = StringBuffer()
                selectDate.append(noYearFormat.format(start.time))
                        .append("-")
                        .append(noYearFormat.format(end.time))
                tv_select_day.text = selectDate.toString()
            } else {
                tv_select_day.text = "共${selectedDate.size}天"
            }
        } else if (selectedDate.size == 1) {
            // A single day shows without the year when it falls in the current year, otherwise
            // with the full yyyy年MM月dd日 form.
            val currentYear = getCurrentYear()
            val selectedYear = yearFormat.format(selectedDate[0].time)
            if (currentYear == selectedYear) {
                tv_select_day.text = noYearFormat.format(selectedDate[0].time)
            } else {
                tv_select_day.text = format.format(selectedDate[0].time)
            }
        }
    }

    /**
     * 添加多选监听
     */
    private fun togglePriceDay(mondel: PriceCalendarDayMondel) {
        // Clearing focus first triggers the focus listener, which widens the price filters to 15
        // so the ¥ preview below is not cut to 6 characters.
        val calendar = mondel.calendar
        if (calendar != null) {
            et_price.clearFocus()
            if (selectedPriceDate.contains(calendar)) {
                selectedPriceDate.remove(calendar)
                // Removes the first equal price, not necessarily the one added with this day; only
                // the min/max preview depends on it.
                selectedPriceList.remove(mondel.housePrice)
            } else {
                selectedPriceDate.add(calendar)
                selectedPriceList.add(mondel.housePrice)
            }
            when {
                selectedPriceDate.size > 1 -> {
                    tv_price_select_day.text = "共${selectedPriceDate.size}天"
                }
                selectedPriceDate.size == 1 -> {
                    tv_price_select_day.text = format.format(selectedPriceDate[0].time)
                }
            }
            when {
                // After sorting, equal ends show one price, such as "¥300"; different ends show a
                // range, such as "¥200-¥300".
                selectedPriceList.size > 1 -> {
                    selectedPriceList.sort()
                    val startPrice = selectedPriceList[0]
                    val endPrice = selectedPriceList[selectedPriceList.size - 1]
                    if (startPrice == endPrice) {
                        et_price.setText("¥$startPrice")
                    } else {
                        et_price.setText("¥$startPrice-¥$endPrice")
                    }
                }
                selectedPriceList.size == 1 -> {
                    et_price.setText("¥${selectedPriceList[0]}")
                }
            }
        }
    }

    /**
     * The switch ends up unchecked only when every selected day is shielded; any unshielded day,
     * or no shielded day, checks it. shieldChanged is reset so only a tap after this update counts
     * as a user change.
     */
    private fun updateShieldSwitch() {
        shieldChanged = false
        if (shieldedDates.isNotEmpty() || nonShieldDates.isNotEmpty()) {
            st_shield.isChecked = shieldedDates.isEmpty() || nonShieldDates.isNotEmpty()
        }
    }

    /**
     * When every remark in the selection is the same, the field shows it; when they differ or the
     * list is empty, the field is blank. Removal drops the first equal remark, which is enough
     * because only equality across the list matters.
     */
    private fun updateRemarkText(isAdd: Boolean, remark: String) {
        if (isAdd) {
            remarkList.add(remark)
            if (remarkList.all {
                        it == remark
                    }) {
                et_order_remark.setText(remark)
            } else {
                et_order_remark.setText("")
            }
        } else {
            remarkList.remove(remark)
            if (remarkList.isNotEmpty()) {
                val firstRemark = remarkList[0]
                if (remarkList.all { it == firstRemark }) {
                    et_order_remark.setText(firstRemark)
                } else {
                    et_order_remark.setText("")
                }
            } else {
                et_order_remark.setText("")
            }
        }
    }


    /**
     * Decides separately whether the remark and the shield state changed, picks one of three API
     * calls from that, and on status 0 mirrors the same choice into the calendar before closing
     * the sheet. The loading popup is dismissed in both callbacks; a non-success HTTP reply
     * dismisses it without a toast and leaves the sheet open.
     */
    private fun submitOrderChanges() {
        loadingPop.show()
        var remarkChanged = false
        var shieldStateChanged = false
        val remark = et_order_remark.text.toString().trim()
        // True when the edited text equals every original remark; an empty remarkList also counts
        // as true.
        val isNoChangeRemark = remarkList.all { it == remark }
        //判断备注是否更改 业务逻辑 存在未选中的情况
        if (remarkList.isNotEmpty() && remarkList.all {
                    it == remarkList[0]
                }) {
            if (!isNoChangeRemark) {
                remarkChanged = true
            }
        } else if (remark.isNotEmpty()) {
            remarkChanged = true //备注改变
        }

        //判断遮罩是否改变 业务判断 如果存在一种为多的情况遮罩需要全部改变
        if (nonShieldDates.isNotEmpty() && shieldedDates.isEmpty()) {  //如果未遮罩的日期选中 && 遮罩的日期没有选中
            if (st_shield.isChecked) {
                shieldStateChanged = false
            } else {
                shieldStateChanged = true
            }
        } else if (nonShieldDates.isEmpty() && shieldedDates.isNotEmpty()) { //如果未遮罩的日期没有选中 && 选中的日期存在 遮罩
            if (st_shield.isChecked) {
                shieldStateChanged = true
            } else {
                shieldStateChanged = false
            }
        } else if (nonShieldDates.isNotEmpty() && shieldedDates.isNotEmpty()) { //都有选中的情况需要看shieldChanged
            if (shieldChanged) {
                shieldStateChanged = true
            }
        }
        //遮罩 备注确认
        val jsonArray = JsonArray()
        // The same date texts go to the server as a JSON array and to the calendar view as a list
        // after success.
        val selectedDateStrList = ArrayList<String>()
        selectedDate.forEach {
            jsonArray.add(formatDate(it))  //选择的遮罩发送到服务器
            selectedDateStrList.add(formatDate(it))
        }
        // The rate is sent as false while dates stay open, because the rate row is hidden then.
        val rate = if (st_shield.isChecked) false else st_rate.isChecked
        // When neither value changed, the combined call still sends both the remark and the shield
        // value.
        val call = when {
            remarkChanged && shieldStateChanged -> {
                api.setShieldDatesWithRemark(roomId.toString(), jsonArray.toString(),
                        !st_shield.isChecked, remark, rate)
            }
            remarkChanged -> //备注修改了
                api.setShieldDates(roomId.toString(), jsonArray.toString(), remark,rate)
            shieldStateChanged -> {
                api.setShieldDatesWithoutRemark(roomId.toString(), jsonArray.toString(),
                        !st_shield.isChecked,  rate)
            }
            else -> {
                api.setShieldDatesWithRemark(roomId.toString(), jsonArray.toString(),
                        !st_shield.isChecked, remark, rate)
            }
        }
        call.enqueue(object : Callback<HttpBaseModel<Any>> {
            override fun onResponse(call: Call<HttpBaseModel<Any>>?, response: Response<HttpBaseModel<Any>>?) {
                loadingPop.dismiss()
                if (response != null && response.isSuccessful) {
                    response.takeIf { it.isSuccessful }?.body()?.apply {
                        if (status == 0) {
                            if (remarkChanged && shieldStateChanged) { //备注和遮罩都修改
                                ocv_order_calendar.updateOrderShieldAndRemark(selectedDateStrList, !st_shield.isChecked, remark, rate)
                            } else if (remarkChanged) {  //只修改了备注
                                ocv_order_calendar.updateOrderRemark(selectedDateStrList, remark,rate)
                            } else if (shieldStateChanged) {  //只修改了遮罩状态
                                ocv_order_calendar.updateOrderShield(selectedDateStrList, !st_shield.isChecked, rate)
                            } else {
                                ocv_order_calendar.updateOrderShieldAndRemark(selectedDateStrList, !st_shield.isChecked, remark, rate)
                            }
                            hideShieldSheet()
                            postUpdateRoomRate()
                        }
                    }
                }
            }

            override fun onFailure(call: Call<HttpBaseModel<Any>>?, t: Throwable?) {
                loadingPop.dismiss()
                showToast("请检查网络是否正确")
            }
        })
    }


    /**
     * Posts only when RxBus has observers; the event carries this room's id as text.
     */
    private fun postUpdateRoomRate() {
        if (RxBus.instance.hasObservers()) {
            RxBus.instance.post(UpdateRoomRate(roomId.toString()))
        }
    }

    /**
     * Event type sent over RxBus after a successful shield or remark submit.
     */
    inner class UpdateRoomRate(val roomId: String)
    /**
     * Clears the shield lists and map, then unregisters the order update subscription so it no
     * longer reloads this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        selectedDate.clear()
        shieldedDates.clear()
        nonShieldDates.clear()
        shieldMap.clear()
        RxBus.instance.unRegist(deleteOrderEvent)
    }

    /**
     * 自定义的过滤器
     */
    private inner class RemarkFilter(private val maxLength: Int) : InputFilter {
        /**
         * Counts what the edit can keep: maxLength minus the characters that stay outside the
         * replaced span. Example: max 50, 48 characters present, pasting 5 gives keep 2, so only
         * the first 2 are inserted. null accepts the input unchanged and "" rejects it. If the cut
         * would end on a high surrogate, one character fewer is kept so a surrogate pair is never
         * split.
         */
        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
            val keep = maxLength - (dest?.length!! - (dend - dstart))
            return when {
                keep <= 0 -> ""
                keep >= end - start -> null
                else -> {
                    var i = start + keep
                    //处理emoji等代理对占两个字符的情况
                    if (source != null && Character.isHighSurrogate(source[i - 1])) {
                        i--
                        if (i == start) {
                            return ""
                        }
                    }
                    source?.subSequence(start, i)
                }
            }
        }
    }

    /**
     * Called when the calendar switches mode. Entering sell mode closes the price sheets and their
     * calendar highlights, and any other mode closes the shield sheet. The channel chooser also
     * closes and the first channel label is highlighted again.
     */
    override fun onSwitchStatus(isSell: Boolean) {
        tv_channel_cityhome.setTextColor(ContextCompat.getColor(this, R.color.color_ea5b55))
        tv_channel_airbnb.setTextColor(ContextCompat.getColor(this, R.color.color_22222b))
        if (channelSheetVisible) {
            hideChannelSheet()
        }
        if (isSell) {
            if (priceSheetVisible) {
                hidePriceSheet()
                ocv_order_calendar.clearPriceSelection()  //退出的时候取消已经选中的日期
            }
            if (airbnbSheetVisible) {
                ocv_order_calendar.clearAirbnbSelection()
                hideAirbnbPriceSheet()
            }
            if (tujiaSheetVisible) {
                ocv_order_calendar.clearTujiaSelection()
                hideTujiaPriceSheet()
            }
        } else {
            if (shieldSheetVisible) {
                hideShieldSheet()
                ocv_order_calendar.clearOrderSelection()   //退出的时候取消已经选中的日期
            }
        }
    }
    /**
     * Applies the same limit to all three price fields at once, whichever of them changed focus.
     */
    private fun applyPriceFilters(maxLength: Int) {
        et_price.filters = arrayOf<InputFilter>(PriceFilter(maxLength))
        et_airbnb_price.filters = arrayOf<InputFilter>(PriceFilter(maxLength))
        et_tujia_price.filters = arrayOf<InputFilter>(PriceFilter(maxLength))
    }
    private fun showKeyboard(v: View) {
        val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // 接受软键盘输入的编辑文本或其它视图
        imm.showSoftInput(v, 0)
    }
    /**
     * Same length rule as RemarkFilter, with two toasts: one when a single typed character is not
     * a digit (the character is still let through) and one when no room is left.
     */
    private inner class PriceFilter(private val maxLength: Int) : InputFilter {
        private val intList = arrayListOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9")

        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
            val text = source?.toString()?: ""
            if (text.length == 1 && !intList.contains(text)) {
                showToast("请输入整数")
            }
            val keep = maxLength - (dest?.length!! - (dend - dstart))
            return when {
                keep <= 0 -> {
                    showToast("只允许输入6位")
                    ""
                }
                keep >= end - start -> null
                else -> {
                    var i = start + keep
                    //处理emoji等代理对占两个字符的情况
                    if (source != null && Character.isHighSurrogate(source[i - 1])) {
                        i--
                        if (i == start) {
                            return ""
                        }
                    }
                    source?.subSequence(start, i)
                }
            }
        }
    }

    /**
     * Builds the request range from firstYear and firstMonth: twelve steps back gives the first
     * day of that month, and twelve steps forward gives the month index handed to
     * formatLastDayOfMonth. Example: month index 0 steps back to month 0 of the previous year,
     * giving "Y-1-1". initMonthModels recomputes both strings when the reply is processed.
     */
    private fun loadOrderState(roomId: Long) {
        var year: Int = firstYear
        var month: Int = firstMonth
        for (i in 1..12) {    //往前推12个月
            if (month == 0) {
                month = 11
                year -= 1
            } else {
                month -= 1
            }
        }
        firstSelectDate = "$year-${month + 1}-1"
        var endYear = firstYear
        var endMonth = firstMonth
        for (k in 1..12) {    //往后推12个月
            if (endMonth == 11) {
                endYear += 1
                endMonth = 0
            } else {
                endMonth += 1
            }
        }
        lastSelectDate = formatLastDayOfMonth(this, endYear, endMonth).toString()
        api.getOrderStates(firstSelectDate, lastSelectDate, roomId).enqueue(object : Callback<HttpBaseModel<OrderStateInfo>> {
            override fun onResponse(call: Call<HttpBaseModel<OrderStateInfo>>?, response: Response<HttpBaseModel<OrderStateInfo>>?) {
                if (response != null) {
                    // Only the first room in room_list is used; an empty or missing list shows the
                    // empty state instead.
                    val room_list = response.body()?.data?.room_list
                    if (room_list != null && room_list.size > 0) {
                        val data = room_list[0]
                        val order_list = data.order_list
                        managementType = data.managementType
                        /**
                         * 设置日期遮罩
                         */
                        shieldMap.clear()
                        // shieldMap is refilled before buildMonthModels because every month model
                        // is built with this same map.
                        data.shieldList.forEach {
                            shieldMap.put(it.shieldDate, it)
                        }
                        platforms = data.platforms
                        // Clean dates are appended without clearing first.
                        data.cleanDateList?.forEach {
                            cleanDateList.add(it.cleanDate)
                        }
                        clearOrderCache() //清空缓存的订单数据
                        ocv_order_calendar.updateRoomHeader(room_list[0].roomCover,
                                room_list[0].roomTitle, room_list[0].basePrice) //设置房间头部信息
                        ocv_order_calendar.setRoomStatus(room_list[0].roomStatus)
                        // Must be cleared before buildMonthModels, because initMonthModels inserts
                        // and appends to it.
                        orderMonthList.clear() //用于删除之前的单元格
                        ocv_order_calendar.addNewModel(buildMonthModels(order_list))
                        sl_house_order.showContent()
                    } else {
                        sl_house_order.setEmptyText("暂时没有订单数据")
                        sl_house_order.showEmpty()
                    }
                }
            }

            // Network failure switches sl_house_order to its error state; a reply with a null body
            // counts as empty.
            override fun onFailure(call: Call<HttpBaseModel<OrderStateInfo>>?, t: Throwable?) {
                sl_house_order.showError()
            }

        })

    }

    /**
     * Produces 24 months in ascending order. The back loop steps month down first and inserts at
     * index 0, giving the twelve months before firstMonth. The forward loop adds firstMonth and
     * then the next eleven. Example: firstMonth 10 of year Y gives month 10 of Y-1 through month 9
     * of Y+1. lastSelectDate is set from the last model.
     */
    private fun initMonthModels() {
        var year: Int = firstYear
        var month: Int = firstMonth
        for (i in 1..12) {    //往前推12个月
            if (month == 0) {
                month = 11
                year -= 1
                orderMonthList.add(0, OrderStateMonthModel(year, month, shieldMap))
            } else {
                month -= 1
                orderMonthList.add(0, OrderStateMonthModel(year, month, shieldMap))
            }
        }
        firstSelectDate = "${orderMonthList[0].year}-${orderMonthList[0].month + 1}-1"
        var endYear: Int = firstYear
        var endMonth: Int = firstMonth
        for (k in 1..12) {    //往后推12个月
            if (endMonth == 11) {
                orderMonthList.add(OrderStateMonthModel(endYear, endMonth, shieldMap))
                endYear += 1
                endMonth = 0
            } else {
                orderMonthList.add(OrderStateMonthModel(endYear, endMonth, shieldMap))
                endMonth += 1
            }
            if (k == 12) {
                val lastItem = orderMonthList[orderMonthList.size - 1]
                lastSelectDate = formatLastDayOfMonth(this, lastItem.year, lastItem.month).toString()
            }

        }
    }

    /**
     * 获取订单信息
     * 将订单数据按月，按天 进行封装显示
     */
    private fun buildMonthModels(order_list: ArrayList<OrderInfo>): ArrayList<OrderStateMonthModel> {
        // Order matters: the month models must exist and the order maps must be filled before
        // markDayStates can copy orders onto the days.
        initMonthModels()
        order_list.forEach { order ->
            val checkinDate = order.checkin_date
            val checkoutDate = order.checkout_date
            fillDateRange(checkinDate, checkoutDate, order)
        }
        markDayStates(orderMonthList)
        return orderMonthList
    }

    /**
     * For every day model it sets the third-party flag, attaches the order and any earlier
     * overlapping order by yyyy-MM-dd key, and lets checkDayModel derive its start and end flags.
     * It then pushes checkout facts onto the day before, including across a month boundary. Every
     * OrderStateDayModel in days must have a calendar; other item types are skipped.
     */
    private fun markDayStates(monthModels: ArrayList<OrderStateMonthModel>) {   //拿到这些数据去相对应的日期
        val ispart = intent.getBooleanExtra("thirdparty", false)
        val simpleFormat = SimpleDateFormat("yyyy-MM-dd")
        monthModels.forEachIndexed { index, orderStateMonthModel ->
            orderStateMonthModel.hasSelectedStartAndEnd = true
            orderStateMonthModel.days?.forEachIndexed { daysIndex, day ->
                if (day is OrderStateDayModel) {
                    day.isThirdPart = ispart
                    val calendar = day.calendar
                    val timeFormat = simpleFormat.format(calendar!!.time)
                    if (orderInfoMap.containsKey(timeFormat)) {
                        if (preOrderInfoMap.containsKey(timeFormat)) {
                            day.preOrderInfo = preOrderInfoMap[timeFormat]
                        }
                        day.orderInfo = orderInfoMap[timeFormat]
                        day.checkDayModel()
                    }
                    // A checkout day not listed in cleanDateList is marked not clean; listed days
                    // keep their existing isClean value.
                    if (day.isSelectedEndDay || (day.isSelectedEndDay && day.isSelectedStartDay)){
                        if(!cleanDateList.contains(day.timeFormat)){
                            day.isClean  = false
                        }
                    }
                    //需要特殊处理如果结束是最后一天 states是下个来的  上个月的最后一个需要特殊处理
                    if (daysIndex > 0) {
                        // The previous day records whether the next day is a checkout, and copies
                        // the checkout day's clean state.
                        val previousDay = orderStateMonthModel.days?.get(daysIndex - 1)
                        if (previousDay is OrderStateDayModel) {
                            previousDay.nextDayIsSelectedEndDay = day.isSelectedEndDay
                            if (day.isSelectedEndDay || (day.isSelectedEndDay && day.isSelectedStartDay)){
                                previousDay.isClean = day.isClean
                            }
                        }
                    } else if (daysIndex == 0 && index > 0) {  //每月的第一天 也要检查上一个月的最后一天
                        // The first day of a month has no previous day in its own list, so the
                        // last item of the previous month's days gets the clean state instead.
                        val lastMonthSize = monthModels[index - 1].days!!.size
                        val lastDay = monthModels[index - 1].days?.get(lastMonthSize - 1)
                        if (lastDay is OrderStateDayModel) {
                            //如果是最后一天
                            if (day.isSelectedEndDay || (day.isSelectedEndDay && day.isSelectedStartDay)){
                                lastDay.isClean = day.isClean
                            }
                        }
                    }
                }
            }
        }
    }


    companion object {
        /**
         * Opens the calendar around today, since first_time is not passed.
         */
        fun start(context: Context, roomId: Long, name: String, thirdparty: Boolean) {
            val intent = Intent(context, RoomAllOrderActivity::class.java)
            intent.putExtra("room_id", roomId)
            intent.putExtra("room_name", name)
            intent.putExtra("thirdparty", thirdparty)
            context.startActivity(intent)
        }

        /**
         * Passes first_time, which init parses into the year and month the window centres on.
         */
        fun startWithRange(context: Context, roomId: Long, name: String, firstTime: String
                           , lastTime: String,thirdparty: Boolean) {
            val intent = Intent(context, RoomAllOrderActivity::class.java)
            intent.putExtra("room_id", roomId)
            intent.putExtra("room_name", name)
            intent.putExtra("first_time", firstTime)
            intent.putExtra("last_time", lastTime)
            intent.putExtra("thirdparty", thirdparty)
            context.startActivity(intent)
        }

    }

    /**
     * Ignores days without a calendar. The view is told about the tap first, then the day and its
     * price are added only if not yet selected, so this path never deselects. After each add the
     * dates are sorted and the label and ¥ preview are rebuilt as in togglePriceDay.
     */
    fun selectAirbnbPriceDay(day: PriceCalendarDayMondel) {
        val dayTime = day.calendar
        if (dayTime != null) {
            et_airbnb_price.clearFocus()
            ocv_order_calendar.updateAirbnbSelected(day)
            if (!airbnbSelectedPriceDate.contains(dayTime)) {  //选择日期没有包含则
                airbnbSelectedPriceDate.add(dayTime)
                airbnbPriceList.add(day.housePrice)
                when {
                    airbnbSelectedPriceDate.size > 1 -> {
                        airbnbSelectedPriceDate.sortBy { it.time }
                        tv_airbnb_price_select_day.text = "共${airbnbSelectedPriceDate.size}天"
                    }
                    airbnbSelectedPriceDate.size == 1 -> {
                        tv_airbnb_price_select_day.text = format.format(airbnbSelectedPriceDate[0].time)
                    }
                }
                when {
                    airbnbPriceList.size > 1 -> {
                        airbnbPriceList.sort()
                        val startPrice = airbnbPriceList[0]
                        val endPrice = airbnbPriceList[airbnbPriceList.size - 1]
                        if (startPrice == endPrice) {
                            et_airbnb_price.setText("¥$startPrice")
                        } else {
                            et_airbnb_price.setText("¥$startPrice-¥$endPrice")
                        }
                    }
                    airbnbPriceList.size == 1 -> {
                        et_airbnb_price.setText("¥${airbnbPriceList[0]}")
                    }
                }
            }
        }
    }

    /**
     * Keeps the airbnb selection one unbroken range. The first tap is accepted, and later taps are
     * accepted only one day away from the earliest or latest selected day. Example: with days
     * 10–12 selected, 13 is added and 15 is ignored. A tap on an already selected day does
     * nothing, and the sheet opens even when a tap is ignored.
     */
    override fun onAirbnbPriceClick(dayMondel: PriceCalendarDayMondel) {
        if (!airbnbSelectedPriceDate.contains(dayMondel.calendar)) {
            if (airbnbSelectedPriceDate.isNotEmpty()) {
                if (airbnbSelectedPriceDate.size > 1) {
                    val firstCalendar = airbnbSelectedPriceDate[0]
                    val endCalendar = airbnbSelectedPriceDate[airbnbSelectedPriceDate.size - 1]
                    val firstDay = abs(getDaysBetweenCalendars(dayMondel.calendar, firstCalendar))
                    val lastDay = abs(getDaysBetweenCalendars(dayMondel.calendar, endCalendar))
                    if (firstDay == 1 || lastDay == 1) {
                        selectAirbnbPriceDay(dayMondel)
                    }
                } else if (airbnbSelectedPriceDate.size == 1) {
                    val firstCalendar = airbnbSelectedPriceDate[0]
                    val firstDay = abs(getDaysBetweenCalendars(dayMondel.calendar, firstCalendar))
                    if (firstDay == 1) {
                        selectAirbnbPriceDay(dayMondel)
                    }
                }
            } else {
                selectAirbnbPriceDay(dayMondel)
            }
            if (!airbnbSheetVisible) {
                showAirbnbPriceSheet()
            }
        }
    }

    /**
     * Same as selectAirbnbPriceDay, but for the tujia lists, field and label.
     */
    fun selectTujiaPriceDay(day: PriceCalendarDayMondel) {
        val dayTime = day.calendar
        if (dayTime != null) {
            et_tujia_price.clearFocus()
            ocv_order_calendar.updateTujiaSelected(day)
            if (!tujiaSelectedPriceDate.contains(dayTime)) {  //选择日期没有包含则
                tujiaSelectedPriceDate.add(dayTime)
                tujiaPriceList.add(day.housePrice)
                when {
                    tujiaSelectedPriceDate.size > 1 -> {
                        tujiaSelectedPriceDate.sortBy { it.time }
                        tv_tujia_price_select_day.text = "共${tujiaSelectedPriceDate.size}天"
                    }
                    tujiaSelectedPriceDate.size == 1 -> {
                        tv_tujia_price_select_day.text = format.format(tujiaSelectedPriceDate[0].time)
                    }
                }
                when {
                    tujiaPriceList.size > 1 -> {
                        tujiaPriceList.sort()
                        val startPrice = tujiaPriceList[0]
                        val endPrice = tujiaPriceList[tujiaPriceList.size - 1]
                        if (startPrice == endPrice) {
                            et_tujia_price.setText("¥$startPrice")
                        } else {
                            et_tujia_price.setText("¥$startPrice-¥$endPrice")
                        }
                    }
                    tujiaPriceList.size == 1 -> {
                        et_tujia_price.setText("¥${tujiaPriceList[0]}")
                    }
                }
            }
        }
    }
    /**
     * Same adjacency rule as onAirbnbPriceClick, applied to the tujia selection.
     */
    override fun onTujiaPriceClick(dayMondel: PriceCalendarDayMondel) {
        if (!tujiaSelectedPriceDate.contains(dayMondel.calendar)) {
            if (tujiaSelectedPriceDate.isNotEmpty()) {
                if (tujiaSelectedPriceDate.size > 1) {
                    val firstCalendar = tujiaSelectedPriceDate[0]
                    val endCalendar = tujiaSelectedPriceDate[tujiaSelectedPriceDate.size - 1]
                    val firstDay = abs(getDaysBetweenCalendars(dayMondel.calendar, firstCalendar))
                    val lastDay = abs(getDaysBetweenCalendars(dayMondel.calendar, endCalendar))
                    if (firstDay == 1 || lastDay == 1) {
                        selectTujiaPriceDay(dayMondel)
                    }
                } else if (tujiaSelectedPriceDate.size == 1) {
                    val firstCalendar = tujiaSelectedPriceDate[0]
                    val firstDay = abs(getDaysBetweenCalendars(dayMondel.calendar, firstCalendar))
                    if (firstDay == 1) {
                        selectTujiaPriceDay(dayMondel)
                    }
                }
            } else {
                selectTujiaPriceDay(dayMondel)
            }
            if (!tujiaSheetVisible) {
                showTujiaPriceSheet()
            }
        }
    }
    /**
     * Toggles the channel chooser; before opening it, any open price sheet is closed, though the
     * calendar's price highlights are left as they are.
     */
    override fun onOrderAction() {
        if (channelSheetVisible) {
            hideChannelSheet()
        } else {
            if (priceSheetVisible) {
                hidePriceSheet()
            }
            if (airbnbSheetVisible) {
                hideAirbnbPriceSheet()
            }
            if (tujiaSheetVisible) {
                hideTujiaPriceSheet()
            }
            showChannelSheet()
        }

    }
}
