/*
 * Runs the calendar home screen: a horizontal strip of per-room month calendars and a paged
 * vertical list of room states for today or tomorrow. One getRoomStates request fills both; its
 * room_calendar part goes through toNewThumList, buildOrderDays and buildCalendarModel into
 * HouseOrderAdapter, while its today and tomorrow parts are cached in mTodayList and
 * mTomorrowList. A single OrderHouseListAdapter shows whichever list currentTab selects, and each
 * list keeps its own cursor and more-flag for loadMoreRooms. RxBus events refresh single rooms in
 * the strip, and a city picked in SwitchCityActivity saves the city locally and reloads
 * everything.
 */
package com.qs.bnb.ui.fragment

import android.content.ContentValues
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import com.liaoinstan.springview.widget.SpringView
import com.qs.bnb.R
import com.qs.bnb.application.BnbApplication
import com.qs.bnb.bean.CalendarIndexData
import com.qs.bnb.bean.DateShield
import com.qs.bnb.bean.HouseData
import com.qs.bnb.bean.NewThumData
import com.qs.bnb.bean.OrderData
import com.qs.bnb.bean.Place
import com.qs.bnb.bean.RoomList
import com.qs.bnb.bean.ThumCalendarMonthModel
import com.qs.bnb.bean.ThumOrderDay
import com.qs.bnb.config.BnbConfig
import com.qs.bnb.db.table.HousePlaceOperator
import com.qs.bnb.db.table.UserInfoOperator
import com.qs.bnb.net.ApiService
import com.qs.bnb.net.HttpBaseModel
import com.qs.bnb.net.api.RoomApi
import com.qs.bnb.ui.activity.CalendarSearchActivity
import com.qs.bnb.ui.activity.OrderDetailActivity
import com.qs.bnb.ui.activity.OrderThumActivity
import com.qs.bnb.ui.activity.RoomAllOrderActivity
import com.qs.bnb.ui.activity.SwitchCityActivity
import com.qs.bnb.ui.adapter.HouseOrderAdapter
import com.qs.bnb.ui.adapter.OrderHouseListAdapter
import com.qs.bnb.ui.custom.BnbFooter
import com.qs.bnb.ui.custom.BnbHeader
import com.qs.bnb.ui.custom.ScrollableHelper
import com.qs.bnb.ui.custom.UserInfoPop
import com.qs.bnb.util.Preference
import com.qs.bnb.util.RxBus
import com.qs.bnb.util.getCurrentMonth
import com.qs.bnb.util.getCurrentYearMonth
import com.qs.bnb.util.getDaysBetweenDates
import com.qs.bnb.util.getFirstDayOfCurrentMonth
import com.qs.bnb.util.getFirstDayOfMonthDate
import com.qs.bnb.util.getLastDayOfCurrentMonth
import com.qs.bnb.util.getLastDayOfMonthDate
import com.qs.bnb.util.getTodayMonthDay
import com.qs.bnb.util.getTodayString
import com.qs.bnb.util.getTomorrowMonthDay
import com.qs.bnb.util.isSameDay
import com.trello.rxlifecycle2.components.support.RxFragment
import io.reactivex.disposables.Disposable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.HashSet
import kotlinx.android.synthetic.main.fragment_main_calendar.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * @Description: 日历主页面
 */
class CalendarFragment : RxFragment(), ScrollableHelper.ScrollableContainer {

    /**
     * Created on the first successful index load that carries room_calendar and refreshed in place
     * afterwards, so landlord is passed to it only once, at creation.
     */
    private var orderThumAdapter: HouseOrderAdapter? = null
    /**
     * Created once on the first successful index load, bound to mTodayList; switching tabs swaps
     * its data through refreshDate instead of replacing the adapter.
     */
    private var orderHouseListAdapter: OrderHouseListAdapter? = null
    var userName: String? = null
    /**
     * Subscribed in onViewCreated and unregistered in onDestroy by hand, unlike the rate-update
     * subscription, which is bound to the lifecycle.
     */
    private lateinit var orderEvents: Disposable
    private lateinit var deleteOrderEvent: Disposable
    /**
     * True only when the stored user's landlord field equals 1; set in initUserAndCity before
     * loadIndexData so both adapters receive it when they are built.
     */
    private var landlord = false
    /**
     * 0 means the today tab and 1 the tomorrow tab; it picks which cursor loadMoreRooms sends and
     * which list a refresh shows again.
     */
    private var currentTab = 0
    /**
     * Cursor returned by the server for the today list and sent back as the paging cursor; the
     * first page is always requested with 0.
     */
    private var roomCursor = 0
    private var roomNextCursor = 0
    var token: String by Preference("authkey", "")
    /**
     * Kept as a string but parsed with toLong and parseInt, so it must hold a number; "1" is the
     * default city when the user record gives none.
     */
    private var placeId = "1"
    /**
     * Server flags saying whether today or tomorrow has further pages; they enable the load-more
     * footer and stop loadMoreRooms early once false.
     */
    private var hasMore = true
    private var hasNextMore = true

