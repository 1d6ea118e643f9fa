/*
 * Shows a two-column grid of rooms, each with its orders drawn on a calendar for one month, loaded
 * from RoomApi. Every request returns a RoomList; getNewModelList turns each OrderData into a
 * NewThumData, using buildSelectedDays to split each order's start/end pair into flagged days and
 * buildCalendarModel to place those days on a month model, and the result goes to ThumMoreAdapter.
 * The fields currentStartDate/currentEndDate, cursor, hasMore, searchWords, selectedRoomId and
 * searchActive are shared by every request and decide which request runs and whether the adapter
 * is replaced or appended to. The month picker, search or room results, pull to refresh, load
 * more, item clicks and two RxBus events all lead back into these requests.
 */
package com.qs.bnb.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils

import com.liaoinstan.springview.widget.SpringView
import com.qs.bnb.R
import com.qs.bnb.bean.DateShield
import com.qs.bnb.bean.NewThumData
import com.qs.bnb.bean.OrderData
import com.qs.bnb.bean.RoomList
import com.qs.bnb.bean.ThumCalendarMonthModel
import com.qs.bnb.bean.ThumOrderDay
import com.qs.bnb.config.BnbConfig
import com.qs.bnb.db.table.UserInfoOperator
import com.qs.bnb.net.ApiService
import com.qs.bnb.net.HttpBaseModel
import com.qs.bnb.net.api.RoomApi
import com.qs.bnb.ui.adapter.ThumMoreAdapter
import com.qs.bnb.ui.custom.BnbFooter
import com.qs.bnb.ui.custom.BnbHeader
import com.qs.bnb.ui.custom.GridSpacingItemDecoration
import com.qs.bnb.ui.custom.MonthPickerDialog
import com.qs.bnb.util.RxBus
import com.qs.bnb.util.getCurrentMonth
import com.qs.bnb.util.getCurrentYear
import com.qs.bnb.util.getDaysBetweenDates
import com.qs.bnb.util.getDaysInMonth
import com.qs.bnb.util.getFirstDayOfCurrentMonth
import com.qs.bnb.util.getLastDayOfCurrentMonth
import com.qs.bnb.util.getMonthEndDate
import com.qs.bnb.util.getMonthStartDate
import com.qs.bnb.util.isSameDay
import com.qs.bnb.util.showToast

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.HashSet

import kotlinx.android.synthetic.main.activity_order_thum.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as its own refresh listener, item click listener and month-pick listener, so SpringView,
 * ThumMoreAdapter and MonthPickerDialog call straight back into the methods below.
 */
class OrderThumActivity : BaseActivity(), SpringView.OnFreshListener, ThumMoreAdapter.ItemClickListener, MonthPickerDialog.OnTimePickListener {

    /**
     * 日期选择框
     */
    private val dateDialog: MonthPickerDialog by lazy { MonthPickerDialog(this, this) }
    /**
     * Read once from the first stored user record, where landlord == 1 means true, and passed to
     * every ThumMoreAdapter built here.
     */
    private val isLandlord: Boolean by lazy {UserInfoOperator.instance.queryFirst()?.landlord == 1}

    private val api: RoomApi by lazy { ApiService.create(RoomApi::class.java) }

    /**
     * Stays null until the first non-empty page arrives; each loader then builds it, replaces it
     * or adds to it.
     */
    private var adapter: ThumMoreAdapter? = null
    /**
     * 当前显示的开始时间
     */
    var currentStartDate = ""
    /**
     * 当前显示的结束时间
     */
    var currentEndDate = ""

    /**
     * Set in initViews with two columns, before any request can attach an adapter.
     */
    private lateinit var layoutManager: GridLayoutManager
    /**
     * True when the next search response must replace the list, false when it must be appended;
     * fetchSearchPage resets it to false after it uses it.
     */
    private var searchActive = false

    /**
     * Assigned in initViews during onCreate and released in onDestroy, so onDestroy relies on
     * onCreate having run.
     */
    private lateinit var deleteOrderEvent: Disposable

