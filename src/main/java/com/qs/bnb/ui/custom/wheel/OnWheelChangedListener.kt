package com.qs.bnb.ui.custom.wheel

/**
 * WheelScroller calls this only when the rounded item index changes.
 */
interface OnWheelChangedListener {

    /**
     * Callback method to be invoked when current item changed
     *
     * @param wheel the wheel view whose state has changed
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     */
    fun onWheelChanged(wheel: WheelView, oldValue: Int, newValue: Int)
}
