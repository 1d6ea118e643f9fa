/*
 * Shows a full-width drop-down of status options under an anchor view and dims the screen with a
 * separate background view while it is open. The constructor preselects the option for checkId.
 * Picking an option reports a status code to the listener and closes the popup. Every dismissal
 * hides the dim view and calls onPopupDismissed.
 */
package com.qs.bnb.ui.custom

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RadioGroup

import com.qs.bnb.R

class PopupFilterAll(
    val context: Context,
    private val anchor: View,
    val blackBg: View,
    var checkId: String?,
    var listener: FilterAllCheckedListener
) {

    var popupWindow: PopupWindow = PopupWindow(context)
    var popLayout: View
    /**
     * Maps status codes to radio button ids and is only used to preselect the first option.
     */
    val idMap: HashMap<String, Int> = HashMap<String, Int>().apply {
        put("0", R.id.pop_all_all)
        put("1", R.id.pop_all_published)
        put("2", R.id.pop_all_unpublished)
        put("3", R.id.pop_all_offline)
    }

    lateinit var radioGroup: RadioGroup

    init {
        popLayout = LayoutInflater.from(context).inflate(R.layout.house_filter_all_pop, null)
        popupWindow.contentView = popLayout
        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.isTouchable = true
        popupWindow.isOutsideTouchable = false
        popupWindow.setBackgroundDrawable(ColorDrawable(0))

        // The root of the inflated layout must itself be a RadioGroup, or this cast throws
        // ClassCastException.
        radioGroup = popLayout as RadioGroup
        // A null or empty checkId, like the "" reported for all, falls back to "0". Any other
        // value that is not a key in idMap makes the !! below throw.
        if (TextUtils.isEmpty(this.checkId)) {
            this.checkId = "0"
        }
        radioGroup.check(idMap.get(this.checkId)!!)
        // The listener is set after the initial check(), so preselecting an option neither
        // notifies the listener nor dismisses the popup.
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.pop_all_all -> this.listener.onFilterAllChecked("")
                R.id.pop_all_offline -> this.listener.onFilterAllChecked("3")
                R.id.pop_all_published -> this.listener.onFilterAllChecked("1")
                R.id.pop_all_unpublished -> this.listener.onFilterAllChecked("2")
            }
            // The code is reported before this dismiss, so onFilterAllChecked runs before
            // onPopupDismissed.
            popupWindow.dismiss()
        }
        popupWindow.setOnDismissListener {
            blackBg.visibility = View.GONE
            this.listener.onPopupDismissed()
        }
    }

    fun show() {
        popupWindow.showAsDropDown(anchor)
        blackBg.visibility = View.VISIBLE
    }

    /**
     * Dismissing also fires the dismiss listener, so the dim view is hidden again and
     * onPopupDismissed still runs.
     */
    fun hide() {
        blackBg.visibility = View.GONE
        popupWindow.dismiss()
    }

    fun isShowing(): Boolean {
        return popupWindow.isShowing()
    }

    interface FilterAllCheckedListener {
        fun onFilterAllChecked(filter: String) // ""-all,"1"-published,"2"-unpublished,"3"-offline

        fun onPopupDismissed()
    }
}
