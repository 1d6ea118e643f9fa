package com.qs.bnb.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.util.SparseBooleanArray
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A text cut to a few lines with a toggle below it to show all of it or cut it again. The toggle
 * appears only when the text has more lines than that. The collapsed state of each position is
 * kept in the array passed to bindText (a missing position counts as collapsed).
 */
class ExpandableTextView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private val contentView = TextView(context)
    private val toggleView = TextView(context)
    /**
     * Owned by the caller and written on every toggle, so each position's state outlives this view
     * being bound to another position.
     */
    private var collapsedStatus: SparseBooleanArray? = null
    private var position = 0
    private var collapsed = true
    /**
     * Set only when the text or collapsed state changes; onMeasure recounts lines only then and
     * otherwise keeps the current maxLines and toggle.
     */
    private var relayout = false

    init {
        orientation = VERTICAL
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        contentView.setTextColor(0xFF50565C.toInt())
        addView(contentView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        toggleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        toggleView.setTextColor(0xFFEA5B55.toInt())
        toggleView.visibility = View.GONE
        toggleView.setOnClickListener {
            collapsed = !collapsed
            collapsedStatus?.put(position, collapsed)
            relayout = true
            requestLayout()
        }
        addView(toggleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun bindText(text: String, collapsedStatus: SparseBooleanArray, position: Int) {
        this.collapsedStatus = collapsedStatus
        this.position = position
        collapsed = collapsedStatus.get(position, true)
        relayout = true
        contentView.text = text
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // While GONE the flag stays set, so lines are counted once the view is visible again.
        if (!relayout || visibility == View.GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        relayout = false
        toggleView.visibility = View.GONE
        // Measure without a line limit first; with maxLines already at 3, lineCount could never
        // exceed it.
        contentView.maxLines = Int.MAX_VALUE
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Three lines or fewer: the toggle stays hidden and the whole text is shown.
        if (contentView.lineCount <= MAX_COLLAPSED_LINES) return
        if (collapsed) contentView.maxLines = MAX_COLLAPSED_LINES
        toggleView.text = if (collapsed) EXPAND_TEXT else COLLAPSE_TEXT
        toggleView.visibility = View.VISIBLE
        // Second pass picks up the new maxLines and the now visible toggle.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    companion object {
        private const val MAX_COLLAPSED_LINES = 3
        private const val EXPAND_TEXT = "展开"
        private const val COLLAPSE_TEXT = "收起"
    }
}
