/*
 * A frame around a single tag view that can be checked; while checked it adds the checked state to
 * its drawable state, so state-based backgrounds redraw.
 */
package com.qs.bnb.ui.custom.flow

import android.content.Context
import android.view.View
import android.widget.Checkable
import android.widget.FrameLayout

class TagView(context: Context?) : FrameLayout(context), Checkable {

    private var checked = false

    var mIsChecked: Boolean
        get() = checked
        set(checked) {
            this.checked = checked
        }

    val tagView: View
        get() = getChildAt(0)

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot leaves room for the merged state_checked entry.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked) mergeDrawableStates(drawableState, checkedState)
        return drawableState
    }

    override fun isChecked(): Boolean = checked

    override fun toggle() {
        isChecked = !isChecked
    }

    override fun setChecked(checked: Boolean) {
        // Refreshing only on a real change re-runs onCreateDrawableState once per change.
        if (this.checked != checked) {
            this.checked = checked
            refreshDrawableState()
        }
    }

    companion object {
        private val checkedState = intArrayOf(android.R.attr.state_checked)
    }
}
