/*
 * Shows the rooms available between two dates taken from the launching intent, loaded from
 * RoomApi.getAvailableRooms in pages of 30 and appended as the user pulls up. onCreate loads the
 * category map before setupViews, which reads the dates, fills the date header and requests the
 * first page. Each load sends the shared cursor and then replaces it with the cursor in the
 * response. Later loads come from the footer pull or the retry button. Tapping the date header
 * finishes with result 101 to the caller, which used request code 100.
 */
package com.qs.bnb.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.animation.AnimationUtils
import com.liaoinstan.springview.widget.SpringView
import com.qs.bnb.R
import com.qs.bnb.bean.EmptyHouseData
import com.qs.bnb.db.table.RentCategoryOperator
import com.qs.bnb.db.table.UserInfoOperator
import com.qs.bnb.net.ApiService
import com.qs.bnb.net.HttpBaseModel
import com.qs.bnb.net.api.RoomApi
import com.qs.bnb.ui.adapter.EmptyHouseAdapter
import com.qs.bnb.ui.custom.BnbFooter
import kotlinx.android.synthetic.main.activity_empty_house.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 *全部在租房源
 */
class EmptyHouseActivity : BaseActivity() {
    companion object {
        /**
         * Both dates must be non-null, because setupViews unwraps them with !! before the first
         * request. Pressing back finishes without setResult, so the caller gets RESULT_CANCELED
         * instead of 101.
         */
        fun start(activity: BaseActivity, start: String, end: String) {
            val intent = Intent(activity, EmptyHouseActivity::class.java)
            intent.putExtra("startDate", start)
            intent.putExtra("endDate", end)
            activity.startActivityForResult(intent, 100)
        }
    }

    private var adapter: EmptyHouseAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    private var startDate: String? = null
    private var endDate: String? = null
    private lateinit var categoryMap: HashMap<Int, String>
    private var more: Boolean? = false
    /**
     * Paging position sent with every request. It starts at 0, and the callbacks treat 0 as the
     * first page.
     */
    private var cursor: Int? = 0
    /**
     * Lazy, so the user table is read at most once: the first time a non-empty page creates the
     * adapter.
     */
    private val isLandlord by lazy {
        val field = UserInfoOperator.instance.queryFirst()
        field != null && field.landlord == 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_empty_house)
        setLightStatusBar()
        // Assigned before setupViews starts the first request, so the lateinit map is ready when a
        // response builds the adapter.
        categoryMap = loadCategoryMap()
        setupViews()
    }

    private fun setupViews() {
        startDate = intent.getStringExtra("startDate")
        endDate = intent.getStringExtra("endDate")
        // Each date is split on "-", and parts 1 and 2 are shown as month and day. A string with
        // fewer than three parts throws when indexed. A missing extra prints "null" here and then
        // fails at the !! below.
        val startDateArray = startDate?.split("-")
        val endDateArray = endDate?.split("-")
        val startMonth = startDateArray?.get(1)
        val startDay = startDateArray?.get(2)
        val endMonth = endDateArray?.get(1)
        val endDay = endDateArray?.get(2)
        tv_date_range.text = "$startMonth${getString(R.string.month_text)}$startDay${getString(R.string.day_text)}" +
                " - " + "$endMonth${getString(R.string.month_text)}$endDay${getString(R.string.day_text)}"
        iv_back.setOnClickListener {
            finish()
        }
        tv_date_range.setOnClickListener {
            setResult(101)
            finish()
        }
        // With the header off only pull-up loading is possible, which is why onRefresh does
        // nothing.
        spring_pull.setEnableHeader(false)
        spring_pull.setFooter(BnbFooter(this))
        spring_pull.setListener(object : SpringView.OnFreshListener {
            override fun onRefresh() {
            }

            override fun onLoadmore() {
                loadEmptyHouses(startDate!!, endDate!!)
            }
        })
        val controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_from_bottom)
        layoutManager = LinearLayoutManager(this)
        layoutManager?.orientation = LinearLayoutManager.VERTICAL
        rv_empty_house_list.layoutManager = layoutManager
        rv_empty_house_list.itemAnimator = DefaultItemAnimator()
        rv_empty_house_list.layoutAnimation = controller
        rv_empty_house_list.scheduleLayoutAnimation()
        // The first request goes out with cursor 0.
        loadEmptyHouses(startDate!!, endDate!!)
        // Retry sends the current cursor. After a first-page error that is still 0, so page one is
        // requested again.
        layout_state_empty_house.setOnRetryListener(View.OnClickListener {
            loadEmptyHouses(startDate!!, endDate!!)
        })
    }

    private fun loadEmptyHouses(startDate: String, endDate: String) {
        val roomApi = ApiService.create(RoomApi::class.java)
        // cursor is only ever given non-null values, so the !! holds.
        roomApi.getAvailableRooms(startDate, endDate, 30, cursor!!).enqueue(object : Callback<HttpBaseModel<EmptyHouseData>> {
            override fun onResponse(call: Call<HttpBaseModel<EmptyHouseData>>?, response: Response<HttpBaseModel<EmptyHouseData>>?) {
                // Stops the footer animation on every response, including errors, so the next pull
                // can start a load.
                spring_pull.onFinishFreshAndLoad()
                if (response != null) {
                    layout_state_empty_house.showContent()
                    if (response.isSuccessful && response.body()?.status == 0) {
                        val body = response.body()
                        val list = body?.data?.room_list
                        more = body?.data?.more
                        // The cursor is replaced before the empty check below, so the check sees
                        // the value the server just returned; an answer without one keeps the old.
                        cursor = body?.data?.cursor ?: cursor
                        if (list != null && !list.isEmpty()) {
                            // The first non-empty page creates the adapter and hands it the
                            // landlord flag and the category names. Every later page is appended
                            // to it.
                            if (adapter == null) {
                                adapter = EmptyHouseAdapter(this@EmptyHouseActivity, list)
                                adapter?.landlord = isLandlord
                                adapter?.setCategory(categoryMap)
                                rv_empty_house_list.adapter = adapter
                            } else {
                                adapter?.addData(list)
                            }
                        } else {
                            // An empty page shows the empty state only when the cursor is 0. On
                            // later pages the rows already shown stay.
                            if (cursor == 0) {
                                layout_state_empty_house.showEmpty()
                            }
                        }
                    } else {
                        // An HTTP error or an error status lands here. The cursor still holds the
                        // value sent with this request, so the error state replaces the list only
                        // on the first page.
                        if (cursor == 0) {
                            layout_state_empty_house.showError()
                        }
                    }
                }
            }

            override fun onFailure(call: Call<HttpBaseModel<EmptyHouseData>>?, t: Throwable?) {
                spring_pull.onFinishFreshAndLoad()
                // On a network failure the error state appears only if nothing has loaded yet.
                // Otherwise the list stays and the user can pull again.
                if (adapter == null) {
                    layout_state_empty_house.showError()
                }
            }
        })
    }

    /**
     * Builds an id-to-name map from the local rent category table. A null result gives an empty
     * map, and for a duplicate id the later name wins.
     */
    private fun loadCategoryMap(): HashMap<Int, String> {
        val map = HashMap<Int, String>()
        val list = RentCategoryOperator.getInstance().queryAll()
        if (list != null) {
            for (categoryFiled in list) {
                map[categoryFiled.id] = categoryFiled.name
            }
        }
        return map
    }


}
