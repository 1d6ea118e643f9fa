/*
 * Receives the next page of calendar room data and appends it to the fragment's adapter. The
 * fragment's tab tag decides which section of the response to use. A failed call does nothing. A
 * successful response also updates the fragment's more and cursor.
 */
package com.qs.bnb.ui.fragment

import com.qs.bnb.bean.CalendarIndexData
import com.qs.bnb.net.HttpBaseModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderHouseMoreDataCallback(private val fragment: OrderHouseFragment) : Callback<HttpBaseModel<CalendarIndexData>> {
    override fun onFailure(call: Call<HttpBaseModel<CalendarIndexData>>?, t: Throwable?) {
    }

    override fun onResponse(call: Call<HttpBaseModel<CalendarIndexData>>?, response: Response<HttpBaseModel<CalendarIndexData>>?) {
        if (null != response && response.isSuccessful) {
            // "today" reads room_state, "tomorrow" reads room_next_state, and any other tag
            // ignores the response.
            when (fragment.getTabTag()) {
                "today" -> {
                    val roomState = response.body()?.data?.room_state
                    // Throws NullPointerException if the body, data or section is null.
                    fragment.more = roomState!!.more
                    fragment.cursor = roomState.cursor
                    // If no adapter exists, the rows are dropped but more and cursor are still
                    // advanced.
                    fragment.adapter?.addMoreData(roomState.room_list)
                }
                "tomorrow" -> {
                    val roomNextState = response.body()?.data?.room_next_state
                    fragment.more = roomNextState!!.more
                    fragment.cursor = roomNextState.cursor
                    fragment.adapter?.addMoreData(roomNextState.room_list)
                }
            }
        }
    }
}