    /**
     * 今日的房间数据
     */
    private val mTodayList by lazy {
        // Cleared and refilled by loadIndexData only when the response carries a room_list,
        // otherwise the old rows stay; loadMoreRooms appends to it.
        arrayListOf<HouseData>()
    }

    /**
     * 明日的房间数据
     */
    private val mTomorrowList by lazy {
        arrayListOf<HouseData>()
    }


    companion object {

        fun newInstance(): CalendarFragment {
            return CalendarFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_main_calendar, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Month label for the strip, which only ever shows the current month.
        tv_current_month.text = "${getCurrentMonth()}${getString(R.string.month_text)}"
        val thumLayoutManager = LinearLayoutManager(context)
        thumLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        order_thum_view.layoutManager = thumLayoutManager
        //适配滚动冲突
        order_thum_view.isNestedScrollingEnabled = false
        val thumAnimation = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_from_right)
        order_thum_view.layoutAnimation = thumAnimation
        // Scheduling the animation here makes the items slide in on the first layout after the
        // adapter is set.
        order_thum_view.scheduleLayoutAnimation()
        /*根据日期更新UI*/
        tv_today_index.text = "今天" + "  " + getTodayMonthDay()
        tv_tomorrow_index.text = "明天" + "  " + getTomorrowMonthDay()


        /*设置ScrollableLayout的当前可滚动视图*/
        layout_scrollable.helper?.setCurrentScrollableContainer(this)
        val houseLayoutManager = LinearLayoutManager(context)
        houseLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rv_order_house_list.layoutManager = houseLayoutManager
        rv_order_house_list.itemAnimator = DefaultItemAnimator()
        // A zero change duration makes updateItem and refresh swap rows without the default
        // crossfade.
        rv_order_house_list.itemAnimator.changeDuration = 0
        val houseAnimation = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_from_bottom)
        rv_order_house_list.layoutAnimation = houseAnimation
        rv_order_house_list.scheduleLayoutAnimation()


        /****Spring watch****/
        swi_pull_refresh.setScrollableContainer(this)
        swi_pull_refresh.setContainLayout(layout_scrollable)
        swi_pull_refresh.setHeader(BnbHeader(context))
        // swi_pull_refresh only pulls to refresh the whole screen and spring_index_load only loads
        // more rooms, so each has just one of header or footer enabled.
        swi_pull_refresh.setEnableFooter(false)
        spring_index_load.setEnableHeader(false)
        spring_index_load.footer = BnbFooter(context)

        // initUserAndCity must run first: it sets placeId, userName and landlord, which the
        // listeners and the adapters built in loadIndexData read.
        initUserAndCity()
        initListeners()
        loadIndexData()

        /**订单变更通知，刷新对应房间**/
        orderEvents = RxBus.instance.toObservable(OrderThumActivity.OrderEvents::class.java)
                .subscribe {
                    // Only an event for the current year-month is applied, since the strip holds
                    // only this month; the first room with a matching roomId is replaced and
                    // unknown rooms are ignored.
                    val data = it.data
                    val currentDate = getCurrentYearMonth()
                    val month = it.date
                    if (currentDate == month) {
                        orderThumAdapter?.let { adapter ->
                            for ((i, o) in adapter.mList.withIndex()) {
                                if (data.roomId == o.roomId) {
                                    adapter.updateItem(data, i)
                                    break
                                }
                            }
                        }
                    }
                }
        deleteOrderEvent = RxBus.instance.toObservable(OrderDetailActivity.UpdateOrderEvent::class.java)
                .subscribe {
                    if (!TextUtils.isEmpty(it.roomId)) {
                        // The event's roomId is a string and is converted here, so it must be
                        // numeric; the matching position is then refetched through updateRoomItem.
                        val roomId = it.roomId.toLong()
                        orderThumAdapter?.let { adapter ->
                            for (i in 0 until adapter.mList.size) {
                                if (roomId == adapter.mList[i].roomId) {
                                    updateRoomItem(roomId, i)
                                    break
                                }
                            }
                        }
                    }
                }

