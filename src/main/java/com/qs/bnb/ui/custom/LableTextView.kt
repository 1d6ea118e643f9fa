/*
 * Lays out a TextView and a label view so that the label follows the end of the text. onMeasure
 * picks one of three arrangements and records it in layoutMode, along with the top and right edge
 * of the text's last line. onLayout then places both children from these saved values, so it
 * relies on onMeasure having run first. When the text takes two or more lines, it is cut to two
 * lines with the second one ellipsized to leave room for the label.
 */
package com.qs.bnb.ui.custom

import android.content.Context
import android.text.Layout
import android.text.StaticLayout
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.TextView
import com.qs.bnb.util.dpToPx

class LableTextView(context: Context?) : ViewGroup(context) {

    /**
     * 1 = label on the same line after the text, 3 = label on its own row below one-line text, 2 =
     * text cut to two lines with the label after the second; 0 before measuring, when onLayout
     * places nothing.
     */
    private var layoutMode: Int = 0

    /**
     * Set by updateLastLineMetrics and used as the label's origin in modes 1 and 2.
     */
    private var lastLineTop: Int = 0
    private var lastLineRight: Int = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val margin = dpToPx(4F)
        val count = childCount
        // The width offered by the parent; both the fit check and the ellipsize width are based on
        // it.
        val tvWidth = MeasureSpec.getSize(widthMeasureSpec)
        // Exactly two children are required, the first being the TextView; anything else throws
        // during measure.
        if (count != 2) {
            throw RuntimeException("child must be two ")
        }
        if (this.getChildAt(0) !is TextView) {
            throw RuntimeException("child must be two ")
        }
        val tv = this.getChildAt(0) as TextView
        val lableView = this.getChildAt(1)
        // Both children are measured with the parent's specs before their widths are compared.
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        //情况一 一行可以放下
        if (tv.measuredWidth + lableView.measuredWidth <= tvWidth) {
            updateLastLineMetrics(tv)
            setMeasuredDimension(tv.measuredWidth + lableView.measuredWidth,
                    Math.max(tv.measuredHeight, lableView.measuredHeight))
            layoutMode = 1
        } else {
            // Comes from the layout built when the TextView was measured, at whatever width
            // measureChildren gave it.
            val lineCount = tv.lineCount
            //情况二 两行放下
            if (lineCount == 1) {
                updateLastLineMetrics(tv)
                // Text and label do not fit side by side but the text is one line, so they are
                // stacked and the height is the sum of both.
                setMeasuredDimension(tv.measuredWidth, tv.measuredHeight + lableView.measuredHeight)
                layoutMode = 3
            } else if (lineCount >= 2) {
                //情况三 两行之上

                val firstLineEnd = tv.layout.getLineEnd(0)
                // Keeps the first line unchanged and ellipsizes the second line to the width left
                // after the label. For example, with 300 px offered and a 60 px label, the second
                // line is cut to fit 240 px, and any text after it is dropped.
                val secondLineEnd = tv.layout.getLineEnd(1)

                tv.text = tv.text.subSequence(0, firstLineEnd).toString()+
                        TextUtils.ellipsize(
                        tv.text.subSequence(firstLineEnd, secondLineEnd).toString(),
                        tv.paint,
                        (tvWidth - lableView.measuredWidth).toFloat(),
                        TextUtils.TruncateAt.END)

                updateLastLineMetrics(tv)
                // The label sits inside the text's bounds on its last line, so the height is the
                // text height plus a 4dp margin rather than a sum of heights.
                setMeasuredDimension(tv.measuredWidth,
                        tv.measuredHeight + margin)
                layoutMode = 2
            }
        }

    }


    /**
     * Coordinates are relative to this view; the text always starts at the top-left corner.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val tv = this.getChildAt(0) as TextView
        val lableView = this.getChildAt(1)
        if (layoutMode == 1) {
            tv.layout(0, 0, tv.measuredWidth, tv.measuredHeight)
            val left = lastLineRight
            val top = 0
            lableView.layout(left, top, left + lableView.measuredWidth, top + lableView.measuredHeight)
        } else if (layoutMode == 3) {
            tv.layout(0, 0, tv.measuredWidth, tv.measuredHeight)
            val top = tv.measuredHeight
            val left = 0
            // Mode 3: the label starts under the text at x = 0, and its bottom is the two heights
            // added together.
            lableView.layout(left, top, left + lableView.measuredWidth, tv.measuredHeight+lableView.measuredHeight)
        }
        else if (layoutMode == 2) {
            tv.layout(0, 0, tv.measuredWidth, tv.measuredHeight)
            val left = lastLineRight
            val top = lastLineTop
            lableView.layout(left, top, left + lableView.measuredWidth, top + lableView.measuredHeight)
        }
    }


    private fun updateLastLineMetrics(tv: TextView) {
        val layout = StaticLayout(tv.text, tv.paint, tv.measuredWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false)
        val lastLineIndex = layout.lineCount - 1
        lastLineTop = layout.getLineTop(lastLineIndex)
        lastLineRight = layout.getLineRight(lastLineIndex).toInt()
    }

}
