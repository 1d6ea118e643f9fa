/*
 * Shows one room as a header card above three stacked RecyclerView calendars: day-by-day booking
 * state, in-house prices, and one list shared by two external price channels. A switch button
 * toggles between the state calendar and price mode, and price mode fetches twelve months of
 * prices through RoomApi with Retrofit. Each fetch marks every day's price and blocked flag by
 * matching date strings. The fields switched and currentPriceChannel together decide whether a
 * late answer is still shown and which channel a day tap or selection change applies to. The host
 * sets roomId, callbacks and listeners through setters, and pushes booking-state data with
 * addNewModel and the update methods.
 */
package com.qs.bnb.ui.custom

import android.animation.ObjectAnimator
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.qs.bnb.R
import com.qs.bnb.bean.DirectPrice
import com.qs.bnb.bean.DirectPriceData
import com.qs.bnb.bean.HousePriceData
import com.qs.bnb.bean.OrderStateDayModel
import com.qs.bnb.bean.OrderStateMonthModel
import com.qs.bnb.bean.PriceCalendarDayMondel
import com.qs.bnb.bean.PriceCalendarMonthModel
import com.qs.bnb.net.ApiService
import com.qs.bnb.net.FrescoManager
import com.qs.bnb.net.HttpBaseModel
import com.qs.bnb.net.api.RoomApi
import com.qs.bnb.ui.activity.BalanceActivity
import com.qs.bnb.ui.activity.HouseDetailActivity
import com.qs.bnb.ui.adapter.AirbnbPriceAdapter
import com.qs.bnb.ui.adapter.HouseOrderStateNewAdapter
import com.qs.bnb.ui.adapter.PriceCalendarNewAdapter
import com.qs.bnb.ui.callback.RoomOrderCall
import com.qs.bnb.util.Preference
import com.qs.bnb.util.dpToPx
import com.qs.bnb.util.formatLastDayOfMonth
import com.qs.bnb.util.getFirstDayOfCurrentMonth
import com.qs.bnb.util.getToday

import java.text.SimpleDateFormat
import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * FrameLayout that inflates item_order_state into itself; JvmOverloads produces the one-, two- and
 * three-argument constructors, so the view can be built from XML or from code.
 */