        /**修改日租日历更新消息**/
        RxBus.instance.toObservable(RoomAllOrderActivity.UpdateRoomRate::class.java)
                .compose(bindToLifecycle())
                .subscribe {
                    // Bound to the lifecycle via compose, so it needs no manual unregister;
                    // fetchRoomOrders finds the room's position itself once the response arrives.
                    fetchRoomOrders(getFirstDayOfCurrentMonth(), getLastDayOfCurrentMonth(), it.roomId)
                }
    }

    /**
     * 监听器监听
     */

    private fun initListeners() {
        // Listeners read fields such as placeId and userName at click time, so they always see the
        // latest city and user.
        iv_search_icon.setOnClickListener {
            CalendarSearchActivity.launcher(context)
        }
        tv_switch_city.setOnClickListener {
            // Passing the fragment lets the chosen city return here; onActivityResult only acts on
            // request code 100 with result 1001.
            SwitchCityActivity.start(this, placeId.toLong())
        }
        iv_user.setOnClickListener {
            UserInfoPop.showPop(context, iv_user, userName)
        }
        // The active tab gets the dark colour and a visible underline, the other the grey colour;
        // showTodayList does nothing until the list adapter exists.
        tv_today_index.setOnClickListener {
            tv_today_index.setTextColor(ContextCompat.getColor(context, R.color.color_22222B))
            tv_tomorrow_index.setTextColor(ContextCompat.getColor(context, R.color.color_BFC9D4))
            view_today_line.visibility = View.VISIBLE
            view_tomorrow_line.visibility = View.INVISIBLE
            showTodayList()
        }
        tv_tomorrow_index.setOnClickListener {
            tv_today_index.setTextColor(ContextCompat.getColor(context, R.color.color_BFC9D4))
            tv_tomorrow_index.setTextColor(ContextCompat.getColor(context, R.color.color_22222B))
            view_today_line.visibility = View.INVISIBLE
            view_tomorrow_line.visibility = View.VISIBLE
            showTomorrowList()

        }
        tv_check_more.setOnClickListener {
            OrderThumActivity.launch(context)
        }
        // Pull-to-refresh reloads the first page of both lists and the whole strip, which also
        // resets both cursors from the response.
        swi_pull_refresh.setListener(object : SpringView.OnFreshListener {
            override fun onLoadmore() {
            }

            override fun onRefresh() {
                loadIndexData()
            }

        })
        // Load-more sends the cursor of whichever tab is active when the footer is pulled.
        spring_index_load.setListener(object : SpringView.OnFreshListener {
            override fun onLoadmore() {
                if (currentTab == 0) {
                    loadMoreRooms(roomCursor)
                } else if (currentTab == 1) {
                    loadMoreRooms(roomNextCursor)
                }
            }

            override fun onRefresh() {

            }

        })
        // Retrying from the error page repeats the same first-page request.
        sl_index_state.setOnRetryClickListener {
            loadIndexData()
        }
    }

    /**
     * 初始化数据
     */
    private fun loadIndexData() {
        // Requests the first page (cursor 0, 30 rooms) of room states starting today, plus the
        // month calendars for the strip.
        ApiService.create(RoomApi::class.java)
                .getRoomStates(getTodayString(), 30, 0)
                .enqueue(object : Callback<HttpBaseModel<CalendarIndexData>> {
                    override fun onResponse(call: Call<HttpBaseModel<CalendarIndexData>>?, response: Response<HttpBaseModel<CalendarIndexData>>?) {
                        // A late answer after the view is gone is dropped.
                        if (view == null) return
                        swi_pull_refresh.finishRefresh()
                        // The generic error page is set again on every response because the status
                        // 10004 branch swaps in the permission page; without this reset a later
                        // network error would still show the permission page.
                        sl_index_state.setErrorLayout(R.layout.state_layout_error)
                        sl_index_state.setErrorImage(R.drawable.state_error_img)
                        sl_index_state.setErrorText(getString(R.string.error_retry_text))
                        if (!response?.isSuccessful!!) {
                            sl_index_state.showError()
                            return
                        }
                        // Server status 10004 selects the permission error page instead of the
                        // generic one.
                        if (response?.body()?.status == 10004) {
                            sl_index_state.setErrorLayout(R.layout.layout_erro_nopermission)
                            sl_index_state.setErrorImage(R.drawable.img_permission)
                            sl_index_state.setErrorText(getString(R.string.no_permission_room))
                            sl_index_state.showError()
                            return
                        }
                        val data = response?.body()?.data
                        if (data == null) {
                            sl_index_state.showError()
                            return
                        }
                        sl_index_state.showContent()
                        val allRooms = data.room_calendar
                        val allOrders = allRooms?.room_list
                        val roomsToday = data.room_state
                        // Cursor and more-flag are stored together with the list, so a later
                        // load-more continues from the end of this page.
                        roomsToday?.let { rooms ->
                            rooms.room_list?.let { newData ->
                                hasMore = rooms.more
                                roomCursor = rooms.cursor
                                mTodayList.clear()
                                mTodayList.addAll(newData)
                            }
                        }
                        val roomsTomorrow = data.room_next_state
                        roomsTomorrow?.let { rooms ->
                            rooms.room_list?.let { newData ->
                                hasNextMore = rooms.more
                                roomNextCursor = rooms.cursor
                                mTomorrowList.clear()
                                mTomorrowList.addAll(newData)
                            }
                        }
                        // The strip is converted anew on every load; only the first load creates
                        // the adapter, later loads refresh it with the new list.
                        allOrders?.let { all ->
                            if (orderThumAdapter == null) {
                                val thumData = all.toNewThumList()
                                orderThumAdapter = HouseOrderAdapter(context, thumData)
                                orderThumAdapter?.landlord = landlord
                                order_thum_view.adapter = orderThumAdapter
                            } else {
                                orderThumAdapter?.refresh(all.toNewThumList())
                            }
                        }

                        // On the first load the today tab is forced and its footer, background and
                        // empty state are set here; on later loads the active tab is shown again
                        // so the new rows and flags take effect.
                        if (orderHouseListAdapter == null) {
                            orderHouseListAdapter = OrderHouseListAdapter(context, mTodayList, landlord)
                            rv_order_house_list.adapter = orderHouseListAdapter
                            currentTab = 0
                            spring_index_load.setEnableFooter(hasMore)
                            if (hasMore) {
                                sl_room_state.setBackgroundColor(ContextCompat.getColor(context, R.color.color_FAF9F9))
                            } else {
                                sl_room_state.setBackgroundColor(ContextCompat.getColor(context, R.color.color_white))
                            }
                            if (mTodayList.isEmpty()) {
                                sl_room_state.showEmpty()
                            } else {
                                sl_room_state.showContent()
                            }
                        } else {
                            if (currentTab == 0) {
                                showTodayList()
                            } else if (currentTab == 1) {
                                showTomorrowList()
                            }
                        }
                    }

                    // A network failure shows the same generic error page as an unsuccessful
                    // response.
                    override fun onFailure(call: Call<HttpBaseModel<CalendarIndexData>>?, t: Throwable?) {
                        if (view == null) return
                        swi_pull_refresh.finishRefresh()
                        sl_index_state.setErrorLayout(R.layout.state_layout_error)
                        sl_index_state.setErrorImage(R.drawable.state_error_img)
                        sl_index_state.setErrorText(getString(R.string.error_retry_text))
                        sl_index_state.showError()
                    }
                })
    }

    /**
     * 订单(日期转换: Map表)
     */
    private fun ArrayList<OrderData>.toNewThumList(): java.util.ArrayList<NewThumData> {
        // For each room, every stay in order_calendar is expanded into marked days of the current
        // month, then combined with the room's fields and blocked dates into a NewThumData.
        val thumData = java.util.ArrayList<NewThumData>()
        for (orderData in this) {
            //新建房间对象
            val newData = NewThumData()
            //转换订单日期
            val calendarDay = java.util.ArrayList<ThumOrderDay>()
            // Each stay is read as a pair of check-in and check-out strings at indexes 0 and 1, so
            // every entry needs at least two elements.
            for (stay in orderData.order_calendar) {
                val start = stay[0]
                val end = stay[1]
                calendarDay.addAll(buildOrderDays(start, end))
            }
            //去除重复日期
            val calendarDateSet = HashSet(calendarDay)
            // Overlapping stays can yield the same day twice; the HashSet drops duplicates as
            // ThumOrderDay's equals and hashCode define them, and it does not keep the day order.
            calendarDay.clear()
            calendarDay.addAll(calendarDateSet)

            //转换房间模型
            newData.name = orderData.name
            newData.occupancyDescription = orderData.occupancyDescription
            // A room whose description is one of the status labels shows a rate of 0; otherwise
            // the rate is scaled by 100 and truncated, so 3.5 becomes 350.
            if (BnbConfig.statusLabels.contains(orderData.occupancyDescription)) {
                newData.rate = 0
            } else {
                newData.rate = (orderData.rate * 100).toInt()
            }
            //创建不可预订日期
            val shieldDays = HashMap<String, DateShield>()
            // Blocked dates are keyed by their shieldDate string; a later entry for the same date
            // replaces an earlier one.
            for (date in orderData.shieldList) {
                shieldDays[date.shieldDate] = date
            }
            newData.roomId = orderData.id
            newData.houseStatus = orderData.houseStatus
            newData.calendarModel = buildCalendarModel(calendarDay, shieldDays)
            newData.houseTitle = orderData.houseTitle
            newData.managementType = orderData.managementType
            thumData.add(newData)
        }
        return thumData
    }


    /**
     * 房间缩小模式数据
     */
    private fun buildOrderDays(start: String, end: String): java.util.ArrayList<ThumOrderDay> {
        // Both dates must match yyyy-MM-dd, or parse throws; the result lists only days inside the
        // current month, by day number.
        val calendarDay = java.util.ArrayList<ThumOrderDay>()
        val format = SimpleDateFormat("yyyy-MM-dd")
        val checkInDate = format.parse(start)
        val checkOutDate = format.parse(end)
        val currentMonthFirstDay = getFirstDayOfMonthDate()
        val currentMonthLastDay = getLastDayOfMonthDate()
        //订单结束时间比当前月第一天还早,则不处理日期
        val startDate = Calendar.getInstance()
        startDate.time = checkInDate
        // Walks day by day from check-in and stops at the check-out day, which is never added, or
        // once the month's last day is no longer after the current day; e.g. a stay from the 3rd
        // to the 6th yields the 3rd in start form and the 4th and 5th in middle form.
        while (currentMonthLastDay.after(startDate.time) && !isSameDay(checkOutDate, startDate.time)) {
            // Only days strictly after currentMonthFirstDay count here; earlier days are skipped,
            // except the one on the same day as the first, handled below.
            val isCurrentMonth = startDate.time.after(currentMonthFirstDay)
            /*当入住时间比(本月一月一号)大 则配当日订单*/
            if (isCurrentMonth) {
                // The day number comes from the formatted date, so the 5th gives 5.
                val dateParts = format.format(startDate.time).split("-")
                val dayInt = dateParts[2].toInt()
                if (calendarDay.isEmpty()) {
                    /*为空则为入住时间*/calendarDay.add(ThumOrderDay(dayInt, false, true, false, false))
                } else {
                    /*不为空则为中间日期*/
                    calendarDay.add(ThumOrderDay(dayInt, false, false, true, false))
                }
            } else {
                if (isSameDay(startDate.time, currentMonthFirstDay)) {
                    /*当前日期为本月第一天*/
                    val dateParts = format.format(startDate.time).split("-")
                    val dayInt = dateParts[2].toInt()
                    if (calendarDay.isEmpty()) {
                        //入住时间早于本月第一天则为中间日期
                        val offsetBetweenDatesStartOrder = getDaysBetweenDates(currentMonthFirstDay, checkInDate)
                        if (offsetBetweenDatesStartOrder > 0) {
                            calendarDay.add(ThumOrderDay(dayInt, false, false, true, false))
                        } else {
                            calendarDay.add(ThumOrderDay(dayInt, false, true, false, false))
                        }
                    } else {
                        calendarDay.add(ThumOrderDay(dayInt, false, false, true, false))
                    }
                }
            }
            startDate.add(Calendar.DATE, 1)
        }
        //离店时间晚于当前月最后一天, and the stay has begun by then
        if (checkOutDate.after(currentMonthLastDay) && !checkInDate.after(currentMonthLastDay)) {
            val dateParts = format.format(currentMonthLastDay).split("-")
            val dayInt = dateParts[2].toInt()
            val offsetBetweenDatesEndOrder = getDaysBetweenDates(checkOutDate, currentMonthLastDay)
            if (offsetBetweenDatesEndOrder > 1) {
                calendarDay.add(ThumOrderDay(dayInt, false, false, true, false))
            } else {
                calendarDay.add(ThumOrderDay(dayInt, false, false, false, true))
            }
        }

        /*重新处理日以及竖框*/
        if (calendarDay.size == 1) {
            val offsetBetweenDatesEndOrder = getDaysBetweenDates(checkOutDate, currentMonthLastDay)
            if (offsetBetweenDatesEndOrder <= 1) {
                /*从当前月的第一天至订单开始时间间隔多天*/
                val offsetBetweenDatesStartOrder = getDaysBetweenDates(currentMonthFirstDay, checkInDate)
                if (offsetBetweenDatesStartOrder > 1) {
                    calendarDay[0].isStart = false
                    calendarDay[0].isSingle = false
                    calendarDay[0].isMiddle = false
                    calendarDay[0].isEnd = true
                } else {
                    calendarDay[0].isStart = true
                    calendarDay[0].isSingle = true
                    calendarDay[0].isMiddle = false
                    calendarDay[0].isEnd = false
                }
            } else {
                /*从当前月的第一天至订单开始时间间隔多天*/
                val offsetBetweenDatesStartOrder = getDaysBetweenDates(currentMonthFirstDay, checkInDate)
                if (offsetBetweenDatesStartOrder > 1) {
                    calendarDay[0].isStart = false
                    calendarDay[0].isSingle = false
                    calendarDay[0].isMiddle = false
                    calendarDay[0].isEnd = true
                } else {
                    calendarDay[0].isStart = true
                    calendarDay[0].isSingle = false
                    calendarDay[0].isMiddle = false
                    calendarDay[0].isEnd = false
                }
            }

        } else if (calendarDay.size > 1) {
            val offsetBetweenDatesEndOrder = getDaysBetweenDates(checkOutDate, currentMonthLastDay)
            // With several days, the last one turns from middle into end when check-out falls
            // within one day of the month's last day by this measure.
            if (offsetBetweenDatesEndOrder <= 1) {
                calendarDay[calendarDay.size - 1].isEnd = true
                calendarDay[calendarDay.size - 1].isMiddle = false
            }
        }
        return calendarDay
    }

    /**
     * 订单(日期转换)
     */
    private fun buildCalendarModel(calendarDays: java.util.ArrayList<ThumOrderDay>?, shieldDays: HashMap<String, DateShield>): ThumCalendarMonthModel {
        // The model covers the current year and month, where Calendar.MONTH counts January as 0,
        // and carries the blocked dates even when no day is marked.
        val todayCalendar = Calendar.getInstance()
        val calendarModel = ThumCalendarMonthModel(todayCalendar.get(Calendar.YEAR),
                todayCalendar.get(Calendar.MONTH), shieldDays)
        /********创建日历日期********/
        if (calendarDays == null) {
            return calendarModel
        }
        for (day in calendarDays) {
            // Days the model has no entry for come back null and are skipped through the safe
            // calls; every day found is flagged as part of a selected range.
            val dayModel = calendarModel.getDayModel(day.day)
            dayModel?.isSelectedStartDay = day.isStart
            dayModel?.isSelectedEndDay = day.isEnd
            dayModel?.isBetweenStartAndEndSelected = day.isMiddle
            dayModel?.singleDay = day.isSingle
            dayModel?.hasSelectedStartAndEnd = true
        }
        return calendarModel
    }

    /**
     * 转换城市
     */
    private fun loadPlaces(): java.util.ArrayList<Place> {
        // Turns the locally stored places into Place objects; a null query result gives an empty
        // list.
        val modelList = HousePlaceOperator.getInstance().queryAll()
        val places = java.util.ArrayList<Place>()
        modelList?.forEach {
            places.add(Place(it.getPlaceId(), it.getPlaceName()))
        }
        return places
    }


    /*** 初始化基本数据--用户名：当前城市：是否房东*/
    private fun initUserAndCity() {
        val user = UserInfoOperator.instance.queryFirst()
        // The email is shown as the user name, and the name is used instead when the email is
        // empty.
        userName = user?.email
        if (TextUtils.isEmpty(userName)) {
            userName = user?.name
        }
        user?.let {
            //设置当前城市
            placeId = it.place
            it.placeName?.let { name ->
                tv_switch_city.text = name
            }
        }
        // With no stored place, the default city id and its label are used, so later parsing
        // always has a number.
        if (TextUtils.isEmpty(placeId)) {
            placeId = "1"
            tv_switch_city.text = "北京"
        }
        val cityName = tv_switch_city.text
        // When the user record gives an id but no name, the label is looked up among the stored
        // places by comparing ids as strings.
        if (TextUtils.isEmpty(cityName)) {
            for (place in loadPlaces()) {
                if (place.placeId.toString() == placeId) {
                    tv_switch_city.text = place.placeName
                    break
                }
            }
        }
        landlord = user?.let { it.landlord == 1 } ?: false
        // The application-wide place is an Int, so a non-numeric placeId would throw here.
        BnbApplication.instance.extraInfo.place = Integer.parseInt(placeId)
    }

    /**
     * 局部刷新房间
     * @param roomId
     */
    private fun updateRoomItem(roomId: Long, position: Int) {
        // Refetches one room's orders for the current month and replaces the row at the given
        // position with the first converted room; failures are ignored.
        ApiService.create(RoomApi::class.java)
                .getOrderCalendarByRoom(getFirstDayOfCurrentMonth(), getLastDayOfCurrentMonth(), roomId.toString())
                .enqueue(object : Callback<HttpBaseModel<RoomList>> {
                    override fun onFailure(call: Call<HttpBaseModel<RoomList>>?, t: Throwable?) {
                    }

                    override fun onResponse(call: Call<HttpBaseModel<RoomList>>?, response: Response<HttpBaseModel<RoomList>>?) {
                        if (response == null || !response.isSuccessful) {
                            return
                        }
                        val allOrders = response.body()?.data?.room_list
                        allOrders?.let { all ->
                            val thumList = all.toNewThumList()
                            if (!thumList.isEmpty()) {
                                val data = thumList[0]
                                orderThumAdapter?.updateItem(data, position)
                            }
                        }
                    }
                })
    }

    /**
     * 修改日租日历更新消息
     */
    private fun fetchRoomOrders(start: String, end: String, roomId: String) {
        // Unlike updateRoomItem, this requires status 0 and a non-empty list, then finds the row
        // to replace by roomId.
        ApiService.create(RoomApi::class.java).getOrderCalendarByRoom(start, end, roomId)
                .enqueue(object : Callback<HttpBaseModel<RoomList>> {
                    override fun onFailure(call: Call<HttpBaseModel<RoomList>>?, t: Throwable?) {
                    }

                    override fun onResponse(call: Call<HttpBaseModel<RoomList>>?,
                                            response: Response<HttpBaseModel<RoomList>>?) {
                        if (response == null || !response.isSuccessful) {
                            return
                        }
                        val status = response.body()?.status
                        val allOrders: java.util.ArrayList<OrderData>? = response.body()?.data?.room_list
                        if (status != 0) {
                            return
                        }
                        if (allOrders == null || allOrders.isEmpty()) {
                            return
                        }
                        // Only the first returned room is used, as the request names a single
                        // room.
                        val newData = allOrders.toNewThumList()[0]
                        val all = orderThumAdapter?.mList ?: return
                        for ((i, bean) in all.withIndex()) {
                            if (newData.roomId == bean.roomId) {
                                orderThumAdapter?.updateItem(newData, i)
                                break
                            }
                        }
                    }
                })
    }

    /**
     * 数据回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }
        // A city picked in SwitchCityActivity returns as request 100 with result 1001 and a Place
        // extra.
        if (requestCode == 100 && resultCode == 1001) {
            //更改城市
            val place = data.getParcelableExtra<Place>("place")
            place?.let {
                placeId = it.placeId.toString()
                BnbApplication.instance.extraInfo.place = it.placeId.toInt()
                tv_switch_city.text = it.placeName
                val contentValues = ContentValues()
                contentValues.put("place", placeId)
                contentValues.put("placeName", it.placeName)
                // The new city is written into the local user row matched by name or email, so
                // initUserAndCity restores it on the next start.
                UserInfoOperator.instance.update(contentValues, "name=? or email=?", arrayOf(userName!!, userName!!))
                //房间重新绑定数据
                if (RxBus.instance.hasObservers()) {
                    // Posting only when something observes RxBus avoids sending the city change
                    // into an empty bus.
                    RxBus.instance.post(SwitchCity())
                }
                sl_index_state.visibility = View.VISIBLE
                sl_index_state.showLoading()
                // The whole screen shows the loading state and reloads for the new city.
                loadIndexData()
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the two subscriptions kept in fields need unregistering here; the third is bound to
        // the lifecycle.
        RxBus.instance.unRegist(orderEvents)
        RxBus.instance.unRegist(deleteOrderEvent)
    }


    /**
     * 返回可滚动view
     *
     * @return
     */
    override fun getScrollableView(): View {
        // The house list is returned as the scrollable child, since this fragment is registered as
        // the container with both layout_scrollable's helper and swi_pull_refresh.
        return rv_order_house_list
    }

    /**
     * 切换城市消息
     */
    inner class SwitchCity


    /**
     * 今日房间数据
     */
    private fun showTodayList() {
        // Besides swapping the data, it sets the empty state, the footer and the background from
        // the today flags, scrolls back to the top and records tab 0.
        val adapter = orderHouseListAdapter
        if (adapter != null) {
            if (mTodayList.isEmpty()) {
                sl_room_state.showEmpty()
            } else {
                sl_room_state.showContent()
            }
            spring_index_load.setEnableFooter(hasMore)
            if (hasMore) {
                sl_room_state.setBackgroundColor(ContextCompat.getColor(context, R.color.color_FAF9F9))
            } else {
                sl_room_state.setBackgroundColor(ContextCompat.getColor(context, R.color.color_white))
            }
            adapter.refreshDate(mTodayList)
            rv_order_house_list.scrollToPosition(0)
            currentTab = 0
        }
    }

    /**
     * 明日房间数据
     */
    private fun showTomorrowList() {
        // Mirrors showTodayList with the tomorrow list and flags, and records tab 1.
        val adapter = orderHouseListAdapter
        if (adapter != null) {
            if (mTomorrowList.isEmpty()) {
                sl_room_state.showEmpty()
            } else {
                sl_room_state.showContent()
            }
            spring_index_load.setEnableFooter(hasNextMore)
            if (hasNextMore) {
                sl_room_state.setBackgroundColor(ContextCompat.getColor(context, R.color.color_FAF9F9))
            } else {
                sl_room_state.setBackgroundColor(ContextCompat.getColor(context, R.color.color_white))
            }
            adapter.refreshDate(mTomorrowList)
            rv_order_house_list.scrollToPosition(0)
            currentTab = 1
        }
    }

    /**
     * 加载更多
     */
    private fun loadMoreRooms(cursorRoomId: Int) {
        // Fetches the next page from the given cursor with the same date and page size as the
        // first load.
        ApiService.create(RoomApi::class.java).getRoomStates(getTodayString(), 30, cursorRoomId)
                .enqueue(object : Callback<HttpBaseModel<CalendarIndexData>> {
                    override fun onResponse(call: Call<HttpBaseModel<CalendarIndexData>>?,
                                            response: Response<HttpBaseModel<CalendarIndexData>>?) {
                        if (view == null) return
                        // The footer is stopped before any check, so it stops spinning even when
                        // the response is unusable.
                        spring_index_load.onFinishFreshAndLoad()
                        if (response == null || !response.isSuccessful) {
                            return
                        }
                        var roomList: ArrayList<HouseData>? = null
                        // currentTab is read when the response arrives, and a tab that has no more
                        // pages discards the response.
                        if (currentTab == 0) {
                            if (!hasMore) {
                                return
                            }
                            roomList = response.body()?.data?.room_state?.room_list
                            roomList?.run {
                                response.body()?.data?.room_state?.let {
                                    // The cursor and flag are updated before the rows are
                                    // appended, so the next pull continues from this page and
                                    // hides the footer once the last page is in.
                                    roomCursor = it.cursor
                                    hasMore = it.more
                                    spring_index_load.setEnableFooter(hasMore)
                                }
                                mTodayList.addAll(this)
                                orderHouseListAdapter?.let {
                                    it.addMoreData(this)
                                }
                            }
                        } else if (currentTab == 1) {
                            if (!hasNextMore) {
                                return
                            }
                            roomList = response.body()?.data?.room_next_state?.room_list
                            roomList?.run {
                                response.body()?.data?.room_next_state?.let {
                                    hasNextMore = it.more
                                    roomNextCursor = it.cursor
                                    spring_index_load.setEnableFooter(hasNextMore)
                                }
                                mTomorrowList.addAll(this)
                                orderHouseListAdapter?.let {
                                    it.addMoreData(this)
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<HttpBaseModel<CalendarIndexData>>?, t: Throwable?) {
                        if (view == null) return
                        spring_index_load.onFinishFreshAndLoad()
                    }
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
