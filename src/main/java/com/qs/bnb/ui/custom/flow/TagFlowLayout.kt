/*
 * Setting the adapter detaches the previous adapter's callback, hooks the new one, and rebuilds
 * every tag in position order, each tag wrapped in a TagView. A tap updates the wrapper first and
 * then the adapter's selection, and passes a copy of the selection to the listener. When the
 * adapter's selection is changed from outside, refreshChecked copies it onto the wrappers by child
 * index.
 */
package com.qs.bnb.ui.custom.flow

import android.content.Context
import android.util.AttributeSet
import java.util.HashSet

/**
 * A FlowLayout of the adapter's tags, each wrapped in a TagView. A tap toggles a tag's checked
 * state (tag views take it through duplicateParentState) and reports the selected positions.
 */
class TagFlowLayout @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FlowLayout(context, attrs, defStyleAttr) {

    interface OnSelectListener {
        fun onSelected(select: HashSet<Int>)
    }

    private var onSelectListener: OnSelectListener? = null

    var adapter: TagAdapter<*>? = null
        set(value) {
            // Clears the old adapter's callback, so its later selection changes no longer refresh
            // this layout.
            field?.onSelectionChanged = null
            field = value
            value?.onSelectionChanged = { refreshChecked() }
            // Tags are built only here. Changing the adapter's data afterwards adds no tag until
            // an adapter is set again.
            createTags()
        }

    fun setOnSelectListener(listener: OnSelectListener) {
        onSelectListener = listener
    }

    private fun createTags() {
        removeAllViews()
        val tagAdapter = adapter ?: return
        for (i in 0 until tagAdapter.count()) {
            val view = tagAdapter.createView(this, i)
            val tagView = TagView(context)
            val lp = view.layoutParams
            // A MarginLayoutParams is copied with its margins. Other params keep only width and
            // height, and a view with no params gets wrap_content.
            tagView.layoutParams = when (lp) {
                is MarginLayoutParams -> MarginLayoutParams(lp)
                null -> MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                else -> MarginLayoutParams(lp)
            }
            view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            // Makes the tag view take the wrapper's drawable state, including checked.
            view.isDuplicateParentStateEnabled = true
            tagView.addView(view)
            tagView.isChecked = tagAdapter.isSelected(i)
            tagView.setOnClickListener {
                tagView.toggle()
                tagAdapter.setSelected(i, tagView.isChecked)
                onSelectListener?.onSelected(tagAdapter.getSelectedList())
            }
            addView(tagView)
        }
    }

    private fun refreshChecked() {
        val tagAdapter = adapter ?: return
        // This matches child i to position i, which holds because createTags adds exactly one
        // wrapper per position, in order.
        for (i in 0 until childCount) {
            (getChildAt(i) as? TagView)?.isChecked = tagAdapter.isSelected(i)
        }
    }
}
