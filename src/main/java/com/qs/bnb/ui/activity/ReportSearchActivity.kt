/*
 * Gives live room search as the user types, with a search action that hands the keyword to the
 * results screen. Each text change cancels the request held in call, then either starts a new
 * request through searchRooms or clears the adapter's list. Responses fill the RecyclerView: the
 * first successful one creates the adapter, and later ones replace its list in place. Pressing the
 * keyboard's search key opens ReportSearchResultActivity with the trimmed text and closes this
 * screen.
 */
package com.qs.bnb.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.qs.bnb.R
import com.qs.bnb.bean.HomeRoomList
import com.qs.bnb.net.ApiService
import com.qs.bnb.net.HttpBaseModel
import com.qs.bnb.net.api.RoomApi
import com.qs.bnb.ui.adapter.ReportSearchAdapter

import kotlinx.android.synthetic.main.activity_report_search.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 *
 * 跳转搜索活动
 */
class ReportSearchActivity : BaseActivity() {
    var api: RoomApi = ApiService.create(RoomApi::class.java)
    var adapter: ReportSearchAdapter? = null
    var manager: LinearLayoutManager? = null
    /**
     * Holds the most recent search request so the next keystroke can cancel it.
     */
    var call: Call<HttpBaseModel<HomeRoomList>>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_search)
        setLightStatusBar()
        initViews()
    }

    /**
     * House-state filter passed to every search request.
     */
    private val houseState by lazy {
        "1"
    }

    private fun initViews() {
        manager = LinearLayoutManager(this)
        manager?.orientation = LinearLayoutManager.VERTICAL
        // Allowed because item changes only replace list contents and never resize the
        // RecyclerView itself.
        rv_report_search.setHasFixedSize(true)
        rv_report_search.layoutManager = manager

        et_report_word.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Every keystroke cancels the request still in flight, so a late answer for an older
            // prefix never replaces newer results or refills a cleared list.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                call?.cancel()
                //1、请求网络数据
                if (!TextUtils.isEmpty(s) ) {

                    // Text made only of spaces is non-empty here but trims to "", so searchRooms
                    // skips it and the old results stay after the cancel above.
                    searchRooms(s.toString().trim())
                } else {
                    //2、数据清空
                    adapter?.list?.clear()
                    adapter?.notifyDataSetChanged()

                }

            }

        })
        et_report_word.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Other editor actions return false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ReportSearchResultActivity.launchWithKeyword(this@ReportSearchActivity, et_report_word.text.toString().trim())
                    finish()
                    return true
                }
                return false
            }
        })
        //取消
        tv_search_cancel.setOnClickListener {

            finish()
        }
    }

    /**
     * 搜索房源
     */
    private fun searchRooms(s: String) {
        // Any keyword that reaches this point is searched. The other literal arguments are sent
        // unchanged.
        if (!TextUtils.isEmpty(s)) {
            //house_state
            api.getRoomPublicList("0", s, "20", houseState, "2", "1")
                    .also { call = it }
                    .enqueue(object : Callback<HttpBaseModel<HomeRoomList>> {
                        // Failures, cancelled calls included, are ignored, so the previous
                        // results stay on screen.
                        override fun onFailure(call: Call<HttpBaseModel<HomeRoomList>>?, t: Throwable?) {
                        }

                        // Only an HTTP success whose body status is 0 changes the list; any other
                        // response is ignored.
                        override fun onResponse(call: Call<HttpBaseModel<HomeRoomList>>?, response: Response<HttpBaseModel<HomeRoomList>>?) {
                            if (response != null && response.isSuccessful &&
                                    response.body()?.status == 0) {
                                //如果之前没有就直接new
                                val roomslist = response.body()?.data?.room_list
                                // The first result list is handed to a new adapter. Later results
                                // are copied into adapter.list, so the adapter and the
                                // RecyclerView binding are set up once. A null room_list leaves
                                // the display unchanged.
                                if (adapter == null) {
                                    roomslist?.let {
                                        adapter = ReportSearchAdapter(this@ReportSearchActivity, roomslist)
                                        rv_report_search.adapter = adapter
                                        adapter?.notifyDataSetChanged()
                                    }
                                } else {
                                    roomslist?.let {
                                        adapter?.list?.clear()
                                        adapter?.list?.addAll(roomslist)
                                        adapter?.notifyDataSetChanged()
                                    }
                                }
                            }
                        }

                    })
        }
    }

    companion object {
        /**
         * Starts the search screen with no extras.
         */
        fun launcher(context: Context) {
            val intent = Intent(context, ReportSearchActivity::class.java)
            context.startActivity(intent)
        }
    }
}
