/*
 * Shows a full-screen popup below an anchor view with three rows: balance, pay and income. One row
 * at a time is marked as selected. Tapping a row always closes the popup, but the stored index
 * changes, the marks are redrawn and the listener is told only when a different row is tapped. A
 * touch that reaches the popup's root layout also closes it. From Android 7.0 on, show sizes the
 * popup to the screen height left below the anchor.
 */
package com.qs.bnb.ui.custom

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.qs.bnb.R
import com.qs.bnb.util.DisplayUtils

class BalancePop(view: View, private var context: Context) {
    private var anchorView: View = view
    private var contentView: View? = null
    private var popupWindow: PopupWindow? = null
    private var listener: BalanceItemClickListener? = null
    /**
     * 0 means balance, 1 pay and 2 income; any other value is drawn like 0 by the else branch of
     * updateSelectionViews.
     */
    private var selectedIndex: Int = 0

    init {
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_balance, null)

        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        popupWindow?.let {
            it.isFocusable = true
            it.isOutsideTouchable = true
            it.setBackgroundDrawable(BitmapDrawable())
        }
        // Draws the starting state, which is row 0 unless the index is changed before this runs.
        updateSelectionViews()
        initClickListeners()
        // A touch that reaches this layout itself closes the popup, and returning true consumes
        // it.
        contentView?.findViewById<LinearLayout>(R.id.layout_pop_balance)
                ?.setOnTouchListener { _, _ ->
                    dismiss()
                    true
                }
    }

    fun setContext(context: Context) {
        this.context = context
    }

    fun setView(view: View) {
        this.anchorView = view
    }

    fun getSelectedIndex(): Int {
        return selectedIndex
    }

    /**
     * Only stores the index; the row marks are not redrawn, so views keep showing the old
     * selection until updateSelectionViews runs after a row click.
     */
    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    fun getListener(): BalanceItemClickListener? {
        return listener
    }

    fun setListener(listener: BalanceItemClickListener?) {
        this.listener = listener
    }

    private fun initClickListeners() {
        contentView?.let {
            // Selecting the current row again only closes the popup. For example, if the index is
            // 0 and pay is tapped, the index becomes 1, pay turns dark with its tick visible, and
            // the listener gets onClick(1).
            it.findViewById<RelativeLayout>(R.id.layout_balance).setOnClickListener {
                dismiss()
                if (getSelectedIndex() != 0) {
                    setSelectedIndex(0)
                    updateSelectionViews()
                    getListener()?.onClick(0)
                }
            }
            it.findViewById<RelativeLayout>(R.id.layout_pay).setOnClickListener {
                dismiss()
                if (getSelectedIndex() != 1) {
                    setSelectedIndex(1)
                    updateSelectionViews()
                    getListener()?.onClick(1)
                }
            }
            it.findViewById<RelativeLayout>(R.id.layout_income).setOnClickListener {
                dismiss()
                if (getSelectedIndex() != 2) {
                    setSelectedIndex(2)
                    updateSelectionViews()
                    getListener()?.onClick(2)
                }
            }
        }
    }

    private fun updateSelectionViews() {
        // Exactly one row gets color_22222B and a visible tick; the other two get color_909BA7 and
        // INVISIBLE ticks, which still keep their layout space.
        when (selectedIndex) {
            1 -> {
                contentView?.findViewById<TextView>(R.id.tv_balance)?.setTextColor(ContextCompat.getColor(context, R.color.color_909BA7))
                contentView?.findViewById<TextView>(R.id.tv_pay)?.setTextColor(ContextCompat.getColor(context, R.color.color_22222B))
                contentView?.findViewById<TextView>(R.id.tv_income)?.setTextColor(ContextCompat.getColor(context, R.color.color_909BA7))
                contentView?.findViewById<ImageView>(R.id.iv_balance_selected)?.visibility = View.INVISIBLE
                contentView?.findViewById<ImageView>(R.id.iv_pay_selected)?.visibility = View.VISIBLE
                contentView?.findViewById<ImageView>(R.id.iv_income_selected)?.visibility = View.INVISIBLE
            }
            2 -> {
                contentView?.findViewById<TextView>(R.id.tv_balance)?.setTextColor(ContextCompat.getColor(context, R.color.color_909BA7))
                contentView?.findViewById<TextView>(R.id.tv_pay)?.setTextColor(ContextCompat.getColor(context, R.color.color_909BA7))
                contentView?.findViewById<TextView>(R.id.tv_income)?.setTextColor(ContextCompat.getColor(context, R.color.color_22222B))
                contentView?.findViewById<ImageView>(R.id.iv_balance_selected)?.visibility = View.INVISIBLE
                contentView?.findViewById<ImageView>(R.id.iv_pay_selected)?.visibility = View.INVISIBLE
                contentView?.findViewById<ImageView>(R.id.iv_income_selected)?.visibility = View.VISIBLE
            }
            else -> {
                contentView?.findViewById<TextView>(R.id.tv_balance)?.setTextColor(ContextCompat.getColor(context, R.color.color_22222B))
                contentView?.findViewById<TextView>(R.id.tv_pay)?.setTextColor(ContextCompat.getColor(context, R.color.color_909BA7))
                contentView?.findViewById<TextView>(R.id.tv_income)?.setTextColor(ContextCompat.getColor(context, R.color.color_909BA7))
                contentView?.findViewById<ImageView>(R.id.iv_balance_selected)?.visibility = View.VISIBLE
                contentView?.findViewById<ImageView>(R.id.iv_pay_selected)?.visibility = View.INVISIBLE
                contentView?.findViewById<ImageView>(R.id.iv_income_selected)?.visibility = View.INVISIBLE
            }
        }
    }


    fun show() {
        // Below Android 7.0 the popup keeps the MATCH_PARENT height it was created with.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            //7.0以下使用
            popupWindow?.showAsDropDown(anchorView, 0, 0)
        } else {
            //7.0及以上按锚点下方剩余高度设置弹窗高度
            val location = IntArray(2)
            anchorView.getLocationOnScreen(location)
            val y = location[1]
            val offset = y + anchorView.height
            // For example, an anchor whose top is at screen y 200 and which is 100 tall, on a
            // screen height of 1920, gives the popup a height of 1920 - 300 = 1620.
            val offsetHeight = DisplayUtils.getScreenHeight(context) - offset
            popupWindow?.height = offsetHeight
            popupWindow?.showAsDropDown(anchorView, 0, 0)
        }
    }

    /**
     * Private, so outside code cannot close the popup; only the row clicks and the root-layout
     * touch call this.
     */
    private fun dismiss() {
        popupWindow?.dismiss()
    }

    interface BalanceItemClickListener {
        /**
         * Called with 0, 1 or 2, and only when the selection changes.
         */
        fun onClick(position: Int)
    }
}