    companion object {
        /**
         * Starts the screen with a plain intent that carries no extras.
         */
        fun launch(context: Context) {
            val intent = Intent(context, OrderThumActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * The month range must be set before initViews, because initViews starts the first
     * fetchRoomList with it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_thum)
        setLightStatusBar()
        currentStartDate = getFirstDayOfCurrentMonth(this)
        currentEndDate = getLastDayOfCurrentMonth(this)
        initViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without an intent, such as the search screen being left with back, changes
        // nothing.
        if (data == null) return
        // Any result with data resets the screen to the current month, whatever month was picked
        // before.
        tv_month.text = "${getCurrentMonth()}${getString(R.string.month_text)}"
        tv_year.text = "${getCurrentYear()}${getString(R.string.year_text)}"
        currentStartDate = getFirstDayOfCurrentMonth(this)
        currentEndDate = getLastDayOfCurrentMonth(this)

        // Pull-to-refresh is turned off for both filtered views, so onRefresh, which reloads the
        // unfiltered list, cannot run from a pull while they are shown.
        order_thum_refresh.setEnable(false)

        when(resultCode) {
            // Result code 101 carries an "id" extra; only that room is loaded, for the current
            // month.
            101 -> {
                selectedRoomId = data.getStringExtra("id")
                fetchRoomListPage(getFirstDayOfCurrentMonth(this), getLastDayOfCurrentMonth(this), selectedRoomId, false)
            }
            // Result code 102 carries "words"; the cursor is reset and the room filter cleared so
            // the search starts at its first page, and searchActive makes the first response
            // replace the list.
            102 -> {
                searchActive = true
                cursor = 0
                selectedRoomId = ""
                searchWords = data.getStringExtra("words")
                fetchSearchPage(getFirstDayOfCurrentMonth(this), getLastDayOfCurrentMonth(this), searchWords)
            }
        }
    }

    private fun initViews() {
        order_thum_refresh.setHeader(BnbHeader(this))
        order_thum_refresh.setFooter(BnbFooter(this))
        order_thum_refresh.setListener(this)
        tv_month.text = "${getCurrentMonth()}${getString(R.string.month_text)}"
        tv_year.text = "${getCurrentYear()}${getString(R.string.year_text)}"

        iv_back.setOnClickListener {
            finish()
        }

        layoutManager = GridLayoutManager(this, 2)
        rv_thum_order_list.layoutManager = layoutManager
        rv_thum_order_list.itemAnimator = DefaultItemAnimator()
        rv_thum_order_list.setHasFixedSize(true)
        rv_thum_order_list.addItemDecoration(GridSpacingItemDecoration())
        // A change duration of 0 stops the item animator's cross-fade when replaceItem or
        // notifyItemChanged redraws a single card.
        rv_thum_order_list.itemAnimator.changeDuration = 0
        // First page, not cleared: adapter is still null here, so the response builds it anyway.
        fetchRoomList(currentStartDate, currentEndDate, false)

        // Retry from the error state reloads the unfiltered list with clear = true.
        layout_state_thum_more.setRetryListener {fetchRoomList(currentStartDate, currentEndDate, true)}
        layout_switch_date.setOnClickListener { dateDialog.show() }
        layout_thum_search.setOnClickListener {OrderSearchActivity.launchForResult(this)}


        // When an order changes elsewhere, the matching room card runs the calendar import again
        // and reloads itself; the loop stops at the first card with that roomId.
        deleteOrderEvent = RxBus.instance.toObservable(OrderDetailActivity.UpdateOrderEvent::class.java).subscribe(object : Consumer<OrderDetailActivity.UpdateOrderEvent> {
            override fun accept(event: OrderDetailActivity.UpdateOrderEvent) {
                if(TextUtils.isEmpty(event.roomId)) {
                    return
                }
                // The event's room id is a string, while NewThumData.roomId is compared as a Long.
                val id = event.roomId.toLong()
                adapter?.let { adapter ->
                    adapter.mList.forEachIndexed { index, newThumData ->
                        if (id == newThumData.roomId) {
                            refreshRoomAfterSync(id, index)
                            return
                        }
                    }
                }
            }
        })

        // This subscription ends with the activity through bindToLifecycle; only deleteOrderEvent
        // is released by hand in onDestroy.
        RxBus.instance.toObservable(RoomAllOrderActivity.UpdateRoomRate::class.java).compose(bindToLifecycle())
                .subscribe(object : Consumer<RoomAllOrderActivity.UpdateRoomRate> {
                    override fun accept(event: RoomAllOrderActivity.UpdateRoomRate) {
                        // Reloads only the room named in the event, for the month on screen.
                        getRoomOrderInfo(currentStartDate, currentEndDate, event.roomId)
                    }
                })
    }


    /**
     * With no search words, the next page of the unfiltered list is appended; otherwise
     * searchActive is cleared so the next search page is appended rather than replacing the list.
     */
    override fun onLoadmore() {
        if(TextUtils.isEmpty(searchWords)) fetchRoomList(currentStartDate, currentEndDate, false)
        else {
            searchActive = false
            fetchSearchPage(currentStartDate, currentEndDate, searchWords)
        }
    }

    /**
     * Always reloads the unfiltered list from its first page and replaces the adapter, whatever
     * filter was in use.
     */
    override fun onRefresh() {
        cursor = 0
        fetchRoomList(currentStartDate, currentEndDate, true)
    }

    /**
     * 时间选择回调
     */
    override fun onTimePick(year: String, month: String) {
        tv_month.text = month + getString(R.string.month_text)
        tv_year.text = year + getString(R.string.year_text)
        // The start day is written without padding, for example "year-month-1"; buildCalendarModel
        // and buildSelectedDays only split on "-" and parse the numbers.
        val startTime = "$year-$month-1"
        // The picker gives a 1-based month, and getDaysInMonth is called with month - 1; for month
        // "2" the index is 1, and the number of days returned becomes the end day.
        var lastDay = getDaysInMonth(this, year.toInt(), month.toInt() - 1)
        val endTime = "$year-$month-$lastDay"
        currentStartDate = startTime
        currentEndDate = endTime
        cursor = 0
        layout_state_thum_more.showLoading()
        // A chosen room takes priority over search words; only when neither is set does the full
        // list reload.
        if(!TextUtils.isEmpty(selectedRoomId)) {
            fetchRoomListPage(startTime, endTime, selectedRoomId, true)
        }else if(!TextUtils.isEmpty(searchWords)){
            searchActive = true
            fetchSearchPage(startTime, endTime, searchWords)
        }else fetchRoomList(currentStartDate, currentEndDate, true)
    }

    /**
     * Nullable but always assigned a non-null value here, so the !! calls below read it safely as
     * the code stands.
     */
    private var hasMore: Boolean? = false

    /**
     * Paging position sent with each list or search request; 0 requests the first page and drives
     * the first-page-only error and empty states.
     */
    private var cursor: Int? = 0

    /**
     * Loads one page of 30 rooms at the current cursor. With clear, or when there is no adapter
     * yet, the adapter is rebuilt; otherwise the page is appended.
     */
    private fun fetchRoomList(startTime: String, endTime: String, clear: Boolean) {
        api.getOrderCalendar(startTime, endTime, 30, cursor!!).enqueue(object : Callback<HttpBaseModel<RoomList>> {
            override fun onResponse(call: Call<HttpBaseModel<RoomList>>?, response: Response<HttpBaseModel<RoomList>>?) {
                // The refresh header or footer is stopped before the body is read, so it also
                // stops when the reply carries no data.
                order_thum_refresh.onFinishFreshAndLoad()
                response?.also {
                    layout_state_thum_more.showContent()
                    val roomData = it.body()?.data?.room_list
                    // A reply without the more flag counts as the last page and hides the
                    // load-more footer.
                    hasMore = it.body()?.data?.more ?: false
                    order_thum_refresh.setEnableFooter(hasMore!!)
                    // The server's cursor is stored for the next page. A cursor of 0 means the
                    // first page is the one being shown. A reply without data keeps the cursor.
                    cursor = it.body()?.data?.cursor ?: cursor
                    if(roomData != null && roomData.isNotEmpty()) {
                        if(adapter == null) {
                            adapter = ThumMoreAdapter(this@OrderThumActivity, getNewModelList(roomData), isLandlord)
                            adapter?.listener = this@OrderThumActivity
                            rv_thum_order_list.adapter = adapter
                        }else {
                            // When clear is set, a new adapter is attached instead of changing the
                            // old list in place, so old items do not stay on screen.
                            if (clear) {
                                adapter = ThumMoreAdapter(this@OrderThumActivity, getNewModelList(roomData), isLandlord)
                                adapter?.listener = this@OrderThumActivity
                                rv_thum_order_list.adapter = adapter
                            } else {
                                adapter?.addMoreData(getNewModelList(roomData))
                            }
                        }
                    }else {
                        // The cursor tested here is the one just taken from the reply, so an empty
                        // or missing list only changes the state view when it is the first page;
                        // later pages leave the shown items as they are.
                        if(roomData == null) {
                            if(cursor == 0)
                                layout_state_thum_more.showError()
                        }else {
                            if(roomData.isEmpty()) {
                                if(cursor == 0)
                                    layout_state_thum_more.showEmpty()
                            }
                        }
                    }
                }
            }

            // As with an empty reply, a failure only replaces the grid with the error view while
            // on the first page.
            override fun onFailure(call: Call<HttpBaseModel<RoomList>>?, t: Throwable?) {
                order_thum_refresh.onFinishFreshAndLoad()
                if(cursor == 0)
                    layout_state_thum_more.showError()
            }
        })
    }

    /**
     * Each room's order_calendar holds [start, end] string pairs; the flagged days from every pair
     * are merged before the month model is built.
     */
    private fun getNewModelList(roomData: ArrayList<OrderData>): ArrayList<NewThumData> {
        val thumDataList = ArrayList<NewThumData>()
        for(room in roomData) {
            val thumData = NewThumData()
            var selectedDays = ArrayList<ThumOrderDay>()
            val orderCalendar = room.order_calendar
            for(i in 0 until orderCalendar.size) {
                val order = orderCalendar[i]
                // Index 0 is the order's start date and index 1 its end date, both in "yyyy-MM-dd"
                // form as parsed by buildSelectedDays.
                val startDate = order[0]
                val endDate = order[1]
                val thumOrderDays = buildSelectedDays(startDate, endDate)
                selectedDays.addAll(thumOrderDays)
            }

            // drop days that appear in more than one order range
            val uniqueDays = HashSet(selectedDays)
            selectedDays.clear()
            selectedDays.addAll(uniqueDays)

            thumData.name = room.name
            val occupancyDescription = room.occupancyDescription
            thumData.occupancyDescription = occupancyDescription
            // Rooms whose occupancy description is one of BnbConfig.statusLabels get a rate of 0;
            // others store the fraction as a truncated percentage, e.g. 0.456 * 100 = 45.6, which
            // becomes 45.
            if (BnbConfig.statusLabels.contains(occupancyDescription)) {
                thumData.rate = 0
            } else {
                thumData.rate = (room.rate * 100).toInt()
            }
            // Shields are keyed by shieldDate; if two share a date, the later one in the list
            // overwrites the earlier.
            val shields = room.shieldList
            val shieldMap = HashMap<String, DateShield>()
            for (item in shields) {
                shieldMap[item.shieldDate] = item
            }
            thumData.roomId = room.id
            thumData.houseStatus = room.houseStatus
            // buildCalendarModel reads currentStartDate, so items built after a month change are
            // placed on the new month.
            thumData.calendarModel = buildCalendarModel(selectedDays, shieldMap)
            thumData.houseTitle = room.houseTitle
            thumData.managementType = room.managementType
            thumDataList.add(thumData)
        }
        return thumDataList
    }


    private fun buildCalendarModel(selectedDays: ArrayList<ThumOrderDay>?, shieldList: HashMap<String, DateShield>): ThumCalendarMonthModel {
        // The month model is built for the month being shown ("year-month-day" in
        // currentStartDate). Calendar months are zero-based, hence the minus one.
        val date = currentStartDate.split("-")
        // Day models come from the month model; a day number it has no model for gives null, and
        // the ?. calls below skip it.
        val calendarMonthModel = ThumCalendarMonthModel(date[0].toInt(), date[1].toInt() - 1, shieldList)
        if (selectedDays != null) {
            for (i in selectedDays.indices) {
                val thumOrderDay: ThumOrderDay = selectedDays[i]
                val dayModel = calendarMonthModel.getDayModel(thumOrderDay.day)
                dayModel?.isSelectedStartDay = thumOrderDay.isStart
                dayModel?.isSelectedEndDay = thumOrderDay.isEnd
                dayModel?.isBetweenStartAndEndSelected = thumOrderDay.isMiddle
                dayModel?.singleDay = thumOrderDay.isSingle
                // Each listed day is flagged as part of a range. Days that are not in
                // selectedDays keep the model's defaults.
                dayModel?.hasSelectedStartAndEnd = true
            }
        }

        return calendarMonthModel
    }

    /**
     * Splits one order range into the days that fall inside the month currently shown.
     */
    private fun buildSelectedDays(start: String, end: String): ArrayList<ThumOrderDay> {
        // The "yyyy-MM-dd" formatter is used both to parse the order's dates and to read the day
        // number back out of each visited date.
        val orderDays = ArrayList<ThumOrderDay>()
        val format = SimpleDateFormat("yyyy-MM-dd")
        val startDate = format.parse(start)
        val endDate = format.parse(end)
        val date = currentStartDate.split("-")
        // startMonthDate and last bound the shown month; days of the order outside them are not
        // collected.
        val startMonthDate = getMonthStartDate(date[0].toInt(), date[1].toInt() - 1)
        /**
         * 当前显示界面的结束时间
         */
        val last = getMonthEndDate(date[0].toInt(), date[1].toInt() - 1)
        val calendar = Calendar.getInstance()
        calendar.time = startDate
        // Walks from the order's start one day at a time. The end date stops the walk before it is
        // added, so for an order from day 5 to day 8 of the shown month, days 5, 6 and 7 are
        // collected and day 8 is not.
        while (last.after(calendar.time)) {
            if(isSameDay(endDate, calendar.time)) {
                break
            }

            // Inside the month, the first day collected gets a different flag set from every later
            // day, which marks where the order's visible part begins.
            if(calendar.time.after(startMonthDate)) {
                val dayInt  = format.format(calendar.time).split("-")[2].toInt()
                if(orderDays.isEmpty()) {
                    orderDays.add(ThumOrderDay(dayInt, false, true, false, false))
                }else {
                    orderDays.add(ThumOrderDay(dayInt, false, false, true, false))
                }
            }else {
                // Days before the month are skipped except the month's first day itself. If the
                // order began earlier (a positive gap from startMonthDate to startDate), that day
                // gets the continuing flag set rather than the starting one.
                if(isSameDay(calendar.time, startMonthDate)) {
                    val dayInt  = format.format(calendar.time).split("-")[2].toInt()
                    if(orderDays.isEmpty() && getDaysBetweenDates(startMonthDate, startDate) > 0) {
                        orderDays.add(ThumOrderDay(dayInt, false, false, true, false))
                    } else if(orderDays.isEmpty()) {
                        orderDays.add(ThumOrderDay(dayInt, false, true, false, false))
                    }else {
                        orderDays.add(ThumOrderDay(dayInt, false, false, true, false))
                    }
                }
            }

            // Each step adds one calendar day, so month and year rollovers come from Calendar.
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }

        // An order that runs past the month gets an entry for the month's last day. With more than
        // one day left beyond last it gets the continuing flags; otherwise it gets the closing
        // set.
        if(endDate.after(last) ) {
            val dayInt  = format.format(last).split("-")[2].toInt()
            if(getDaysBetweenDates(endDate, last) > 1) {
                orderDays.add(ThumOrderDay(dayInt, false, false, true, false))
            }else {
                orderDays.add(ThumOrderDay(dayInt, false, false, false, true))
            }
        }

        // A single collected day has all four flags set explicitly, based on how close the end is
        // to the month's last day and how far the start is from the month's first day.
        if(orderDays.size == 1) {
            if(getDaysBetweenDates(endDate, last) <= 1) {
                if(getDaysBetweenDates(startMonthDate, startDate) > 1) {
                    orderDays[0].isStart = false
                    orderDays[0].isSingle = false
                    orderDays[0].isMiddle = false
                    orderDays[0].isEnd = true
                }else {
                    orderDays[0].isStart = true
                    orderDays[0].isSingle = true
                    orderDays[0].isMiddle = false
                    orderDays[0].isEnd = false
                }
            }else {
                if(getDaysBetweenDates(startMonthDate, startDate) > 1) {
                    orderDays[0].isStart = false
                    orderDays[0].isSingle = false
                    orderDays[0].isMiddle = false
                    orderDays[0].isEnd = true
                }else {
                    orderDays[0].isStart = true
                    orderDays[0].isSingle = false
                    orderDays[0].isMiddle = false
                    orderDays[0].isEnd = false
                }
            }

        } else if(!orderDays.isEmpty()) {
            // With several days, the last one becomes the end of the range when the order ends
            // within one day of the month's last date as measured by getDaysBetweenDates.
            if(getDaysBetweenDates(endDate, last) <= 1) {
                orderDays[orderDays.size - 1].isEnd = true
                orderDays[orderDays.size - 1].isMiddle = false
            }
        }

        return orderDays
    }

    /**
     * A card click runs the calendar import for that room; the card's synchronizing flag is
     * cleared again on every failure path.
     */
    override fun onItemClick(position: Int, roomId: Long) {
        synchronizeCalendar(roomId, position)
    }

    private fun synchronizeCalendar(roomId: Long, position: Int) {
        api.importAirbnbCalendar(roomId.toString()).enqueue(object : Callback<HttpBaseModel<Any>> {
            override fun onFailure(call: Call<HttpBaseModel<Any>>?, t: Throwable?) {

                this@OrderThumActivity.showToast(getString(R.string.synchronize_calendar_error))
                adapter?.let {
                    it.mList[position].synchronizing = false
                    it.notifyItemChanged(position)
                }

            }

            override fun onResponse(call: Call<HttpBaseModel<Any>>?, response: Response<HttpBaseModel<Any>>?) {
                // A successful HTTP reply leads to reloading the room; refreshRoom clears the flag
                // itself only when its own request fails.
                if (response?.isSuccessful!!) {
                    refreshRoom(position, roomId)
                }else {
                    adapter?.let {
                        it.mList[position].synchronizing = false
                        it.notifyItemChanged(position)
                    }
                }
                // The toast depends on the body's status, where 0 reports success, and not on the
                // HTTP result checked above.
                if(response?.body()?.status == 0) {
                    this@OrderThumActivity.showToast(getString(R.string.synchronize_calendar_ok))
                }else {
                    this@OrderThumActivity.showToast(getString(R.string.synchronize_calendar_error))
                }
            }
        })
    }

    /**
     * Used for RxBus order updates: the import runs without toasts, and a failed import changes
     * nothing on screen.
     */
    private fun refreshRoomAfterSync(roomId: Long, position: Int) {
        api.importAirbnbCalendar(roomId.toString()).enqueue(object : Callback<HttpBaseModel<Any>> {

            override fun onFailure(call: Call<HttpBaseModel<Any>>?, t: Throwable?) {

            }

            override fun onResponse(call: Call<HttpBaseModel<Any>>?, response: Response<HttpBaseModel<Any>>?) {
                if (response?.isSuccessful == true) {
                    // refreshAll = false, so this reload posts no OrderEvents.
                    refreshRoom(position, roomId, false)
                }
            }
        })
    }


    /**
     * Carries the "year-month" taken from currentEndDate and the room's rebuilt data, and is
     * posted on RxBus after a card is reloaded.
     */
    class OrderEvents(var date: String, var data: NewThumData)


    /**
     * @param clickPos 要刷新的房源的位置
     * @param refreshAll 是否要刷新全部月历
     */
    private fun refreshRoom(clickPos: Int, roomId: Long, refreshAll: Boolean = true) {
        /**
         * Reloads the month on screen.
         */
        api.getOrderCalendarByRoom(currentStartDate, currentEndDate, roomId.toString()).enqueue(object : Callback<HttpBaseModel<RoomList>> {
            // On failure the old card stays and only its synchronizing flag is cleared.
            override fun onFailure(call: Call<HttpBaseModel<RoomList>>?, t: Throwable?) {
                adapter?.let {
                    it.mList[clickPos].synchronizing = false
                    it.notifyItemChanged(clickPos)
                }
            }

            override fun onResponse(call: Call<HttpBaseModel<RoomList>>?, response: Response<HttpBaseModel<RoomList>>?) {
                if (response?.isSuccessful!!) {
                    val roomData = response.body()?.data?.room_list
                    roomData?.let {
                        val roomList = getNewModelList(it)
                        adapter?.let {
                            // The reply is for one room, so its first entry replaces the card at
                            // clickPos.
                            if (!roomList.isNullOrEmpty()) {
                                val firstRoom = roomList[0]
                                it.replaceItem(firstRoom, clickPos)
                                // The event is posted only when RxBus reports observers and the
                                // caller asked for it with refreshAll.
                                if(RxBus.instance.hasObservers() && refreshAll) {
                                    // From "year-month-day" only year and month are kept, e.g.
                                    // parts [y, m, d] give "y-m".
                                    val split = currentEndDate.split("-")
                                    RxBus.instance.post(OrderEvents(split[0] + "-" + split[1], roomList[0]))
                                }

                            }
                        }
                    }

                }else {
                    adapter?.let {
                        it.mList[clickPos].synchronizing = false
                        it.notifyItemChanged(clickPos)
                    }
                }
            }
        })
    }

    /**
     * Non-empty once a search result arrives; onLoadmore and onTimePick use it to stay on search
     * pages.
     */
    private var searchWords = ""

    /**
     * Non-empty once a room is picked; onTimePick then reloads only that room, and a new search
     * clears it.
     */
    private var selectedRoomId = ""


    /**
     * 指定房源筛选
     */
    private fun fetchRoomListPage(startTime: String, endTime: String, roomId: String, clear: Boolean) {
        // The per-room request has no cursor or page size, so the footer is turned off and the
        // whole result is shown at once.
        api.getOrderCalendarByRoom(startTime, endTime, roomId).enqueue(object : Callback<HttpBaseModel<RoomList>> {
            override fun onFailure(call: Call<HttpBaseModel<RoomList>>?, t: Throwable?) {
                layout_state_thum_more.showError()
            }

            override fun onResponse(call: Call<HttpBaseModel<RoomList>>?, response: Response<HttpBaseModel<RoomList>>?) {

                hasMore = false
                order_thum_refresh.setEnableFooter(hasMore!!)
                if (response?.isSuccessful == true) {
                    val roomData = response.body()?.data?.room_list
                    if(roomData != null && roomData.isNotEmpty()) {
                        if(adapter == null) {
                            adapter = ThumMoreAdapter(this@OrderThumActivity, getNewModelList(roomData), isLandlord)
                            adapter?.listener = this@OrderThumActivity
                            rv_thum_order_list.adapter = adapter
                            layout_state_thum_more.showContent()
                        }else {
                            // Without clear the current items are replaced through updateData
                            // instead of being appended.
                            if (clear) {
                                adapter = ThumMoreAdapter(this@OrderThumActivity, getNewModelList(roomData), isLandlord)
                                adapter?.listener = this@OrderThumActivity
                                rv_thum_order_list.adapter = adapter
                            } else {
                                adapter?.updateData(getNewModelList(roomData))
                            }
                            layout_state_thum_more.showContent()
                        }
                    }else {
                        // A missing list shows the error view and an empty list shows the empty
                        // view; here this happens on every reply, not only on a first page.
                        if(roomData == null) {
                            layout_state_thum_more.showError()

                        } else {
                            if(roomData.isEmpty())
                                layout_state_thum_more.showEmpty()
                        }
                    }
                } else layout_state_thum_more.showError()
            }
        })
    }


    /**
     * Reloads one room and replaces its item in the list if it is shown.
     */
    private fun getRoomOrderInfo(startTime: String, endTime: String, roomId: String) {
        // Failures are ignored; the card keeps its old data.
        api.getOrderCalendarByRoom(startTime, endTime, roomId).enqueue(object : Callback<HttpBaseModel<RoomList>> {
            override fun onFailure(call: Call<HttpBaseModel<RoomList>>?, t: Throwable?) {

            }

            override fun onResponse(call: Call<HttpBaseModel<RoomList>>?, response: Response<HttpBaseModel<RoomList>>?) {
                if (response?.isSuccessful == true) {
                    val code = response.body()?.status
                    val roomData = response.body()?.data?.room_list
                    // Both an HTTP success and a body status of 0 are required before the card is
                    // replaced.
                    if(code == 0 && roomData != null && !roomData.isEmpty()) {
                        val data = getNewModelList(roomData)[0]
                        adapter?.run {
                            this.mList?.forEachIndexed { index, newThumData ->
                                if(data.roomId == newThumData.roomId) {
                                    adapter?.replaceItem(data, index)
                                    // This return leaves onResponse, since forEachIndexed and run
                                    // are inline, so only the first card with that roomId is
                                    // replaced.
                                    return
                                }
                            }
                        }
                    }
                }
            }
        })
    }



    override fun onDestroy() {
        super.onDestroy()
        // Stops the order-update subscription made in initViews so it no longer calls this
        // activity after it is gone.
        RxBus.instance.unRegist(deleteOrderEvent)
    }


    /**
     * Loads one search page of 30 at the current cursor; searchActive decides between replacing
     * and appending.
     */
    private fun fetchSearchPage(startDate: String, endDate: String, keyWords: String) {
        api.searchOrderCalendar(startDate, endDate, keyWords, 30, cursor!!).enqueue(object : Callback<HttpBaseModel<RoomList>> {
            override fun onFailure(call: Call<HttpBaseModel<RoomList>>?, t: Throwable?) {
                // As in fetchRoomList: a failed first page shows the error view, a later one only
                // stops the loading footer.
                order_thum_refresh.onFinishFreshAndLoad()
                if(cursor == 0)
                    layout_state_thum_more.showError()
            }

            override fun onResponse(call: Call<HttpBaseModel<RoomList>>?, response: Response<HttpBaseModel<RoomList>>?) {
                // The footer is hidden first, so it stays hidden when the request fails at the
                // HTTP level.
                hasMore = false
                order_thum_refresh.setEnableFooter(hasMore!!)
                if (response?.isSuccessful == true) {
                    val roomData = response.body()?.data?.room_list
                    // As in fetchRoomList, a missing more flag ends paging and a missing cursor
                    // keeps the old one.
                    hasMore = response.body()?.data?.more ?: false
                    order_thum_refresh.setEnableFooter(hasMore!!)
                    cursor = response.body()?.data?.cursor ?: cursor
                    if(roomData != null && roomData.isNotEmpty()) {
                        if(adapter == null) {
                            adapter = ThumMoreAdapter(this@OrderThumActivity, getNewModelList(roomData), isLandlord)
                            adapter?.listener = this@OrderThumActivity
                            rv_thum_order_list.adapter = adapter
                            layout_state_thum_more.showContent()
                        }else {
                            // A new search or a month change sets searchActive, so the first page
                            // replaces the list; load-more pages are appended.
                            if (searchActive) {
                                adapter = ThumMoreAdapter(this@OrderThumActivity, getNewModelList(roomData), isLandlord)
                                adapter?.listener = this@OrderThumActivity
                                rv_thum_order_list.adapter = adapter
                                layout_state_thum_more.showContent()
                            } else {
                                adapter?.addMoreData(getNewModelList(roomData))
                            }
                            layout_state_thum_more.showContent()
                            // Cleared after use so later pages from the same search are appended.
                            searchActive = false
                        }
                    }else {
                        if(roomData == null) {
                            layout_state_thum_more.showError()

                        } else {
                            if(roomData.isEmpty())
                                layout_state_thum_more.showEmpty()
                        }
                    }
                } else if(cursor == 0) layout_state_thum_more.showError()
            }
        })
    }
}
