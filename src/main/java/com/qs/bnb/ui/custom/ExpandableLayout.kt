/*
 * Animates a height factor between 0 and 1 and scales the measured height by it, so the content is
 * revealed or hidden gradually. expand and collapse(true) go through animateTo, which replaces any
 * running animator and starts from the current factor, so a reversal part-way continues from where
 * it is. Each frame calls setExpansion, which switches visibility and requests layout, and
 * onMeasure applies the factor. state follows the running animation and takes its final value only
 * if that animation was not cancelled.
 */
package com.qs.bnb.ui.custom

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Interpolator
import android.widget.FrameLayout
import com.qs.bnb.ui.custom.interpolator.ExpandState
import com.qs.bnb.ui.custom.interpolator.LookupTableInterpolator

/**
 * Int codes for the four states, private to this file; state holds one of them.
 */
private val ExpandState.Companion.COLLAPSED: Int get() = 0
private val ExpandState.Companion.COLLAPSING: Int get() = 1
private val ExpandState.Companion.EXPANDING: Int get() = 2
private val ExpandState.Companion.EXPANDED: Int get() = 3

/**
 * A panel that starts collapsed (height 0, gone) and animates its height to its content's height
 * on expand() and back on collapse(). collapse(false) closes it at once.
 */
class ExpandableLayout @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private var interpolator: Interpolator = FastOutSlowInInterpolator()
    private var animator: ValueAnimator? = null
    private var expansion = 0f
    private var state = ExpandState.COLLAPSED

    init {
        visibility = View.GONE
    }

    fun setInterpolator(interpolator: Interpolator) {
        this.interpolator = interpolator
    }

    fun expand() {
        // Calls while opening or open do nothing; a call while collapsing reverses from the
        // current height.
        if (state == ExpandState.EXPANDED || state == ExpandState.EXPANDING) return
        animateTo(1f, ExpandState.EXPANDING, ExpandState.EXPANDED)
    }

    fun collapse(animate: Boolean) {
        if (state == ExpandState.COLLAPSED) return
        if (animate) {
            if (state != ExpandState.COLLAPSING) animateTo(0f, ExpandState.COLLAPSING, ExpandState.COLLAPSED)
        } else {
            animator?.cancel()
            setExpansion(0f)
            state = ExpandState.COLLAPSED
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The content is measured at full size first and then scaled: 200 px of content at
        // expansion 0.5 gives 100 px.
        setMeasuredDimension(measuredWidth, Math.max(0, Math.round(measuredHeight * expansion)))
    }

    override fun onDetachedFromWindow() {
        // end() jumps the animation to its target and runs its end callback, so the view is left
        // fully open or closed rather than part-way.
        animator?.end()
        super.onDetachedFromWindow()
    }

    private fun animateTo(target: Float, running: Int, end: Int) {
        animator?.cancel()
        state = running
        val valueAnimator = ValueAnimator.ofFloat(expansion, target)
        valueAnimator.interpolator = interpolator
        valueAnimator.duration = DURATION
        valueAnimator.addUpdateListener { setExpansion(it.animatedValue as Float) }
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            // cancel() also fires onAnimationEnd; this flag stops a replaced animator from
            // overwriting the newer animation's expansion and state.
            private var canceled = false

            override fun onAnimationCancel(animation: Animator?) {
                canceled = true
            }

            override fun onAnimationEnd(animation: Animator?) {
                if (!canceled) {
                    setExpansion(target)
                    state = end
                }
            }
        })
        animator = valueAnimator
        valueAnimator.start()
    }

    private fun setExpansion(value: Float) {
        expansion = value
        visibility = if (value == 0f) View.GONE else View.VISIBLE
        requestLayout()
    }

    private class FastOutSlowInInterpolator : LookupTableInterpolator(arrayOf(
        0.0f, 0.0058f, 0.0259f, 0.066f, 0.1339f, 0.2366f, 0.3673f, 0.5f, 0.6136f, 0.7043f, 0.7756f,
        0.8317f, 0.876f, 0.9109f, 0.9382f, 0.9594f, 0.9753f, 0.9867f, 0.9944f, 0.9986f, 1.0f
    ))

    companion object {
        private const val DURATION = 300L
    }
}
