/*
 * Shows a paged, pull-to-refresh list of rooms fetched from RoomApi, either as a general listing
 * filtered by a status category picked in a popup, or as keyword search results. The arguments
 * from newInstance set the mode in onCreate, and onActivityCreated builds the views, adapter and
 * popup and sends the first request. After that, refresh, load-more, city-switch events, filter
 * picks and retries all call requestRooms, whose answers are handled by applyRoomList. The cursor
 * field carries paging state between calls, and isRequestingData blocks overlapping requests. Room
 * password changes, from the dialog or from an RxBus event, are written into the matching rows of
 * the adapter's list.
 */
package com.qs.bnb.ui.fragment

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import com.liaoinstan.springview.widget.SpringView
import com.qs.bnb.R
import com.qs.bnb.bean.ChangePwdResult
import com.qs.bnb.bean.HomeRoomList
import com.qs.bnb.config.BnbConfig
import com.qs.bnb.db.table.RentCategoryOperator
import com.qs.bnb.db.table.UserInfoOperator
import com.qs.bnb.net.ApiService
import com.qs.bnb.net.HttpBaseModel
import com.qs.bnb.net.api.RoomApi
import com.qs.bnb.ui.activity.SearchListActivity
import com.qs.bnb.ui.adapter.SearchRoomAdapter
import com.qs.bnb.ui.custom.BnbFooter
import com.qs.bnb.ui.custom.BnbHeader
import com.qs.bnb.ui.custom.DialogChagePwd
import com.qs.bnb.ui.custom.LoadingPop
import com.qs.bnb.ui.custom.PopupFilterAll
import com.qs.bnb.ui.custom.StateLayout
import com.qs.bnb.util.DisplayUtils
import com.qs.bnb.util.RxBus
import com.qs.bnb.util.showToast
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_house_list.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HouseFragment : Fragment(), DialogChagePwd.OnChageListener,
    PopupFilterAll.FilterAllCheckedListener {

    companion object {

        /**
         * Stores the keyword and search flag in the fragment arguments, which onCreate reads back;
         * arguments are kept when the system recreates the fragment.
         */
        fun newInstance(keyWord: String, isSearch: Boolean): HouseFragment {
            val fragment = HouseFragment()
            val args = Bundle()
            args.putString("key_word", keyWord)
            args.putBoolean("is_search", isSearch)
            fragment.arguments = args
            return fragment
        }
    }

    // 下拉选择框
    lateinit var pop: PopupFilterAll
    private lateinit var down: Drawable
    private lateinit var up: Drawable
    /**
     * True while the filter popup is open; showFilterPop sets it, onPopupDismissed clears it, and
     * the tab_all click reads it to choose between opening and closing.
     */
    private var popOpen: Boolean = false
    private var showPop: Boolean = false

    /**
     * Subscribed in onViewCreated and released in onDestroy.
     */
    private lateinit var cityEvents: Disposable
    /**
     * Subscribed in onCreate and released in onDestroy.
     */
    private lateinit var roomPwdEvents: Disposable

    // 当前的房间类型
    private var currentId = "1"

    //用于防止连续点击
    var isRequesting: Boolean = false
        get() = isRequestingData
    /**
     * The in-flight flag: requestRooms sets it, and both of its callbacks clear it; the
     * isRequesting getter returns this value.
     */
    var isRequestingData: Boolean = false

    // 当前用户名
    var userName: String? = null

    /**
     * One API client per fragment instance, shared by the room list and password requests.
     */
    var api: RoomApi = ApiService.create(RoomApi::class.java)

    // 房间列表适配器
    var adapter: SearchRoomAdapter? = null

    // 请求参数
    var cursor = "0"

    // 房间分类 id 与名称的映射
    private lateinit var categoryMap: HashMap<Int, String>

    // 房间列表动画
    private val controller by lazy {
        // Lazy, so context is read only on first use in onActivityCreated, when the fragment is
        // already attached.
        AnimationUtils.loadLayoutAnimation(
            context,
            R.anim.layout_animation_from_bottom
        )
    }

    /**
     * Shown when the filter changes and dismissed by both requestRooms callbacks.
     */
    private val loadingPop by lazy {
        LoadingPop(context, true)
    }

    /**
     * Copied from each page's more flag and used to turn the load-more footer on or off.
     */
    var hasMore: Boolean = false

    // 搜索关键字
    var keyWord = ""

    // 是否是从搜索页跳进来的
    var isSearch: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key becomes an empty string, so requests never get a null keyword.
        keyWord = arguments.getString("key_word") ?: ""
        isSearch = arguments.getBoolean("is_search")
        // 箭头初始化
        down = ContextCompat.getDrawable(activity, R.drawable.arrow_down)
        up = ContextCompat.getDrawable(activity, R.drawable.arrow_up)
        // setCompoundDrawables draws a drawable using its bounds, so the bounds are set once here;
        // an arrow without bounds would not appear on tab_all.
        up.setBounds(0, 0, up.minimumWidth, up.minimumHeight)
        down.setBounds(0, 0, down.minimumWidth, down.minimumHeight)
        // 密码更新通知
        roomPwdEvents = RxBus.instance.toObservable(HouseBaseInfoFragment.RoomPwd::class.java).subscribe {
            // The event carries a room id and a new password, which are written into the loaded
            // list.
            updateRoomPassword(it.roomId, it.pwd)
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_house_list, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 监听切换城市事件
        cityEvents = RxBus.instance.toObservable(CalendarFragment.SwitchCity::class.java).subscribe {
            // A city switch reloads from the first page with the current category, but only when
            // no request is running.
            if (!isRequesting) {
                cursor = "0"
                requestRooms(cursor, keyWord, currentId)
            }
        }

        // 设置 Header 为 Bnb 样式
        sv_load_view.header = BnbHeader(context)
        sv_load_view.footer = BnbFooter(context)
        sv_load_view.setListener(object : SpringView.OnFreshListener {
            override fun onLoadmore() {
                // Load-more continues from the cursor saved by the last applyRoomList.
                if (!isRequestingData) {
                    // 判断当前筛选条件是否存在
                    if (BnbConfig.listingStatuses[currentId] != null) {
                        requestRooms(cursor, keyWord, currentId, false)
                    } else {
                        requestRooms(cursor, keyWord, "", false)
                    }
                }
            }

            override fun onRefresh() {
                if (!isRequesting) {
                    // Setting the cursor back to "0" makes applyRoomList replace the list rather
                    // than append to it.
                    cursor = "0"
                    // 判断当前筛选条件是否存在
                    if (BnbConfig.listingStatuses[currentId] != null) {
                        requestRooms(cursor, keyWord, currentId)
                    } else {
                        requestRooms(cursor, keyWord)
                    }
                }
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // 是否是搜索请求
        if (isSearch) {
            // The mode decides which title bar views are shown before any request is made.
            keywordSearch()
        } else {
            commonSearch()
        }

        loadUserName()

        // Built before the adapter because the adapter receives it just below.
        categoryMap = buildCategoryMap()

        // searchView 用来打开 全局搜索页
        searchView.setOnClickListener {
            // Opens the search page with the current keyword filled in.
            SearchListActivity.Launcher.lunch(context, keyWord)
        }
        backBtn.setOnClickListener {
            // Back does something only in search mode; commonSearch hides the button otherwise.
            if (isSearch) {
                activity.finish()
            }
        }

        // 适配器初始化
        adapter = SearchRoomAdapter(context, this)
        adapter?.categoryMap = categoryMap

        // recycler_view 列表
        recyclerView.layoutAnimation = controller
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = layoutManager
        adapter?.search = isSearch
        recyclerView.adapter = adapter

        if (isSearch) {
            // Search mode clears the category and asks for the first page with no status. Common
            // mode asks for category "1", which matches the starting currentId and the popup's
            // starting selection.
            currentId = ""
            requestRooms("0", keyWord)
        } else {
            requestRooms("0", keyWord, "1")
        }

        // 状态控制
        stateLayout.setOnRetryClickListener {
            // Retry asks for the first page with the keyword and no status argument.
            requestRooms("0", keyWord)
        }
        // 初始化 弹出框
        pop = PopupFilterAll(activity, titleBar, black_bg, "1", this)
        // 点击背景隐藏弹出框
        black_bg.setOnClickListener {
            // Tapping the dimmed background closes the popup.
            pop.hide()
        }
    }

    /**
     * 通用搜索的场景
     */
    private fun commonSearch() {
        // Common mode shows the filter tab and search icon and hides back.
        tab_all.visibility = View.VISIBLE
        search_icon.visibility = View.VISIBLE
        backBtn.visibility = View.GONE
        // 所有房间分类的条件筛选
        tab_all.setOnClickListener {
            if (!isRequesting) {
                // Clicks are ignored while a request runs. An open popup is closed; a closed one
                // is opened.
                if (popOpen) {
                    // 关闭
                    pop.hide()
                } else {
                    resetShowPop()
                    showFilterPop()
                }
            }
        }
    }

    /**
     * 打开分类筛选弹出框
     */
    fun showFilterPop() {
        // The tab shows the up arrow while the popup is open; onPopupDismissed puts the down arrow
        // back.
        popOpen = true
        showPop = false
        tab_all.setCompoundDrawables(null, null, up, null)
        pop.show()
    }

    fun resetShowPop() {
        showPop = false
    }

    /**
     * 搜索指定关键字的场景
     */
    private fun keywordSearch() {
        // Hides the filter tab and search icon, moves the search bar to the left edge with its own
        // padding, and shows the keyword and the back button.
        search_icon.visibility = View.GONE
        // 搜索条
        searchView.setPadding(DisplayUtils.dpToPx(context, 15f), 0, 0, 0)
        (searchView.layoutParams as RelativeLayout.LayoutParams).leftMargin =
            (DisplayUtils.dpToPx(context, 0f))
        backBtn.visibility = View.VISIBLE
        searchView.text = keyWord
        tab_all.visibility = View.GONE
    }

    /**
     * 新的搜索请求进来
     */
    fun onNewIntent(intent: Intent) {
        keyWord = intent.getStringExtra("key_word")
        searchView.text = keyWord
        // Asks for the first page with the new keyword, so the answer replaces the list.
        requestRooms("0", keyWord)
    }

    /**
     * 请求房间列表
     * @param cursor 分页标识，首次传 0
     * @param keyword 搜索关键字
     * @param catId 需要请求的房间的分类的 id
     */
    private fun requestRooms(cursor: String, keyword: String, catId: String = "", isCanReFresh: Boolean = true) {
        // Set here and cleared by every answer, the no-permission one included, and on failure.
        isRequestingData = true
        // catId is sent as the status filter; the default empty string sends no category.
        api.getRoomList(cursor, keyword, status = catId).enqueue(object : Callback<HttpBaseModel<HomeRoomList>> {
            override fun onResponse(call: Call<HttpBaseModel<HomeRoomList>>?, response: Response<HttpBaseModel<HomeRoomList>>?) {
                // Clearing the flag before the view check keeps it from staying true when the
                // answer arrives after the view is gone.
                isRequestingData = false
                // The view may be gone when a late answer arrives.
                if (view == null) return
                sv_load_view.onFinishFresh()
                loadingPop.dismiss()
                // 没有房间权限
                if (response?.body() != null &&
                    response.body()!!.status == 10004) {
                    // Swaps in the no-permission error layout; it stays in place until onFailure
                    // sets the generic error layout again.
                    stateLayout.setErrorLayout(R.layout.layout_erro_nopermission)
                    stateLayout.setErrorImage(R.drawable.img_permission)
                    stateLayout.setErrorText(getString(R.string.no_permission_house))
                    stateLayout.showError()
                } else {
                    // Content is shown first, and then applyRoomList or showEmpty may replace it.
                    // A null response leaves the list as it was.
                    stateLayout.showContent()
                    if (response != null) {
                        if (response.isSuccessful && response.body() != null && response.body()!!.status == 0) {
                            // Status 0 means success, and its data must be present, because of the
                            // non-null assertion.
                            applyRoomList(response.body()!!.data!!, cursor)
                        } else {
                            stateLayout.showEmpty()
                        }
                    }
                }
            }

            override fun onFailure(call: Call<HttpBaseModel<HomeRoomList>>?, t: Throwable?) {
                isRequestingData = false
                if (view == null) return
                loadingPop.dismiss()
                // The generic error layout is set again because an earlier no-permission answer
                // may have replaced it.
                stateLayout.setErrorLayout(R.layout.state_layout_error)
                stateLayout.setErrorImage(R.drawable.state_error_img)
                stateLayout.setErrorText(getString(R.string.error_retry_text))
                stateLayout.showError()
                sv_load_view.onFinishFresh()
                (t!! as java.lang.Throwable).printStackTrace()
            }
        })
    }

    private fun loadUserName() {
        val user = UserInfoOperator.instance.queryFirst()
        // The email is preferred; the name is used when the email is null or empty. With no stored
        // user, userName stays null.
        userName = if (user != null) {
            user.email
        } else {
            null
        }
        if (TextUtils.isEmpty(userName)) {
            userName = if (user != null) {
                user.name
            } else {
                null
            }
        }
    }

    private fun applyRoomList(data: HomeRoomList, cursor: String) {
        val roomAdapter = adapter!!
        // Cursor "0" marks a first page, which replaces the list; any other cursor appends. For
        // example, a first page of 10 rooms with next cursor "c1", followed by load-more with
        // "c1", shows 20 rows.
        if ("0" == cursor) {
            // The old list is emptied, then the adapter takes the page's own list, which later
            // pages are appended to.
            roomAdapter.homeRoomList.clear()
            roomAdapter.homeRoomList = data.room_list
            if (roomAdapter.homeRoomList.isEmpty()) {
                // The empty text depends on the mode, and the search-empty image is set only in
                // search mode.
                stateLayout.showEmpty()
                if (isSearch) {
                    stateLayout.setEmptyImage(R.drawable.search_empty)
                    stateLayout.setEmptyText(getString(R.string.search_room_empty))
                } else {
                    stateLayout.setEmptyText(getString(R.string.room_list_empty))
                }
            } else {
                stateLayout.showContent()
            }
        } else {
            stateLayout.showContent()
            roomAdapter.homeRoomList.addAll(data.room_list)
        }
        // roomCount is the server's published total, not the number of rows loaded.
        roomAdapter.roomCount = data.totalPublishedCount
        roomAdapter.notifyDataSetChanged()

        hasMore = data.more
        // Saves the next page cursor, which load-more sends.
        this.cursor = data.cursor
        // The footer follows hasMore, so a refresh or filter change after a last page can load again.
        sv_load_view.setEnableFooter(hasMore)
    }

    private fun buildCategoryMap(): HashMap<Int, String> {
        val map = HashMap<Int, String>()
        // Maps category ids to names from local storage; a null query result gives an empty map.
        val categoryOperator = RentCategoryOperator.getInstance()
        val categories = categoryOperator.queryAll()
        if (categories != null) {
            for (cat in categories) {
                map[cat.id] = cat.name
            }
        }
        return map
    }

    // 修改房间密码确认按钮
    override fun onConfirm(roomId: String, pwd: String) {
        // Called from the password dialog. The local list is updated only when the server answers
        // with status 0.
        api.changeDoorPassword(roomId, pwd).enqueue(object : Callback<HttpBaseModel<ChangePwdResult>> {
            override fun onResponse(
                call: Call<HttpBaseModel<ChangePwdResult>>?,
                response: Response<HttpBaseModel<ChangePwdResult>>?
            ) {
                if (response?.body() != null && response.body()!!.status == 0) {
                    showToast(context, "修改成功")
                    updateRoomPassword(roomId, pwd)
                } else {
                    val body = response?.body()
                    // The failure toast adds the server's message when there is a body.
                    showToast(context, if (body != null) "修改失败 ${body.message}" else "修改失败")
                }
            }

            override fun onFailure(call: Call<HttpBaseModel<ChangePwdResult>>?, t: Throwable?) {
                showToast(context, "修改失败")
            }
        })
    }

    fun updateRoomPassword(roomId: String, pwd: String) {
        val roomAdapter = adapter!!
        // The whole list is scanned, so every row with that id is updated.
        for ((index, room) in roomAdapter.homeRoomList.withIndex()) {
            // Matches the id exactly; the matching row is redrawn through notifyItemChanged.
            if (room.id == roomId) {
                room.door_password = pwd
                roomAdapter.notifyItemChanged(index)
            }
        }
    }

    // 切换条件
    override fun onFilterAllChecked(id: String) {
        // Ignored while a request runs. Otherwise it shows loading, restarts at the first page,
        // and saves the id for later refresh and load-more. The tab shows the status name, or "全部"
        // when the id has no entry.
        if (!isRequesting) {
            loadingPop.show()
            cursor = "0"
            currentId = id
            requestRooms(cursor, keyWord, id)
            tab_all.text = BnbConfig.listingStatuses[id] ?: "全部"
        }
    }

    override fun onPopupDismissed() {
        // Matches the up arrow set in showFilterPop.
        popOpen = false
        tab_all.setCompoundDrawables(null, null, down, null)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding the fragment closes any open popup.
        if (pop.isShowing()) {
            pop.hide()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both bus subscriptions are released here, so neither handler runs after the fragment is
        // destroyed.
        RxBus.instance.unRegist(cityEvents)
        RxBus.instance.unRegist(roomPwdEvents)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
