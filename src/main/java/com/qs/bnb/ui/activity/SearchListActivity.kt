/*
 * Runs a live room search: text typed into the search field goes to the room list API, and the
 * returned page replaces the list on screen. Launching with a key word fills in the field and
 * requests matches right away. The call field holds the latest request, and each edit cancels it
 * before another starts. Pressing the keyboard's search action passes the field's text to the
 * results screen and closes this one.
 */
package com.qs.bnb.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.inputmethod.EditorInfo

import com.qs.bnb.R
import com.qs.bnb.bean.HomeRoomList
import com.qs.bnb.net.ApiService
import com.qs.bnb.net.HttpBaseModel
import com.qs.bnb.net.api.RoomApi
import com.qs.bnb.ui.adapter.SearchListAdapter

import kotlinx.android.synthetic.main.activity_search_room.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchListActivity : BaseActivity() {

    companion object Launcher {

        /**
         * Opens the search list screen prefilled with the given key word.
         */
        fun lunch(context: Context, keyWord: String) {
            // This extra key must match the key read in onCreate; with any other key the field
            // would start empty and no request would be sent.
            context.startActivity(Intent(context, SearchListActivity::class.java).apply {
                putExtra("key_word", keyWord)
            })
        }

    }

    var cursor = "0"
    var adapter: SearchListAdapter? = null
    var api: RoomApi = ApiService.create(RoomApi::class.java)
    var requestingData=false
    /**
     * Holds the latest enqueued request so that the next edit can cancel it; each requestRooms
     * call replaces it.
     */
    var call: Call<HttpBaseModel<HomeRoomList>>? = null
    var layoutManager: LinearLayoutManager? = null
    var keyWord: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_room)
        setLightStatusBar()
        // A missing extra falls back to the empty string, which skips the initial request further
        // down.
        keyWord = intent.getStringExtra("key_word") ?: ""
        editSearch2.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Every edit cancels the request still in flight, so a late answer for older text
            // never replaces newer results or refills a cleared list. Every non-empty edit
            // requests again from cursor "0"; the adapter receives trimmed text while the request
            // sends it untrimmed.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                call?.cancel()
                if (!TextUtils.isEmpty(s)) {
                    adapter?.patternWord = s.toString().trim()
                    requestRooms("0", s.toString())
                } else {
                    adapter?.also {
                        it.homeRoomList.clear()
                        it.notifyDataSetChanged()
                    }
                }
            }

        })
        cancelBtn.setOnClickListener {
             finish()
        }
        // The search action reads the field's current text, so edits made after launch override
        // the launched key word; returning true consumes the action.
        editSearch2.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (editSearch2.text != null) keyWord = editSearch2.text.toString()
                openSearchResults(keyWord)
                // Finishing after the launch removes this screen from the back stack, so going
                // back from the results screen skips it.
                finish()
                true
            } else {
                false
            }
        }
        layoutManager = LinearLayoutManager(this)
        layoutManager?.orientation = LinearLayoutManager.VERTICAL
        recyclerViewSearch.layoutManager = layoutManager
        adapter = SearchListAdapter(this)
        recyclerViewSearch.adapter = adapter
        // The content state is shown at the start, so the empty list is visible before any answer
        // arrives.
        stateLayoutSearch.showContent()
        if (!TextUtils.isEmpty(keyWord)) {
            editSearch2.setText(keyWord)
            // Moves the caret to the end of the filled-in text, so typing adds to it.
            editSearch2.setSelection(keyWord.length)
            requestRooms("0", keyWord)
        }
    }

    /**
     * Asks for 20 rooms starting at cursor. The call is stored before enqueue, so an edit made
     * before the answer arrives can still cancel it. Callbacks come later, not during this method.
     */
    private fun requestRooms(cursor: String, keyWord: String) {
        requestingData=true
        // the fourth query parameter is left at its default
        api.getRoomPublicList(cursor, keyWord, "20", excludeManagementTypes = "2", publicApiType = "1").also { this.call = it }.enqueue(object : Callback<HttpBaseModel<HomeRoomList>> {
            override fun onResponse(call: Call<HttpBaseModel<HomeRoomList>>?, response: Response<HttpBaseModel<HomeRoomList>>?) {
                requestingData = false
                if (response != null) {
                    // Only an HTTP success whose body has status 0 counts; a missing body or any
                    // other status shows the error state. A null response changes nothing.
                    if (response.isSuccessful && response.body()?.status == 0) {
                        addRooms(response.body()?.data!!, cursor)
                        stateLayoutSearch.showContent()
                    } else {
                        stateLayoutSearch.showError()
                    }
                }
            }

            override fun onFailure(call: Call<HttpBaseModel<HomeRoomList>>?, t: Throwable?) {
                Log.e("room", "onFailure")
                requestingData = false
                // A call cancelled by a newer edit changes nothing on screen.
                if (call?.isCanceled == true) return
                stateLayoutSearch.showNetworkError()
                (t!! as java.lang.Throwable).printStackTrace()
            }
        })
    }

    /**
     * Replaces the whole list with this page rather than appending to it, so each answer, whatever
     * its cursor, shows only its own rooms.
     */
    private fun addRooms(roomList: HomeRoomList, cursor: String) {
        adapter!!.homeRoomList.clear()
        adapter!!.homeRoomList.addAll(roomList.room_list)
        adapter!!.notifyDataSetChanged()
    }

    /**
     * Its one caller, the search action, finishes this activity right after this call.
     */
    private fun openSearchResults(keyWord: String) {
        SearchRoomResultActivity.launch(this, keyWord)
    }

}
