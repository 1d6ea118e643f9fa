/*
 * Turns drags and flings into one pixel offset for the wheel and derives item positions from it.
 * Drags apply deltas at once in handleTouchEvent; a release starts a fling, and advanceScroll
 * steps it, requesting redraws until it ends and then starting a settle animation that snaps the
 * offset to a whole item. Each applied delta clamps the offset when the wheel isn't cyclic and
 * reports a changed current item to onWheelChangedListener.
 */
package com.qs.bnb.ui.custom.wheel

import android.content.Context
import android.view.MotionEvent
import android.view.VelocityTracker
import android.widget.Scroller
import kotlin.math.abs

/**
 * Scroll the wheel
 */
class WheelScroller constructor(context: Context, wheelView: WheelView) : Scroller(context) {

    // wheel offset
    private var scrollOffset = 0

    /**
     * When null, the position getters return 0 and scrolling changes only the offset.
     */
    var mWheelView: WheelView? = wheelView

    /**
     * The onWheelChangedListener listener
     */
    var onWheelChangedListener: OnWheelChangedListener? = null
        internal set

    private var lastTouchY = 0f
    private var isScrolling = false
    /**
     * Last item reported to the listener; starting at 0, the first report comes when the wheel
     * leaves item 0.
     */
    private var lastItemIndex = 0
    private var velocityTracker: VelocityTracker? = null


    fun advanceScroll() {
        if (this.isScrolling) {
            this.isScrolling = this.computeScrollOffset()
            // Both fling and settle start at scrollOffset, so currY minus the offset is the step
            // since the last frame.
            this.applyScrollDelta(currY - scrollOffset)
            if (this.isScrolling)
                mWheelView?.postInvalidate()
            else
                this.settleScroll()
        }
    }

    private fun applyScrollDelta(delta: Int) {
        scrollOffset += delta
        mWheelView?.run {
            if (!isCyclic) {
                val itemCount = itemSize - 1
                // Offset at which the last item is centred: 10 items of 40 px give 360.
                val offsetMax = itemCount * itemHeight
                when {
                    scrollOffset < 0 -> scrollOffset = 0
                    scrollOffset > offsetMax -> scrollOffset = offsetMax
                }
            }
            this@WheelScroller.notifyIfItemChanged()
        }
    }

    private fun notifyIfItemChanged() {
        val position = currentItem
        if (lastItemIndex != position) {
            val oldValue = lastItemIndex
            lastItemIndex = position
            mWheelView?.run {
                onWheelChangedListener?.onWheelChanged(this, oldValue, position)
            }
        }
    }

    val currentItem: Int
        get() = mWheelView?.run {
            val itemHeight = itemHeight
            val itemSize = itemSize
            if (itemSize == 0) 0 else {
                // Rounds to the nearest item away from zero: with 40 px items, 50 gives 1 and -50
                // gives -1, which with 10 items wraps to 9.
                var position = if (scrollOffset < 0) (scrollOffset - itemHeight / 2) / itemHeight else (scrollOffset + itemHeight / 2) / itemHeight
                position %= itemSize
                if (position < 0) position + itemSize else position
            }
        } ?: 0

    /**
     * Truncates toward zero; with offsetWithinItem below, -50 with 40 px items gives -1 and -10.
     */
    val scrolledItems: Int
        get() = mWheelView?.run {
            if (itemHeight == 0) 0 else scrollOffset / itemHeight
        } ?: 0

    val offsetWithinItem: Int
        get() = mWheelView?.run {
            if (itemHeight == 0) 0 else scrollOffset % itemHeight
        } ?: 0

    fun reset() {
        isScrolling = false
        scrollOffset = 0
        // Reports the jump back to item 0 if another item was current.
        notifyIfItemChanged()
        forceFinished(true)
    }

    private fun settleScroll() {
        val itemHeight = mWheelView?.itemHeight ?: 0
        // The remainder keeps the sign of scrollOffset, so negative offsets need their own
        // branches. With 40 px items, 15 settles back by 15, 25 forward by 15, -15 by +15 and -25
        // by -15; remainder 0 falls to the else branch, which ends the cycle.
        val remainder = scrollOffset % itemHeight
        val duration = 400
        when {
            remainder > 0 && remainder < itemHeight / 2 -> {
                isScrolling = true
                startScroll(0, scrollOffset, 0, -remainder, duration)
                mWheelView?.invalidate()
            }
            remainder >= itemHeight / 2 -> {
                isScrolling = true
                startScroll(0, scrollOffset, 0, itemHeight - remainder, duration)
                mWheelView?.invalidate()
            }
            remainder < 0 && remainder > -(itemHeight / 2) -> {
                isScrolling = true
                startScroll(0, scrollOffset, 0, -remainder, duration)
                mWheelView?.invalidate()
            }
            remainder <= -(itemHeight / 2) -> {
                isScrolling = true
                startScroll(0, scrollOffset, 0, -itemHeight - remainder, duration)
                mWheelView?.invalidate()
            }
            else -> {}
        }
    }

    /**
     * Handle the touch event
     *
     * @param event the motion event
     * @return the event handled boolean
     */
    fun handleTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        if (this.velocityTracker == null)
            this.velocityTracker = VelocityTracker.obtain()
        this.velocityTracker?.addMovement(event)
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchY = event.y
                // A touch stops a running fling or settle, so advanceScroll applies no stale position.
                isScrolling = false
                forceFinished(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val current = event.y
                // Dragging the finger up gives a positive delta and raises the offset.
                val delta = (lastTouchY - current).toInt()
                if (delta != 0) {
                    applyScrollDelta(delta)
                    mWheelView?.invalidate()
                    // Only the whole pixels applied are taken off, so sub-pixel moves add up.
                    lastTouchY -= delta
                }
            }
            MotionEvent.ACTION_UP -> {
                // Velocity in pixels per second; any nonzero speed flings and only exactly zero
                // settles at once.
                velocityTracker?.computeCurrentVelocity(1000)
                if (abs(velocityTracker?.yVelocity ?: 0f) > 0) {
                    isScrolling = true
                    // Negated so a fling continues the drag direction the offset uses.
                    val velocityY = -(velocityTracker?.yVelocity?.toInt() ?: 0)
                    fling(0, scrollOffset, 0, velocityY, 0, 0, Int.MIN_VALUE, Int.MAX_VALUE)
                    mWheelView?.invalidate()
                } else
                    this.settleScroll()
            }
            MotionEvent.ACTION_CANCEL -> {
                if (velocityTracker != null) {
                    velocityTracker?.recycle()
                    // The next event obtains a fresh tracker.
                    velocityTracker = null
                }
            }
            else -> {}
        }
        // Every event is reported as consumed.
        return true
    }
}
