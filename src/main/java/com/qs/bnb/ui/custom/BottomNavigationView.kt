/*
 * A horizontal bottom tab bar inflated from layout_main_bottom_navigator. Each direct child
 * reports its index through onItemClick. select(position) marks that child and all its descendants
 * as selected and deselects the rest. A click does not change the selection by itself; whoever
 * handles onItemClick must call select.
 */
package com.qs.bnb.ui.custom

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.qs.bnb.R

/**
 * Description :  BottomNavigationView
 */
class BottomNavigationView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    var currentPos = 0
    var onItemClick: OnBottomNavigationItemClick? = null

    init {
        initViews(context)
    }

    private fun initViews(context: Context?) {
        orientation = LinearLayout.HORIZONTAL
        inflate(context, R.layout.layout_main_bottom_navigator, this)

        for (i in 0 until childCount) {
            // The lambda reads onItemClick at click time, so a listener assigned after
            // construction still receives clicks.
            getChildAt(i).setOnClickListener {
                onItemClick?.onItemClicked(i, it)
            }
        }
    }

    /**
     * A position outside 0 until childCount leaves every tab deselected, although currentPos still
     * stores it.
     */
    fun select(position: Int) {
        currentPos = position
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            if (i == position) {
                updateSelectedState(view, true)
            } else {
                updateSelectedState(view, false)
            }
        }
    }

    /**
     * Recurses through nested groups so every descendant gets the same selected state. Each
     * TextView is given the bottom_text_selector colour list so its colour can follow that state.
     */
    private fun updateSelectedState(view: View, selected: Boolean) {
        if (view is ViewGroup) {
            view.isSelected = selected
            for (index in 0 until view.childCount) {
                updateSelectedState(view.getChildAt(index), selected)
            }
        } else {
            view.isSelected = selected
            if (view is TextView) {
                view.setTextColor(ContextCompat.getColorStateList(context, R.color.bottom_text_selector))
            }
        }
    }

    interface OnBottomNavigationItemClick {
        fun onItemClicked(pos: Int, view: View?)
    }
}
