/*
 * Reports whether a scrollable view is scrolled to its top, and passes fling velocities on to that
 * view. The view comes from a ScrollableContainer registered through
 * setCurrentScrollableContainer. Each read of isAtTop and each flingScrollable call asks that
 * container again for its view, so switching containers changes the target with no other state to
 * reset. Both entry points branch on the view's runtime type and call the check or fling method
 * that fits it.
 */
package com.qs.bnb.ui.custom

import android.annotation.SuppressLint
import android.os.Build
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ScrollView

class ScrollableHelper {
    private var scrollableContainer: ScrollableContainer? = null

    interface ScrollableContainer {
        fun getScrollableView(): View
    }

    /**
     * Re-evaluated on every access, so the result follows whatever view the container returns at
     * that moment.
     */
    private val scrollableView: View?
        get() = scrollableContainer?.getScrollableView()


    val isAtTop: Boolean
        get() {
            val scrollableView = scrollableView
            return when (scrollableView) {
                // Null only when no container has been registered yet, and that case counts as
                // being at the top.
                null -> true
                is AdapterView<*> -> isAdapterViewAtTop(scrollableView)
                is ScrollView -> isScrollViewAtTop(scrollableView)
                is RecyclerView -> isRecyclerViewAtTop(scrollableView)
                is WebView -> isWebViewAtTop(scrollableView)
                else -> throw IllegalStateException("scrollableView must be a instance of AdapterView|ScrollView|RecyclerView")
            }
        }

    fun setCurrentScrollableContainer(scrollableContainer: ScrollableContainer) {
        this.scrollableContainer = scrollableContainer
    }

    /**
     * 判断RecyclerView是否在顶部
     */
    private fun isRecyclerViewAtTop(recyclerView: RecyclerView?): Boolean {
        if (recyclerView != null) {
            val lm = recyclerView.layoutManager
            // GridLayoutManager extends LinearLayoutManager, so it passes this check too. Any
            // other layout manager falls through to false.
            if (lm is LinearLayoutManager) {
                val firstVisibleItemPosition = lm.findFirstVisibleItemPosition()
                val firstVisibleItemView = recyclerView.getChildAt(0)
                return if (firstVisibleItemView != null) {
                    // At top only if adapter position 0 is the first visible item and its top edge
                    // is at 0. For example, item 0 with top -12 has scrolled 12 px, so this
                    // returns false.
                    firstVisibleItemPosition == 0 && firstVisibleItemView.top == 0
                } else {
                    // With no laid-out children, such as an empty list, the view counts as at the
                    // top.
                    true
                }
            }
        }
        return false
    }

    /**
     * 判断AdapterView是否在顶部
     */
    private fun isAdapterViewAtTop(adapterView: AdapterView<*>?): Boolean {
        var isAdapterViewAtTop = false
        if (adapterView != null) {
            val firstVisiblePosition = adapterView.firstVisiblePosition
            val firstVisibleItemView = adapterView.getChildAt(0)
            // Uses the same rule as the RecyclerView check: the first position must be 0 and its
            // child's top must be 0, while having no children counts as at the top.
            isAdapterViewAtTop = if (firstVisibleItemView != null) {
                firstVisiblePosition == 0 && firstVisibleItemView.top == 0
            } else {
                true
            }
        }
        return isAdapterViewAtTop
    }

    /**
     * 判断ScrollView是否在顶部
     */
    private fun isScrollViewAtTop(scrollView: ScrollView?): Boolean {
        // Using <= rather than == also treats a negative scrollY as being at the top.
        return scrollView != null && scrollView.scrollY <= 0
    }

    /**
     * 判断WebView是否在顶部
     */
    private fun isWebViewAtTop(webView: WebView?): Boolean {
        return webView != null && webView.scrollY <= 0
    }

    /**
     * 使Scrollable具有Fling投掷的效果
     *
     * @param velocityY
     * @param dx 该参数只用于API低于21的系统
     * @param dy 该参数只用于API低于21的系统
     */
    @SuppressLint("NewApi")
    fun flingScrollable(velocityY: Int, dx: Int, dy: Int) {
        val scrollableView = scrollableView
        if (scrollableView is AbsListView) {
            // AbsListView.fling exists only from API 21, which is why the lint warning is
            // suppressed. Older systems scroll instead by the caller-supplied distances dx and dy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                scrollableView.fling(velocityY)
            } else {
                scrollableView.smoothScrollBy(dx, dy)
            }
        } else if (scrollableView is ScrollView) {
            scrollableView.fling(velocityY)
        } else if (scrollableView is RecyclerView) {
            // Horizontal velocity is 0 because only vertical flings are passed on.
            scrollableView.fling(0, velocityY)
        } else if (scrollableView is WebView) {
            scrollableView.flingScroll(0, velocityY)
        }
    }
}
