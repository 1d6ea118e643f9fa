/*
 * Shows one room's bill detail rows for a given type and date filter, loaded page by page.
 * onCreate copies the launch extras into fields, builds the adapter and wires
 * RecyclerViewMoreManager, which reaches loadMore through the MoreRecyclerCallback interface.
 * loadBalance sends the Retrofit request, and its callback updates the adapter, cursor, hasMore
 * and requestingData. Meanwhile StateLayout switches between loading, content, empty and error
 * views. The first page is requested with cursor "0", both at start and on retry.
 */
package com.qs.bnb.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.qs.bnb.R
import com.qs.bnb.bean.BalanceDetailList
import com.qs.bnb.net.ApiService
import com.qs.bnb.net.HttpBaseModel
import com.qs.bnb.net.api.ReportApi
import com.qs.bnb.ui.adapter.BalanceSubAdapter
import com.qs.bnb.ui.custom.StateLayout
import com.qs.bnb.util.RecyclerViewMoreManager
import com.qs.bnb.util.showToast

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 查看房源账单详情
 */
class BalanceSubActivity : BaseActivity(), RecyclerViewMoreManager.MoreRecyclerCallback {

    /**
     * Assigned only from a successful response with status 0.
     */
    lateinit var balanceList :BalanceDetailList
    /**
     * Stays null when the title extra is empty, because it is built only when a title is present.
     */
    var adapter :BalanceSubAdapter? = null
    /**
     * Both flags belong to MoreRecyclerCallback: hasMore mirrors the last page's more flag, and
     * requestingData is true from the time a request is sent until either callback runs.
     */
    override var hasMore = false
    override var requestingData = false
    /**
     * Nullable because getStringExtra returns null when the extra is missing.
     */
    private var totalFee :String? = ""
    private var roomId :String = ""
    private var type :String = ""
    private var filterDateType :String = ""
    private var filterDateValue :String = ""
    /**
     * Next page cursor; "0" means the first page, and a response to a first-page request (the
     * first load or a retry) replaces the old rows.
     */
    var cursor :String = "0"
    companion object Launcher {
        /**
         * 启动器
         */
        fun start(context: Context, title :String, totalFee :String, roomId :String,
        type: String, filterDateType :String, filterDateValue :String, houseStatus :Int) {
            var intent = Intent(context, BalanceSubActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("total_fee", totalFee)
            intent.putExtra("room_id", roomId)
            intent.putExtra("type", type)
            intent.putExtra("filter_date_type", filterDateType)
            intent.putExtra("filter_date_value", filterDateValue)
            intent.putExtra("house_status", houseStatus)
            context.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_balance_sub)
        setLightStatusBar()

        totalFee = intent.getStringExtra("total_fee")
        roomId = intent.getStringExtra("room_id")
        type = intent.getStringExtra("type")
        filterDateType = intent.getStringExtra("filter_date_type")
        filterDateValue = intent.getStringExtra("filter_date_value")


        val title = intent.getStringExtra("title")
        if (!TextUtils.isEmpty(title)) {
            var titleTV = findViewById<TextView>(R.id.balance_title)
            titleTV.text = title

        }

        findViewById<ImageView>(R.id.backBtn).setOnClickListener({
            finish()
        })
        if (!TextUtils.isEmpty(title)) {
            adapter = BalanceSubAdapter(this, title)
        }

        // The ?. call skips this when no adapter was built.
        adapter?.houseStatus = intent.getIntExtra("house_status", 0)

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // Passes this activity as the callback, so scrolling near the end reaches loadMore.
        RecyclerViewMoreManager(this, findViewById(R.id.recyclerView), false, this)
        findViewById<StateLayout>(R.id.stateLayout).showLoading()
        findViewById<StateLayout>(R.id.stateLayout).setOnRetryListener(View.OnClickListener {
            loadBalance("0")
        })
        loadBalance("0")
    }

    override fun loadMore() {
        // Skips the call while a request is in flight, so the same cursor is not sent twice at
        // once.
        if (!requestingData) {
            loadBalance(cursor, false)
        }
    }

    /**
     * showPage is false for paging, so the current rows stay visible instead of the loading view.
     * For example, a first page with more = true and cursor "20" stores "20", and the next
     * loadMore requests "20" and appends its rows.
     */
    fun loadBalance(request_cursor :String, showPage :Boolean = true) {

        if (showPage) {
            findViewById<StateLayout>(R.id.stateLayout).showLoading()
        }
        requestingData = true

        var request = ApiService.create(ReportApi::class.java)
                .getIncomeCostSingleType(request_cursor, roomId, type, filterDateType, filterDateValue)
        request.enqueue(object :Callback<HttpBaseModel<BalanceDetailList>> {
            // Retrofit delivers this callback on the main thread on Android, so views are updated
            // directly.
            override fun onResponse(call: Call<HttpBaseModel<BalanceDetailList>>?, response: Response<HttpBaseModel<BalanceDetailList>>?) {

                requestingData = false
                findViewById<StateLayout>(R.id.stateLayout).showContent()
                var model = response?.body()
                if (model != null) {
                    Log.e("balance", "--------- ${model.data}")
                    Log.e("balance", "-----message-- ${model.message}")
                    if (model.status == 0) {
                        balanceList = model.data

                        if (balanceList.detailList == null || balanceList.detailList.isEmpty()) {
                            findViewById<StateLayout>(R.id.stateLayout).showEmpty()
                        } else {
                            adapter!!.totalExpenditure = totalFee!!
                            if ("0" == request_cursor) {
                                adapter!!.dataList.clear()
                            }
                            adapter!!.dataList.addAll(balanceList.detailList)
                            adapter!!.notifyDataSetChanged()
                            hasMore = balanceList.more
                            // The cursor moves only when more pages exist; otherwise hasMore
                            // becomes false and the old cursor is kept.
                            if (balanceList.more) {
                                cursor = balanceList.cursor
                            }
                        }
                    } else {
                        // A nonzero status shows the error view, and the server message is shown
                        // as a toast when there is one.
                        findViewById<StateLayout>(R.id.stateLayout).showError()
                        if (!TextUtils.isEmpty(model.message)) {
                            showToast(this@BalanceSubActivity, model.message)
                        }
                    }
                }

            }

            override fun onFailure(call: Call<HttpBaseModel<BalanceDetailList>>?, t: Throwable?) {
                // Clears the flag so paging or retry can send again, then shows the error view,
                // whose retry reloads page "0".
                requestingData = false
                findViewById<StateLayout>(R.id.stateLayout).showError()
                (t!! as java.lang.Throwable).printStackTrace()
            }

        })
    }

}
