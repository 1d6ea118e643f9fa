/*
 * Lets the user search rooms by keyword and hands the choice back to the calling activity. Each
 * text change in et_order_word sets the adapter's pattern word and sends a room list request. The
 * first accepted response builds OrderSearchAdapter and attaches it to the list, and later
 * responses replace its data. Picking a row finishes with result code 101 and an "id" extra, and
 * the keyboard search action finishes with 102 and the typed "words"; cancel finishes without
 * setting a result.
 */
package com.qs.bnb.ui.activity

import android.app.Activity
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
import com.qs.bnb.db.table.UserInfoOperator
import com.qs.bnb.net.ApiService
import com.qs.bnb.net.HttpBaseModel
import com.qs.bnb.net.api.RoomApi
import com.qs.bnb.ui.adapter.OrderSearchAdapter
import kotlinx.android.synthetic.main.activity_order_search.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderSearchActivity : BaseActivity(), OrderSearchAdapter.OnItemClickListener {

    companion object {
        fun launchForResult(context: Activity) {
            val intent = Intent(context, OrderSearchActivity::class.java)
            // Callers match request code 100 in onActivityResult, and replies come back as 101 or
            // 102.
            context.startActivityForResult(intent, 100)
        }
    }

    private var adapter: OrderSearchAdapter? = null
    private val api: RoomApi by lazy { ApiService.create(RoomApi::class.java) }
    private val layoutManager: LinearLayoutManager by lazy { LinearLayoutManager(this@OrderSearchActivity) }
    private val houseState : String by lazy { "1" }
    private val housePublicType: String by lazy { "1" }
    /**
     * Read once, when the adapter is first built. It is true only if a stored user record exists
     * and its landlord field is 1, so a later change to that record is not seen by this screen.
     */
    private val isLandlord : Boolean by lazy {
        val userInfo = UserInfoOperator.instance.queryFirst()
        null != userInfo && userInfo.landlord == 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_search)
        setLightStatusBar()
        setupRecyclerView()
        setupListeners()
    }

    private fun setupRecyclerView() {
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rv_order_search.setHasFixedSize(true)
        rv_order_search.layoutManager = layoutManager
    }

    private fun setupListeners() {
        tv_search_cancel.setOnClickListener { finish() }
        et_order_word.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Clearing the field sends no request, and before the first response the adapter
                // is null, so nothing happens.
                if(!TextUtils.isEmpty(s)) {
                    adapter?.setPatternWord(s.toString().trim())
                    search(s.toString().trim())
                } else adapter?.clearData()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })

        et_order_word.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Blank input keeps the screen open but still returns true, so the search
                    // action is consumed either way.
                    if(!TextUtils.isEmpty(et_order_word.text.trim())) {
                        val result = Intent()
                        result.putExtra("words", et_order_word.text.toString().trim())
                        setResult(102, result)
                        finish()
                    }
                    return true
                }
                return false
            }
        })
    }

    private fun search(text: String) {
        if(!TextUtils.isEmpty(text)) {
            // Every keystroke starts a request and none is cancelled; a response is used only
            // while its text is still the field's, so a slower earlier one cannot overwrite a later.
            api.getRoomPublicListByType("0", text, "20", houseState, housePublicType)
                    .enqueue(object : Callback<HttpBaseModel<HomeRoomList>>{
                        override fun onResponse(call: Call<HttpBaseModel<HomeRoomList>>?, response: Response<HttpBaseModel<HomeRoomList>>?) {
                            // A response is used only if it still matches the trimmed field text,
                            // succeeded over HTTP and carries status 0; anything else is dropped
                            // silently.
                            if(text == et_order_word.text.toString().trim() && response != null && response.isSuccessful() && response.body()?.status == 0) {
                                val roomList = response.body()?.data?.room_list

                                // The first accepted response builds the adapter even if room_list
                                // is null; after that, a null list leaves the shown rows
                                // untouched.
                                if(adapter == null) {
                                    adapter = OrderSearchAdapter(this@OrderSearchActivity, roomList)
                                    adapter?.setLandlord(isLandlord)
                                    adapter?.listener = this@OrderSearchActivity
                                    rv_order_search.adapter = adapter
                                } else {
                                    roomList?.let { adapter?.updateData(it) }
                                }
                            }
                        }

                        // Network failures are ignored, so the list keeps whatever it last showed.
                        override fun onFailure(call: Call<HttpBaseModel<HomeRoomList>>?, t: Throwable?) {}
                    })
        }
    }

    /**
     * Tapping a row returns its id with code 101 and ends the screen.
     */
    override fun onItemClick(id: String) {
        val result = Intent()
        result.putExtra("id", id)
        setResult(101, result)
        finish()
    }
}
