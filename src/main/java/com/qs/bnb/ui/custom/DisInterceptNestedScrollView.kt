/*
 * A NestedScrollView that stops ancestors from taking over its touches. Every dispatched event
 * asks the parent not to intercept. onTouchEvent raises that request on move and drops it on up or
 * cancel.
 */
package com.qs.bnb.ui.custom

import android.content.Context
import android.support.v4.widget.NestedScrollView
import android.view.MotionEvent

/**
 * 包容水平RecyclerView的NestedScrollView
 */
class DisInterceptNestedScrollView : NestedScrollView {

    constructor(context: Context?) : super(context) {
        requestDisallowInterceptTouchEvent(true)
        requestDisallowInterceptTouchEvent(true)
    }

    /**
     * Passes axes through unchanged, so nested scrolling starts exactly as in NestedScrollView.
     */
    override fun startNestedScroll(axes: Int): Boolean {
        /**
         * SCROLL_AXIS_HORIZONTAL（只能水平） | SCROLL_AXIS_VERTICAL(只能垂直)
         */
        return super.startNestedScroll(axes)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        when(ev?.action) {
            // Clearing the request on up and cancel lets ancestors intercept again, until the next
            // dispatched event sets it back.
            MotionEvent.ACTION_UP -> requestDisallowInterceptTouchEvent(false)
            MotionEvent.ACTION_MOVE -> requestDisallowInterceptTouchEvent(true)
            MotionEvent.ACTION_CANCEL -> requestDisallowInterceptTouchEvent(false)
        }
        return super.onTouchEvent(ev)
    }

}
