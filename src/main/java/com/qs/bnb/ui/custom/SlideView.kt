/*
 * The first child takes the full width and the others are laid after it, off to the right, with
 * menuWidth as their total width. Dragging changes scrollX between 0 and menuWidth.
 * onInterceptTouchEvent takes the gesture from the children once a horizontal drag starts, and
 * onTouchEvent follows the finger. On release the row settles through the Scroller, which
 * computeScroll applies frame by frame. The listener gets START_STATE when a drag starts and
 * openState or CLOSE_STATE when the finger lifts.
 */
package com.qs.bnb.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.LinearLayout
import android.widget.Scroller

/**
 * A row whose first child fills the width; the children after it sit beyond the right edge and
 * are revealed by dragging the row left. Dragging works only once a listener is set. The listener
 * hears when a drag starts and whether the row settled open or closed.
 */
class SlideView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    interface OnSlideListener {
        fun onSlide(view: View, status: Int)

        companion object {
            // Public so listeners can tell an opened row from the private codes 0 (closed) and 1
            // (drag started).
            const val openState = 2
        }
    }

    private var onSlideListener: OnSlideListener? = null
    private val scroller = Scroller(context)
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var menuWidth = 0
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var dragging = false

    init {
        orientation = HORIZONTAL
    }

    fun setOnSlideListener(listener: OnSlideListener) {
        onSlideListener = listener
    }

    fun close() {
        smoothScrollTo(0)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        var height = 0
        menuWidth = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as LayoutParams
            val childWidthSpec = if (i == 0)
                // The first child gets the width left after padding and its margins, never below
                // 0; the others are measured without a width limit, so their layout width or their
                // content decides.
                MeasureSpec.makeMeasureSpec(Math.max(width - paddingLeft - paddingRight - lp.leftMargin - lp.rightMargin, 0), MeasureSpec.EXACTLY)
            else
                getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), lp.leftMargin + lp.rightMargin, lp.width)
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, paddingTop + paddingBottom + lp.topMargin + lp.bottomMargin, lp.height))
            height = Math.max(height, child.measuredHeight + lp.topMargin + lp.bottomMargin)
            // With two menu children 80 and 100 px wide and no margins, menuWidth is 180.
            if (i > 0) menuWidth += child.measuredWidth + lp.leftMargin + lp.rightMargin
        }
        height += paddingTop + paddingBottom
        val measuredHeight = resolveSize(Math.max(height, suggestedMinimumHeight), heightMeasureSpec)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val lp = child.layoutParams as LayoutParams
            if (child.visibility != View.GONE && lp.height == LayoutParams.MATCH_PARENT) {
                // Children that match the parent are measured again once the row's height is
                // known, so they fill it.
                child.measure(MeasureSpec.makeMeasureSpec(child.measuredWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(measuredHeight - paddingTop - paddingBottom - lp.topMargin - lp.bottomMargin, 0), MeasureSpec.EXACTLY))
            }
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), measuredHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var left = paddingLeft
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as LayoutParams
            left += lp.leftMargin
            val top = paddingTop + lp.topMargin
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            left += child.measuredWidth + lp.rightMargin
        }
        // Keeps the row from staying scrolled past a menu that has become narrower.
        if (scrollX > menuWidth) scrollTo(menuWidth, 0)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (onSlideListener == null) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                lastX = ev.x
                dragging = false
                // Stopping a settle animation lets the finger catch the row where it is.
                if (!scroller.isFinished) scroller.abortAnimation()
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = Math.abs(ev.x - downX)
                if (dx > touchSlop && dx > Math.abs(ev.y - downY)) {
                    startDrag(ev.x)
                }
            }
        }
        // Once dragging is true, the child under the finger gets a cancel and the rest of the
        // gesture comes to onTouchEvent.
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (onSlideListener == null) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                lastX = event.x
                // ACTION_DOWN arrives here when no child took it; returning true keeps the gesture
                // coming.
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging) {
                    val dx = Math.abs(event.x - downX)
                    if (dx > touchSlop && dx > Math.abs(event.y - downY)) startDrag(event.x)
                }
                if (dragging) {
                    // Moving the finger left makes lastX minus x positive and scrolls the menu
                    // into view, held within 0..menuWidth.
                    val target = Math.max(0, Math.min(menuWidth, scrollX + (lastX - event.x).toInt()))
                    scrollTo(target, 0)
                    lastX = event.x
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    dragging = false
                    // A row more than half revealed settles open: with menuWidth 180, scrollX 100
                    // opens to 180 and reports openState, while scrollX 80 closes and reports
                    // CLOSE_STATE.
                    val open = scrollX > menuWidth / 2
                    smoothScrollTo(if (open) menuWidth else 0)
                    onSlideListener?.onSlide(this, if (open) OnSlideListener.openState else CLOSE_STATE)
                } else if (scrollX > 0) {
                    // A touch that never became a drag closes an open row without telling the
                    // listener, as close() does.
                    close()
                }
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    private fun startDrag(x: Float) {
        dragging = true
        lastX = x
        // Stops ancestors such as a scrolling list from taking the gesture back during the drag.
        parent?.requestDisallowInterceptTouchEvent(true)
        onSlideListener?.onSlide(this, START_STATE)
    }

    private fun smoothScrollTo(x: Int) {
        if (!scroller.isFinished) scroller.abortAnimation()
        // The duration is 2 ms per pixel plus 100, so closing from 180 px takes 460 ms.
        scroller.startScroll(scrollX, 0, x - scrollX, 0, Math.abs(x - scrollX) * 2 + 100)
        postInvalidateOnAnimation()
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.currX, 0)
            postInvalidateOnAnimation()
        }
    }

    companion object {
        private const val CLOSE_STATE = 0
        private const val START_STATE = 1
    }
}
