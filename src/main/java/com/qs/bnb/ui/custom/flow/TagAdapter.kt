/*
 * Holds the tag data and the set of selected positions. The TagFlowLayout the adapter is attached
 * to registers onSelectionChanged. setSelectedList and clearSelection fire it so checked tags are
 * redrawn. setSelected does not fire it, because the layout calls setSelected after it has already
 * toggled the tag itself.
 */
package com.qs.bnb.ui.custom.flow

import android.view.View
import java.util.HashSet

/**
 * Data and selected positions for a TagFlowLayout. Changing the selection here updates the checked
 * tags of the layout the adapter is set on.
 */
abstract class TagAdapter<T> {

    val mTagDatas: ArrayList<T> = arrayListOf()
    /**
     * Copied on the way in and on the way out. Outside code therefore changes the selection only
     * through these methods.
     */
    private var selectedPositions = HashSet<Int>()
    internal var onSelectionChanged: (() -> Unit)? = null

    abstract fun getView(parent: FlowLayout, position: Int, t: T): View

    fun getDataList(): ArrayList<T> = mTagDatas

    fun getSelectedList(): HashSet<Int> = HashSet(selectedPositions)

    fun setSelectedList(selected: HashSet<Int>) {
        selectedPositions = HashSet(selected)
        onSelectionChanged?.invoke()
    }

    fun clearSelection() {
        selectedPositions.clear()
        onSelectionChanged?.invoke()
    }

    internal fun count(): Int = mTagDatas.size

    internal fun createView(parent: FlowLayout, position: Int): View = getView(parent, position, mTagDatas[position])

    internal fun isSelected(position: Int): Boolean = selectedPositions.contains(position)

    internal fun setSelected(position: Int, selected: Boolean) {
        // Positions are not range-checked, and a position can be added only once, since this is a
        // set.
        if (selected) selectedPositions.add(position) else selectedPositions.remove(position)
    }
}
