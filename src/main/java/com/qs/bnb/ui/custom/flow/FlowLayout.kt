/*
 * Places its visible children in rows, each child taking its measured size plus margins. A child
 * moves to a new row when adding it would pass the content width. onMeasure and onLayout apply the
 * same wrapping rule, so both produce the same rows, provided the laid-out width matches the width
 * used for measuring. The layout-param overrides make every child's params a MarginLayoutParams,
 * which the casts in both passes rely on.
 */
package com.qs.bnb.ui.custom.flow

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * Lays its children out left to right and starts a new row when the next child would pass the
 * right edge. Child margins are honoured.
 */
open class FlowLayout @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ViewGroup(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        // With an UNSPECIFIED width nothing wraps, and all children sit on one row.
        val maxLineWidth = if (widthMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE else widthSize - paddingLeft - paddingRight
        var lineWidth = 0
        var lineHeight = 0
        var usedWidth = 0
        var usedHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            // Each child is measured against the full parent spec, with no width already used. So
            // a child is never squeezed to fit the space left in its row.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val childWidth = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val childHeight = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // The lineWidth > 0 check lets a child wider than the row sit alone on a row, instead
            // of leaving an empty row before it. Example with a row width of 300: children of
            // widths 120, 120 and 120 fill the first row to 240, then the third child would reach
            // 360, so it starts a second row.
            if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
                usedWidth = Math.max(usedWidth, lineWidth)
                usedHeight += lineHeight
                lineWidth = 0
                lineHeight = 0
            }
            lineWidth += childWidth
            lineHeight = Math.max(lineHeight, childHeight)
        }
        usedWidth = Math.max(usedWidth, lineWidth)
        usedHeight += lineHeight
        // An EXACTLY width is kept as given. Otherwise the widest row plus padding is used, and
        // resolveSize then caps it under AT_MOST. The height is the sum of each row's tallest
        // child, plus padding.
        val width = if (widthMode == MeasureSpec.EXACTLY) widthSize else usedWidth + paddingLeft + paddingRight
        setMeasuredDimension(
            resolveSize(Math.max(width, suggestedMinimumWidth), widthMeasureSpec),
            resolveSize(Math.max(usedHeight + paddingTop + paddingBottom, suggestedMinimumHeight), heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxRight = width - paddingRight
        var left = paddingLeft
        var top = paddingTop
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            val childWidth = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val childHeight = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // This is the same rule as onMeasure, using the actual width minus padding as the
            // right edge.
            if (left > paddingLeft && left + childWidth > maxRight) {
                left = paddingLeft
                top += lineHeight
                lineHeight = 0
            }
            val childLeft = left + lp.leftMargin
            val childTop = top + lp.topMargin
            child.layout(childLeft, childTop, childLeft + child.measuredWidth, childTop + child.measuredHeight)
            left += childWidth
            lineHeight = Math.max(lineHeight, childHeight)
        }
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): LayoutParams =
        MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)

    /**
     * Params that fail this check are passed to generateLayoutParams(p), which copies only width
     * and height.
     */
    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams
}
