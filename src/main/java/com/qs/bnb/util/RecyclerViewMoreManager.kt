package com.qs.bnb.util

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

/**
 * Gives [recyclerView] a vertical LinearLayoutManager and calls [MoreRecyclerCallback.loadMore]
 * when the last item comes into view, as long as more data exists and no request is running.
 */
class RecyclerViewMoreManager(activity: Activity, recyclerView: RecyclerView, reverseLayout: Boolean,
                              private val callback: MoreRecyclerCallback) {

    private val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, reverseLayout)

    init {
        recyclerView.layoutManager = layoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                // This fires on every scroll event while the last item is visible, so loadMore
                // must set requestingData, or one scroll asks for the same page many times. On an
                // empty list, the last visible position is -1 and itemCount - 1 is -1, so the
                // check also passes.
                if (callback.hasMore && !callback.requestingData
                        && layoutManager.findLastVisibleItemPosition() >= layoutManager.itemCount - 1) {
                    callback.loadMore()
                }
            }
        })
    }

    interface MoreRecyclerCallback {
        var hasMore: Boolean
        var requestingData: Boolean
        fun loadMore()
    }
}
