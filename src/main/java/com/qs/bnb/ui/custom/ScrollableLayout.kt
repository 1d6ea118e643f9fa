/*
 * Measures itself taller than its parent allows by the header's height and scrolls within 0..maxY.
 * dispatchTouchEvent sees every event before passing it on to the children, scrolls the layout
 * during a vertical drag and starts a fling on release. computeScroll drives that fling and hands
 * what is left of an upward one to the helper once the header is hidden. A null helper counts as
 * being at its top.
 */
package com.qs.bnb.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.widget.LinearLayout
import android.widget.Scroller

/**
 * A vertical layout whose first child (the header) scrolls away before the rest: an upward drag
 * moves the whole layout until the header is gone, then the helper's scrollable view scrolls; a
 * downward drag scrolls the layout back only while that view is at its top. The children after the
 * header share the layout's own height.
 */
class ScrollableLayout @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    val helper: ScrollableHelper? = ScrollableHelper()

    private val scroller = Scroller(context)
    private val touchSlop: Int
    private val minimumVelocity: Int
    private val maximumVelocity: Int
    private var velocityTracker: VelocityTracker? = null
    private var maxY = 0
    private var downX = 0f
    private var downY = 0f
    private var lastY = 0f
    private var verticalDrag = false
    private var lastScrollerY = 0
    private var flingUp = false

    init {
        orientation = VERTICAL
        val configuration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop
        minimumVelocity = configuration.scaledMinimumFlingVelocity
        maximumVelocity = configuration.scaledMaximumFlingVelocity
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val header = if (childCount > 0) getChildAt(0) else null
        if (header == null || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxY = 0
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        // The header is measured with no height limit, so maxY is its full height with margins.
        measureChildWithMargins(header, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0)
        val lp = header.layoutParams as LayoutParams
        maxY = if (header.visibility == GONE) 0 else header.measuredHeight + lp.topMargin + lp.bottomMargin
        // With 800 px exact from the parent and a 300 px header, the layout becomes 1100 px tall
        // and can scroll 300, leaving 800 px for the children below the header.
        super.onMeasure(widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + maxY, MeasureSpec.EXACTLY))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (scrollY > maxY) scrollTo(0, maxY)
    }

    override fun scrollTo(x: Int, y: Int) {
        // scrollBy goes through scrollTo, so every scroll of the layout is clamped to 0..maxY
        // here.
        super.scrollTo(x, Math.max(0, Math.min(maxY, y)))
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val tracker = velocityTracker ?: VelocityTracker.obtain().also { velocityTracker = it }
        tracker.addMovement(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                lastY = ev.y
                verticalDrag = false
                scroller.forceFinished(true)
            }
            MotionEvent.ACTION_MOVE -> {
                if (!verticalDrag) {
                    val dy = Math.abs(ev.y - downY)
                    // The direction is settled once per gesture: a drag counts as vertical only
                    // after it passes touchSlop and moves more vertically than horizontally.
                    verticalDrag = dy > touchSlop && dy > Math.abs(ev.x - downX)
                }
                if (verticalDrag) {
                    val delta = (lastY - ev.y).toInt()
                    // A positive delta means the finger moves up and hides the header until maxY;
                    // moving down reveals the header only while the inner view is at its top.
                    if ((delta > 0 && scrollY < maxY) || (delta < 0 && scrollY > 0 && helper?.isAtTop != false)) {
                        scrollBy(0, delta)
                    }
                }
                lastY = ev.y
            }
            MotionEvent.ACTION_UP -> {
                if (verticalDrag) {
                    tracker.computeCurrentVelocity(1000, maximumVelocity.toFloat())
                    val velocityY = -tracker.yVelocity.toInt()
                    if (Math.abs(velocityY) > minimumVelocity) fling(velocityY)
                }
                recycleVelocityTracker()
            }
            MotionEvent.ACTION_CANCEL -> recycleVelocityTracker()
        }
        // Children always get the event too, and returning true keeps the gesture coming here even
        // when none of them consumes it.
        super.dispatchTouchEvent(ev)
        return true
    }

    private fun fling(velocityY: Int) {
        flingUp = velocityY > 0
        if (flingUp && scrollY >= maxY) return
        lastScrollerY = 0
        // The scroller runs from 0 with no bounds; computeScroll applies only the change since
        // lastScrollerY, and scrollTo does the clamping.
        scroller.fling(0, 0, 0, velocityY, 0, 0, Int.MIN_VALUE, Int.MAX_VALUE)
        postInvalidateOnAnimation()
    }

    override fun computeScroll() {
        if (!scroller.computeScrollOffset()) return
        val currY = scroller.currY
        val delta = currY - lastScrollerY
        lastScrollerY = currY
        if (flingUp) {
            scrollBy(0, delta)
            if (scrollY >= maxY) {
                val velocity = scroller.currVelocity.toInt()
                scroller.forceFinished(true)
                // The remaining velocity and the distance the fling still had to cover are passed
                // on.
                helper?.flingScrollable(velocity, 0, scroller.finalY - currY)
                return
            }
        } else if (helper?.isAtTop != false) {
            scrollBy(0, delta)
            if (scrollY <= 0) {
                scroller.forceFinished(true)
                return
            }
        }
        postInvalidateOnAnimation()
    }

    private fun recycleVelocityTracker() {
        velocityTracker?.recycle()
        velocityTracker = null
    }
}