class OrderCalendarView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Twelve month models for the in-house price calendar; getNewPriceData rebuilds it and leaving
     * price mode empties it.
     */
    private val mPriceMonthModelList by lazy { ArrayList<PriceCalendarMonthModel>() }

    /**
     * Month models shared by channel 0 and channel 1: each of their fetches clears and rebuilds
     * it, so it holds only the prices of whichever channel fetched last.
     */
    private val mAirbnbPriceModeList by lazy { ArrayList<PriceCalendarMonthModel>() }

    /**
     * Booking-state months, replaced wholesale by addNewModel and edited in place by the update
     * methods.
     */
    private val mOrderModelList by lazy { ArrayList<OrderStateMonthModel>() }

    /**
     * Stored flag read through the Preference delegate under the given key, false when absent;
     * while false the report button stays hidden.
     */
    private var permissionReport by Preference("permission_report_key", false)

    private val api by lazy {
        ApiService.create(RoomApi::class.java)
    }

    /**
     * One LoadingPop shared by all three price fetches: shown when a request starts, dismissed on
     * every answer or failure, including answers that are then dropped.
     */
    private val loading by lazy {
        LoadingPop(this.context, true)
    }

    /**
     * True hides the report button and leaves the room row without the detail-screen click.
     */
    private var thirdPart = false

    private var dayNewPriceClickListener: OnNewPriceDayClickListener? = null

    private var dayNewStateDayClickListener: OnNewStateDayClickListener? = null

    private lateinit var priceNewAdapter: PriceCalendarNewAdapter

    /**
     * Handed unchanged to BalanceActivity when the report button is tapped; -1 until setRoomStatus
     * is called.
     */
    private var roomStatus = -1

    private lateinit var airbnbPriceAdapter: AirbnbPriceAdapter

    private lateinit var mOrderAdapter: HouseOrderStateNewAdapter

    /**
     * Today's date, taken once in initView; toDayYear and toDayMonth are copied from it then and
     * mark the first of the twelve months every price fetch builds.
     */
    private var toDay: Calendar? = null

    private var toDayYear: Int = 0

    private var toDayMonth: Int = 0

    private var callback: RoomOrderCall? = null

    /**
     * Tracks whether the room intro is translated down; starts true to match the expandRoomIntro
     * call in initView.
     */
    private var expanded = true

    /**
     * False while the booking-state calendar is shown, true in price mode; price answers are
     * applied only while it is true.
     */
    private var switched = false

    /**
     * While true, taps on channel-0 days are not forwarded to callback; modifyTujia does the same
     * for channel 1.
     */
    private var modifyAirbnb = false

    private var modifyTujia = false

    /**
     * Set by getAirbnbPrice (0), getTujiaPrice (1) and getNewPriceData (-1, the in-house prices)
     * before the request goes out. The click, clear and select helpers ignore calls meant for the
     * other channel, and an answer is shown only while its channel is still the current one.
     */
    private var currentPriceChannel = 0

    private var switchListener: OnSwitchPriceOrderListener? = null

    /**
     * Sent with every price request and passed to the activities launched from this view; -1 until
     * setRoomId is called.
     */
    private var roomId: Long = -1

    private lateinit var priceManager: LinearLayoutManager

    private var roomName: String = ""

    init {
        initView(attrs)
    }

    /**
     * Builds the view in order: inflate and attach the layout, capture today, set up the three
     * calendars, place the intro in its expanded position, then wire the buttons. The calendar
     * setup must come after addView, since each findViewById searches the inflated layout.
     */
    private fun initView(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BnbCalendarView)
        typedArray.getInt(0, 0)
        typedArray.getBoolean(1, true)
        typedArray.recycle()

        val rootView = LayoutInflater.from(context).inflate(R.layout.item_order_state, this, false)
        addView(rootView)
        toDay = getToday()
        toDayYear = toDay!!.get(Calendar.YEAR)
        toDayMonth = toDay!!.get(Calendar.MONTH)
        initPriceCalendar()
        initAirbnbCalendar()
        initOrderStateCalendar()
        expandRoomIntro()

        // The literal "4" and roomStatus are passed to BalanceActivity unchanged.
        findViewById<RoundBackGround>(R.id.tv_go_report).setOnClickListener {
            BalanceActivity.start(context, roomId, roomName, "4", roomStatus)
        }
        // Toggles the intro between its two animated positions and keeps expanded in step.
        findViewById<ImageView>(R.id.iv_expand_room_intro).setOnClickListener {
            if (expanded) {
                expanded = false
                collapseRoomIntro()
            } else {
                expanded = true
                expandRoomIntro()
            }
        }

        // Flips between booking-state mode and price mode. The listener is told the state before
        // the flip, so it receives true when the user is leaving price mode.
        findViewById<RoundBackGround>(R.id.tv_switch_order_price).setOnClickListener {
            switchListener?.onSwitchStatus(switched)
            if (switched) {
                // Leaving price mode: only the state calendar is shown, the channel row is hidden,
                // and both price lists are emptied so the next switch starts from a fresh fetch.
                findViewById<RoundBackGround>(R.id.tv_switch_order_price).textView.text = context.getString(R.string.channel_price)
                switched = false
                findViewById<RelativeLayout>(R.id.layout_price_channel).visibility = View.INVISIBLE
                // The report button comes back only where updateManageMentType allows it.
                findViewById<RoundBackGround>(R.id.tv_go_report).visibility = if (thirdPart || !permissionReport) View.INVISIBLE else View.VISIBLE
                findViewById<RecyclerView>(R.id.rv_price_calendar).visibility = View.INVISIBLE
                findViewById<RecyclerView>(R.id.rv_order_state_calendar).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.airbnb_price_calendar).visibility = View.INVISIBLE
                mPriceMonthModelList.clear()
                priceNewAdapter?.notifyDataSetChanged()
                mAirbnbPriceModeList.clear()
                airbnbPriceAdapter?.notifyDataSetChanged()
            } else {
                // Entering price mode: all three calendars stay hidden until getNewPriceData's
                // answer makes the in-house calendar visible; if the request fails, none is shown.
                findViewById<RoundBackGround>(R.id.tv_switch_order_price).textView.text = context.getString(R.string.all_room_state)
                switched = true
                findViewById<RelativeLayout>(R.id.layout_price_channel).visibility = View.VISIBLE
                findViewById<RoundBackGround>(R.id.tv_go_report).visibility = View.INVISIBLE
                findViewById<RecyclerView>(R.id.rv_price_calendar).visibility = View.INVISIBLE
                findViewById<RecyclerView>(R.id.airbnb_price_calendar).visibility = View.INVISIBLE
                findViewById<RecyclerView>(R.id.rv_order_state_calendar).visibility = View.INVISIBLE
                getNewPriceData()
            }
            // Runs in both branches, so the channel label is reset to the in-house price name on
            // every switch.
            findViewById<TextView>(R.id.tv_channel_name).text = "安栖价格"
        }

        // Tapping the channel row only notifies callback; this view changes no channel on its own.
        findViewById<RelativeLayout>(R.id.layout_price_channel).setOnClickListener {
            callback?.onOrderAction()
        }
    }

    /**
     * Vertical list of the in-house price months; day taps are passed on to
     * dayNewPriceClickListener when one is set.
     */
    private fun initPriceCalendar() {
        priceManager = LinearLayoutManager(context)
        priceManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv_price_calendar).layoutManager = priceManager
        // A zero change duration lets notifyDataSetChanged redraw changed days at once instead of
        // cross-fading them.
        findViewById<RecyclerView>(R.id.rv_price_calendar).itemAnimator.changeDuration = 0
        priceNewAdapter = PriceCalendarNewAdapter(context, mPriceMonthModelList)
        priceNewAdapter?.setDayClickListener(object : OnNewPriceDayClickListener {
            override fun onNewPriceDayClick(dayMondel: PriceCalendarDayMondel) {
                dayNewPriceClickListener?.onNewPriceDayClick(dayMondel)
            }
        })
        findViewById<RecyclerView>(R.id.rv_price_calendar).adapter = priceNewAdapter
    }

    /**
     * Calendar for the shared channel list; its day taps are routed by currentPriceChannel.
     */
    private fun initAirbnbCalendar() {
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.airbnb_price_calendar).layoutManager = manager
        findViewById<RecyclerView>(R.id.airbnb_price_calendar).itemAnimator.changeDuration = 0
        airbnbPriceAdapter = AirbnbPriceAdapter(context, mAirbnbPriceModeList)
        airbnbPriceAdapter?.dayClickListener = object : OnNewPriceDayClickListener {
            override fun onNewPriceDayClick(dayMondel: PriceCalendarDayMondel) {
                // Channel 0 goes to onAirbnbPriceClick and channel 1 to onTujiaPriceClick, each
                // muted by its modify flag; with channel -1 the tap is dropped.
                if (currentPriceChannel == 0) {
                    if (!modifyAirbnb) {
                        callback?.onAirbnbPriceClick(dayMondel)
                    }
                } else if (currentPriceChannel == 1) {
                    if (!modifyTujia) {
                        callback?.onTujiaPriceClick(dayMondel)
                    }
                }

            }
        }
        findViewById<RecyclerView>(R.id.airbnb_price_calendar).adapter = airbnbPriceAdapter
    }

    /**
     * Booking-state calendar; its day taps go to dayNewStateDayClickListener, and scrolling down
     * collapses the intro.
     */
    private fun initOrderStateCalendar() {
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv_order_state_calendar).layoutManager = manager
        findViewById<RecyclerView>(R.id.rv_order_state_calendar).itemAnimator.changeDuration = 0
        mOrderAdapter = HouseOrderStateNewAdapter(context, mOrderModelList)
        mOrderAdapter?.onDayClickListener = object : OnNewStateDayClickListener {
            override fun onNewStateDayClick(dayModel: OrderStateDayModel) {
                dayNewStateDayClickListener?.onNewStateDayClick(dayModel)
            }
        }
        findViewById<RecyclerView>(R.id.rv_order_state_calendar).adapter = mOrderAdapter
        findViewById<RecyclerView>(R.id.rv_order_state_calendar).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(rv, dx, dy)
                // Only a downward scroll (dy > 0) collapses, and only once per expansion;
                // scrolling up never expands the intro again, that is left to the toggle button.
                if (dy > 0 && expanded) {
                    expanded = false
                    collapseRoomIntro()
                }
            }
        })
    }

    /**
     * Fills the header card. A null or empty cover loads the default holder drawable, otherwise
     * the cover string; both get an 82x55 dp box, centre crop and 5 dp corners.
     */
    fun updateRoomHeader(cover: String?, title: String?, price: String?) {
        findViewById<TextView>(R.id.tv_room_title).text = title
        // A null price is written through the string template as the text null.
        findViewById<TextView>(R.id.tv_base_price).text = "基础价格:  ¥$price"

        if (TextUtils.isEmpty(cover)) {
            FrescoManager.load(R.drawable.img_default_holder)
                    .size(dpToPx(82f), dpToPx(55f))
                    .placeholder(R.drawable.img_default_holder)
                    .error(R.drawable.img_default_holder)
                    .scaleType(ScalingUtils.ScaleType.CENTER_CROP)
                    .cornerRadius(dpToPx(5f).toFloat())
                    .into(findViewById<SimpleDraweeView>(R.id.sdv_house_cover))
        } else {
            FrescoManager.load(cover ?: "")
                    .size(dpToPx(82f), dpToPx(55f))
                    .placeholder(R.drawable.img_default_holder)
                    .error(R.drawable.img_default_holder)
                    .scaleType(ScalingUtils.ScaleType.CENTER_CROP)
                    .cornerRadius(dpToPx(5f).toFloat())
                    .into(findViewById<SimpleDraweeView>(R.id.sdv_house_cover))
        }
    }

    /**
     * Copies the entries of list into the state months, so later changes to the passed list itself
     * are not seen, then jumps to adapter position 12, the thirteenth entry.
     */
    fun addNewModel(list: ArrayList<OrderStateMonthModel>) {
        mOrderModelList.clear()
        mOrderModelList.addAll(list)
        mOrderAdapter?.notifyDataSetChanged()
        // scrollToPosition needs the adapter to have at least 13 items to land there; with fewer
        // it goes as far as the list allows.
        findViewById<RecyclerView>(R.id.rv_order_state_calendar).scrollToPosition(12)
    }

    /**
     * 获取从当前月份起十二个月的价格日历
     */
    private fun getNewPriceData() {
        // Setting channel -1 first makes late answers of the other channels, and the channel-0/1
        // click and selection helpers, see that they are no longer current.
        currentPriceChannel = -1
        loading.show()
        mPriceMonthModelList.clear()
        // Builds twelve months from toDayMonth, rolling into the next year after month 11.
        // Example: starting at month 10 of year Y adds Y/10, Y/11, then Y+1/0 through Y+1/9,
        // leaving year = Y+1 and month = 10.
        var year = toDayYear
        var month = toDayMonth
        val startTime = getFirstDayOfCurrentMonth()
        for (index in 1..12) {
            if (month == 11) {
                mPriceMonthModelList.add(PriceCalendarMonthModel(year, month))
                year++
                month = 0
            } else {
                mPriceMonthModelList.add(PriceCalendarMonthModel(year, month))
                month++
            }
        }
        // year and month now point one month past the last model built, and that pair is what
        // formatLastDayOfMonth receives for the end of the range.
        val endTime = formatLastDayOfMonth(year, month)
        api.getCityHomePriceCalendar(startTime, endTime, roomId)
                .enqueue(object : Callback<HttpBaseModel<HousePriceData>> {
                    // On failure only the spinner closes; the calendars hidden by the caller stay
                    // hidden.
                    override fun onFailure(call: Call<HttpBaseModel<HousePriceData>>?, t: Throwable?) {
                        loading.dismiss()
                    }

                    override fun onResponse(call: Call<HttpBaseModel<HousePriceData>>?, response: Response<HttpBaseModel<HousePriceData>>?) {
                        loading.dismiss()
                        // An answer that arrives after another tab or the orders were chosen is dropped.
                        if (response != null && response.isSuccessful && switched && currentPriceChannel == -1) {
                            // For this status code the twelve months are replaced by a single
                            // model for the current month with special set to 1, and that one
                            // month is shown.
                            if (response.body()?.status == 22006) {
                                mPriceMonthModelList.clear()
                                val model = PriceCalendarMonthModel(toDayYear, toDayMonth)
                                model.special = 1
                                mPriceMonthModelList.add(model)
                                findViewById<RecyclerView>(R.id.rv_price_calendar).visibility = View.VISIBLE
                                findViewById<RecyclerView>(R.id.airbnb_price_calendar).visibility = View.INVISIBLE
                                findViewById<RecyclerView>(R.id.rv_order_state_calendar).visibility = View.INVISIBLE
                                priceNewAdapter?.updateDate(mPriceMonthModelList)
                            } else {
                                // Only the first room in the answer is read; with no rooms nothing
                                // is made visible.
                                val roomList = response.body()?.data?.roomList
                                if (null != roomList && roomList.isNotEmpty()) {
                                    val priceList = roomList[0].priceList
                                    val priceMap = HashMap<String, Int>()
                                    val shieldDateList = ArrayList<String>()
                                    val orderDateList = ArrayList<String>()
                                    // Dates are the keys, so a date listed twice keeps its last
                                    // price.
                                    priceList.forEach {
                                        priceMap[it.priceDate] = it.price
                                    }
                                    val shieldList = roomList[0].shieldList
                                    shieldList.forEach {
                                        shieldDateList.add(it.shieldDate)
                                    }
                                    val orderList = roomList[0].orderList
                                    orderList.forEach {
                                        // Each order adds its nights, from check-in up to the day
                                        // before check-out, as getDateRangeList builds them.
                                        orderDateList.addAll(getDateRangeList(it.checkin_date, it.checkout_date))
                                    }
                                    // Days are matched by their timeFormat string, so it has to be
                                    // written the same way as the server dates and the yyyy-MM-dd
                                    // order dates. Days without a price keep their existing
                                    // housePrice.
                                    mPriceMonthModelList.forEach {
                                        it.days?.forEach { day ->
                                            if (day is PriceCalendarDayMondel) {
                                                if (priceMap.containsKey(day.timeFormat)) {
                                                    day.housePrice = priceMap[day.timeFormat] ?: 0
                                                }
                                                if (shieldDateList.contains(day.timeFormat)) {
                                                    day.isShield = true
                                                }
                                                // Booked nights also set isShield, so booked and
                                                // blocked dates end up with the same flag here.
                                                if (orderDateList.contains(day.timeFormat)) {
                                                    day.isShield = true
                                                }
                                            }
                                        }
                                    }
                                    findViewById<RecyclerView>(R.id.airbnb_price_calendar).visibility = View.INVISIBLE
                                    findViewById<RecyclerView>(R.id.rv_price_calendar).visibility = View.VISIBLE
                                    findViewById<RecyclerView>(R.id.rv_order_state_calendar).visibility = View.INVISIBLE
                                    priceNewAdapter?.updateDate(mPriceMonthModelList)
                                }
                            }
                        }
                    }
                })
    }

    /**
     * Fetches twelve months of channel-0 prices into the shared list, with the same month loop as
     * getNewPriceData; the answer is applied only while switched is true and channel 0 is still
     * current.
     */
    private fun getAirbnbPrice() {
        currentPriceChannel = 0
        loading.show()
        // Clearing first means any channel-1 months already in the shared list are gone before the
        // channel-0 answer arrives.
        mAirbnbPriceModeList.clear()
        var year = toDayYear
        var month = toDayMonth
        val startTime = getFirstDayOfCurrentMonth()
        for (index in 1..12) {
            if (month == 11) {
                mAirbnbPriceModeList.add(PriceCalendarMonthModel(year, month))
                year++
                month = 0
            } else {
                mAirbnbPriceModeList.add(PriceCalendarMonthModel(year, month))
                month++
            }
        }
        val endTime = formatLastDayOfMonth(year, month)
        api.getAirbnbPriceCalendar(startTime, endTime, roomId)
                .enqueue(object : Callback<HttpBaseModel<DirectPriceData>> {
                    override fun onFailure(call: Call<HttpBaseModel<DirectPriceData>>?, t: Throwable?) {
                        loading.dismiss()
                    }

                    override fun onResponse(call: Call<HttpBaseModel<DirectPriceData>>?, response: Response<HttpBaseModel<DirectPriceData>>?) {
                        loading.dismiss()
                        // An answer that arrives after another tab or the orders were chosen is dropped.
                        if (response != null && response.isSuccessful && switched && currentPriceChannel == 0) {
                            // For this status code the shared list becomes one current-month model
                            // with special set to 1.
                            if (response.body()?.status == 84001) {
                                mAirbnbPriceModeList.clear()
                                val model = PriceCalendarMonthModel(toDayYear, toDayMonth)
                                model.special = 1
                                mAirbnbPriceModeList.add(model)
                                findViewById<RecyclerView>(R.id.airbnb_price_calendar).visibility = View.VISIBLE
                                findViewById<RecyclerView>(R.id.rv_price_calendar).visibility = View.INVISIBLE
                                findViewById<RecyclerView>(R.id.rv_order_state_calendar).visibility = View.INVISIBLE
                                airbnbPriceAdapter?.updateDate(mAirbnbPriceModeList)

                            } else {
                                val roomList = response.body()?.data?.roomList
                                if (null != roomList && roomList.isNotEmpty()) {
                                    // roomList[0] is read with ?., so a null first room counts
                                    // like a missing days list.
                                    val listData = roomList[0]?.days
                                    if (listData != null) {
                                        // DirectPrice entries are keyed by date; days missing from
                                        // the answer keep their defaults.
                                        val priceMap = HashMap<String, DirectPrice>()
                                        listData.forEach {
                                            priceMap[it.date] = it
                                        }
                                        mAirbnbPriceModeList.forEach {
                                            it.days?.forEach { day ->
                                                if (day is PriceCalendarDayMondel) {
                                                    if (priceMap.containsKey(day.timeFormat)) {
                                                        day.housePrice = priceMap[day.timeFormat]?.finalPrice ?: 0
                                                        // Only the exact string "unavailable" blocks a day;
                                                        // any other availability, including null, leaves it
                                                        // open.
                                                        day.isShield = "unavailable" == priceMap[day.timeFormat]?.availability
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Also reached when days is null, in which case the twelve
                                    // months are shown with default values.
                                    findViewById<RecyclerView>(R.id.airbnb_price_calendar).visibility = View.VISIBLE
                                    findViewById<RecyclerView>(R.id.rv_price_calendar).visibility = View.INVISIBLE
                                    findViewById<RecyclerView>(R.id.rv_order_state_calendar).visibility = View.INVISIBLE
                                    airbnbPriceAdapter?.updateDate(mAirbnbPriceModeList)

                                }
                            }
                        }
                    }
                })
    }

    /**
     * Mirror of getAirbnbPrice for channel 1, with its own special status code. It reuses the same
     * list and adapter, so each answer is shown only while its own channel is the current one.
     */
    private fun getTujiaPrice() {
        currentPriceChannel = 1
        loading.show()
        mAirbnbPriceModeList.clear()
        var year = toDayYear
        var month = toDayMonth
        val startTime = getFirstDayOfCurrentMonth()
        for (index in 1..12) {
            if (month == 11) {
                mAirbnbPriceModeList.add(PriceCalendarMonthModel(year, month))
                year++
                month = 0
            } else {
                mAirbnbPriceModeList.add(PriceCalendarMonthModel(year, month))
                month++
            }
        }
        val endTime = formatLastDayOfMonth(year, month)
        api.getTujiaPriceCalendar(startTime, endTime, roomId)
                .enqueue(object : Callback<HttpBaseModel<DirectPriceData>> {
                    override fun onFailure(call: Call<HttpBaseModel<DirectPriceData>>?, t: Throwable?) {
                        loading.dismiss()
                    }

                    override fun onResponse(call: Call<HttpBaseModel<DirectPriceData>>?, response: Response<HttpBaseModel<DirectPriceData>>?) {
                        loading.dismiss()
                        // An answer that arrives after another tab or the orders were chosen is dropped.
                        if (response != null && response.isSuccessful && switched && currentPriceChannel == 1) {
                            // As in getAirbnbPrice, this channel's own status code reduces the
                            // shared list to one current-month model with special set to 1.
                            if (response.body()?.status == 84002) {
                                mAirbnbPriceModeList.clear()
                                val model = PriceCalendarMonthModel(toDayYear, toDayMonth)
                                model.special = 1
                                mAirbnbPriceModeList.add(model)

                                findViewById<RecyclerView>(R.id.airbnb_price_calendar).visibility = View.VISIBLE
                                findViewById<RecyclerView>(R.id.rv_price_calendar).visibility = View.INVISIBLE
                                findViewById<RecyclerView>(R.id.rv_order_state_calendar).visibility = View.INVISIBLE
                                airbnbPriceAdapter?.updateDate(mAirbnbPriceModeList)

                            } else {
                                val roomList = response.body()?.data?.roomList
                                if (null != roomList && roomList.isNotEmpty()) {
                                    val listData = roomList[0]?.days
                                    if (listData != null) {
                                        val priceMap = HashMap<String, DirectPrice>()
                                        listData.forEach {
                                            priceMap[it.date] = it
                                        }
                                        mAirbnbPriceModeList.forEach {
                                            it.days?.forEach { day ->
                                                if (day is PriceCalendarDayMondel) {
                                                    if (priceMap.containsKey(day.timeFormat)) {
                                                        day.housePrice = priceMap[day.timeFormat]?.finalPrice ?: 0
                                                        // As for channel 0, only the string "unavailable"
                                                        // blocks a day.
                                                        day.isShield = "unavailable" == priceMap[day.timeFormat]?.availability
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    findViewById<RecyclerView>(R.id.airbnb_price_calendar).visibility = View.VISIBLE
                                    findViewById<RecyclerView>(R.id.rv_price_calendar).visibility = View.INVISIBLE
                                    findViewById<RecyclerView>(R.id.rv_order_state_calendar).visibility = View.INVISIBLE
                                    airbnbPriceAdapter?.updateDate(mAirbnbPriceModeList)
                                }
                            }
                        }
                    }
                })
    }

    fun getToDay(): Calendar? {
        return toDay
    }

    /**
     * Setting toDay does not update toDayYear or toDayMonth, and the price fetches read only those
     * two.
     */
    fun setToDay(toDay: Calendar?) {
        this.toDay = toDay
    }

    fun getToDayYear(): Int {
        return toDayYear
    }

    /**
     * toDayYear and toDayMonth set the first month of the next price fetch; the month is 0-based,
     * as in Calendar.
     */
    fun setToDayYear(toDayYear: Int) {
        this.toDayYear = toDayYear
    }

    fun getToDayMonth(): Int {
        return toDayMonth
    }

    fun setToDayMonth(toDayMonth: Int) {
        this.toDayMonth = toDayMonth
    }

    fun getSwitchListener(): OnSwitchPriceOrderListener? {
        return switchListener
    }

    fun setSwitchListener(switchListener: OnSwitchPriceOrderListener?) {
        this.switchListener = switchListener
    }

    fun setThirdPart(thirdPart: Boolean) {
        this.thirdPart = thirdPart
    }

    fun getRoomId(): Long {
        return roomId
    }

    /**
     * Read when a request is sent or an activity is launched, so it must be set before either
     * happens.
     */
    fun setRoomId(roomId: Long) {
        this.roomId = roomId
    }

    fun getRoomName(): String {
        return roomName
    }

    fun setRoomName(roomName: String) {
        this.roomName = roomName
    }

    fun getRoomStatus(): Int {
        return roomStatus
    }

    fun setRoomStatus(roomStatus: Int) {
        this.roomStatus = roomStatus
    }

    fun getDayNewPriceClickListener(): OnNewPriceDayClickListener? {
        return dayNewPriceClickListener
    }

    fun setDayNewPriceClickListener(dayNewPriceClickListener: OnNewPriceDayClickListener?) {
        this.dayNewPriceClickListener = dayNewPriceClickListener
    }

    fun getDayNewStateDayClickListener(): OnNewStateDayClickListener? {
        return dayNewStateDayClickListener
    }

    fun setDayNewStateDayClickListener(dayNewStateDayClickListener: OnNewStateDayClickListener?) {
        this.dayNewStateDayClickListener = dayNewStateDayClickListener
    }

    fun getCallback(): RoomOrderCall? {
        return callback
    }

    fun setCallback(callback: RoomOrderCall?) {
        this.callback = callback
    }

    fun isModifyAirbnb(): Boolean {
        return modifyAirbnb
    }

    /**
     * When true, taps on channel-0 days stop reaching callback.
     */
    fun setModifyAirbnb(modifyAirbnb: Boolean) {
        this.modifyAirbnb = modifyAirbnb
    }

    fun isModifyTujia(): Boolean {
        return modifyTujia
    }

    fun setModifyTujia(modifyTujia: Boolean) {
        this.modifyTujia = modifyTujia
    }

    /**
     * Clears the isChooseShield mark on every state day and redraws; shield and remark values stay
     * as they are.
     */
    fun clearOrderSelection() {
        mOrderModelList.forEach { model -> model.days?.forEach { day -> if (day is OrderStateDayModel) day.isChooseShield = false } }
        mOrderAdapter?.notifyDataSetChanged()
    }

    /**
     * Deselects every in-house price day; prices are left as they are.
     */
    fun clearPriceSelection() {
        mPriceMonthModelList.forEach { model -> model.days?.forEach { day -> if (day is PriceCalendarDayMondel) day.isSelected = false } }
        priceNewAdapter?.notifyDataSetChanged()
    }

    /**
     * Applies a shield decision to the given dates. Every day loses its isChooseShield mark, not
     * only the listed ones; days whose timeFormat is in shieldsTime take the new isShield and
     * isAffectedOccupancyRate.
     */
    fun updateOrderShield(shieldsTime: ArrayList<String>, shield: Boolean, affectHouse: Boolean) {
        mOrderModelList.forEach { model ->
            model.days?.forEach { day ->
                if (day is OrderStateDayModel) {
                    day.isChooseShield = false
                    if (shieldsTime.contains(day.timeFormat)) {
                        day.isShield = shield
                        day.isAffectedOccupancyRate = affectHouse
                    }
                }
            }
        }
        mOrderAdapter?.notifyDataSetChanged()
    }

    /**
     * Same pass as updateOrderShield, but it writes remark instead of isShield.
     */
    fun updateOrderRemark(shieldsTime: ArrayList<String>, remark: String, affectHouse: Boolean) {
        mOrderModelList.forEach { model ->
            model.days?.forEach { day ->
                if (day is OrderStateDayModel) {
                    day.isChooseShield = false
                    if (shieldsTime.contains(day.timeFormat)) {
                        day.remark = remark
                        day.isAffectedOccupancyRate = affectHouse
                    }
                }
            }
        }
        mOrderAdapter?.notifyDataSetChanged()
    }

    /**
     * Combines the two: listed days take shield, remark and the occupancy flag, and every day
     * loses its choose mark.
     */
    fun updateOrderShieldAndRemark(shieldsTime: ArrayList<String>, shield: Boolean, remark: String, affectHouse: Boolean) {
        mOrderModelList.forEach { model ->
            model.days?.forEach { day ->
                if (day is OrderStateDayModel) {
                    day.isChooseShield = false
                    if (shieldsTime.contains(day.timeFormat)) {
                        day.isShield = shield
                        day.remark = remark
                        day.isAffectedOccupancyRate = affectHouse
                    }
                }
            }
        }
        mOrderAdapter?.notifyDataSetChanged()
    }


    /**
     * Hides the report button for third-party rooms or when report permission is missing, but
     * never shows it; the switch handler later makes it visible again with the same test. For
     * rooms that are not third-party, the room row opens HouseDetailActivity.
     */
    fun updateManageMentType(thirdPart: Boolean) {
        this.thirdPart = thirdPart
        if (thirdPart || !permissionReport) {
            findViewById<RoundBackGround>(R.id.tv_go_report).visibility = View.INVISIBLE
        }
        if (!thirdPart) {
            findViewById<RelativeLayout>(R.id.layout_room).setOnClickListener {
                HouseDetailActivity.start(context, roomId.toString(), roomName)
            }
        }
    }

    /**
     * Writes one price to the listed dates and deselects every day. price is parsed for each
     * matching day, so a non-integer string makes toInt throw NumberFormatException; an empty
     * dates list only clears the selections.
     */
    fun setPriceForDates(price: String, dates: ArrayList<String>) {
        mPriceMonthModelList.forEach { model ->
            model.days?.forEach { day ->
                if (day is PriceCalendarDayMondel) {
                    day.isSelected = false
                    if (dates.contains(day.timeFormat)) {
                        day.housePrice = price.toInt()
                    }
                }
            }
        }
        priceNewAdapter?.notifyDataSetChanged()
    }

    /**
     * Same pass over the shared list with an Int price; it does not check currentPriceChannel and
     * writes into whichever channel last filled the list.
     */
    fun setAirbnbPriceForDates(housePrice: Int, dates: ArrayList<String>) {
        mAirbnbPriceModeList.forEach { model ->
            model.days?.forEach { day ->
                if (day is PriceCalendarDayMondel) {
                    day.isSelected = false
                    if (dates.contains(day.timeFormat)) {
                        day.housePrice = housePrice
                    }
                }
            }
        }
        airbnbPriceAdapter?.notifyDataSetChanged()
    }

    /**
     * Does the same as setAirbnbPriceForDates and also ignores currentPriceChannel.
     */
    fun setTujiaPriceForDates(housePrice: Int, dates: ArrayList<String>) {
        mAirbnbPriceModeList.forEach { model ->
            model.days?.forEach { day ->
                if (day is PriceCalendarDayMondel) {
                    day.isSelected = false
                    if (dates.contains(day.timeFormat)) {
                        day.housePrice = housePrice
                    }
                }
            }
        }
        airbnbPriceAdapter?.notifyDataSetChanged()
    }

    /**
     * Moves the intro down by 87 dp over 300 ms, easing at both ends. With a single target value
     * the animator starts from the current translationY, so a toggle during an animation continues
     * from where the intro is.
     */
    private fun expandRoomIntro() {
        val transAnimator = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.layout_room_intro), "translationY", dpToPx(87f).toFloat())
        transAnimator.duration = 300
        transAnimator.interpolator = AccelerateDecelerateInterpolator()
        transAnimator.start()
    }

    /**
     * Returns the intro to translationY 0 over 300 ms, speeding up toward the end.
     */
    private fun collapseRoomIntro() {
        val transAnimator = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.layout_room_intro), "translationY", 0f)
        transAnimator.duration = 300
        transAnimator.interpolator = AccelerateInterpolator()
        transAnimator.start()
    }

    /**
     * Lists the yyyy-MM-dd dates from startDate up to, but not including, endDate. Example:
     * check-in on day D and check-out on D+3 give D, D+1 and D+2. The do-while always adds
     * startDate, so equal dates, or an end before the start, give that one date.
     */
    private fun getDateRangeList(startDate: String, endDate: String): ArrayList<String> {
        val resultList = ArrayList<String>()
        val pattern = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(pattern)

        val start = Calendar.getInstance()
        val end = Calendar.getInstance()

        // A string the pattern cannot parse makes parse throw ParseException, which is not caught
        // here or in the response callback.
        start.time = sdf.parse(startDate)
        end.time = sdf.parse(endDate)

        do {
            val str = sdf.format(start.time)
            resultList.add(str)
            start.add(Calendar.DATE, 1)
        } while (start.time.before(end.time))

        return resultList
    }

    /**
     * Sets the channel-0 label, hides all calendars and fetches channel-0 prices; the answer is
     * shown only if the view is already in price mode.
     */
    fun initTabsInfo() {
        findViewById<TextView>(R.id.tv_channel_name).text = "爱彼迎价格"
        findViewById<RecyclerView>(R.id.airbnb_price_calendar).visibility = View.INVISIBLE
        findViewById<RecyclerView>(R.id.rv_price_calendar).visibility = View.INVISIBLE
        findViewById<RecyclerView>(R.id.rv_order_state_calendar).visibility = View.INVISIBLE
        getAirbnbPrice()
    }

    /**
     * Returns to the in-house prices; as with initTabsInfo, the answer is shown only while
     * switched is true.
     */
    fun switchToPriceCalendar() {
        findViewById<TextView>(R.id.tv_channel_name).text = "安栖价格"
        findViewById<RecyclerView>(R.id.airbnb_price_calendar).visibility = View.INVISIBLE
        findViewById<RecyclerView>(R.id.rv_price_calendar).visibility = View.INVISIBLE
        findViewById<RecyclerView>(R.id.rv_order_state_calendar).visibility = View.INVISIBLE
        getNewPriceData()
    }

    /**
     * Channel-1 counterpart of initTabsInfo; its answer replaces the shared list.
     */
    fun switchToTujiaPrice() {
        findViewById<TextView>(R.id.tv_channel_name).text = "途家价格"
        findViewById<RecyclerView>(R.id.airbnb_price_calendar).visibility = View.INVISIBLE
        findViewById<RecyclerView>(R.id.rv_price_calendar).visibility = View.INVISIBLE
        findViewById<RecyclerView>(R.id.rv_order_state_calendar).visibility = View.INVISIBLE
        getTujiaPrice()
    }


    /**
     * Deselects the shared-list days only while channel 0 is current; otherwise it does nothing.
     */
    fun clearAirbnbSelection() {
        if (currentPriceChannel == 0) {
            mAirbnbPriceModeList.forEach { model -> model.days?.forEach { day -> if (day is PriceCalendarDayMondel) day.isSelected = false } }
            airbnbPriceAdapter?.notifyDataSetChanged()
        }
    }

    fun clearTujiaSelection() {
        if (currentPriceChannel == 1) {
            mAirbnbPriceModeList.forEach { model -> model.days?.forEach { day -> if (day is PriceCalendarDayMondel) day.isSelected = false } }
            airbnbPriceAdapter?.notifyDataSetChanged()
        }
    }


    fun getCurrentPriceChannel(): Int {
        return currentPriceChannel
    }

    /**
     * Changes which pending answer will still be shown and which channel the click and selection
     * helpers act on.
     */
    fun setCurrentPriceChannel(currentPriceChannel: Int) {
        this.currentPriceChannel = currentPriceChannel
    }

    /**
     * Toggles one day in the shared list while channel 0 is current. The month is found by year
     * and month, and the day is taken at position day - 1 of its days list. It is set to the
     * opposite of dayModel.isSelected, not of its own flag; an unknown month does nothing.
     */
    fun updateAirbnbSelected(dayModel: PriceCalendarDayMondel) {
        if (currentPriceChannel == 0) {
            val index = mAirbnbPriceModeList.indexOfFirst {
                it.year == dayModel.year && it.month == dayModel.month
            }
            if (index >= 0) {
                val day = mAirbnbPriceModeList[index].days?.get(dayModel.day - 1)
                day?.isSelected = !dayModel.isSelected
                airbnbPriceAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Channel-1 counterpart of updateAirbnbSelected, guarded by currentPriceChannel == 1.
     */
    fun updateTujiaSelected(dayModel: PriceCalendarDayMondel) {
        if (currentPriceChannel == 1) {
            val index = mAirbnbPriceModeList.indexOfFirst {
                it.year == dayModel.year && it.month == dayModel.month
            }
            if (index >= 0) {
                val day = mAirbnbPriceModeList[index].days?.get(dayModel.day - 1)
                day?.isSelected = !dayModel.isSelected
                airbnbPriceAdapter?.notifyDataSetChanged()
            }
        }

    }

    /**
     * INVISIBLE keeps the button's space in the layout; nothing in this view shows it again.
     */
    fun hideSwitchButton() {
        findViewById<RoundBackGround>(R.id.tv_switch_order_price).visibility = View.INVISIBLE
    }

    /**
     * Receives price-day taps: the in-house calendar forwards them to dayNewPriceClickListener,
     * and the shared list routes its own through callback.
     */
    interface OnNewPriceDayClickListener {
        fun onNewPriceDayClick(dayMondel: PriceCalendarDayMondel)
    }

    /**
     * Receives state-day taps forwarded from mOrderAdapter.
     */
    interface OnNewStateDayClickListener {
        fun onNewStateDayClick(dayModel: OrderStateDayModel)
    }

    /**
     * Told on each switch tap which mode is being left: true when leaving price mode.
     */
    interface OnSwitchPriceOrderListener {
        fun onSwitchStatus(switched: Boolean)
    }

}
