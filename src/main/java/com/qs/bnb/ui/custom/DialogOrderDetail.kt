/*
 * Shows a bottom-anchored menu of order actions, and each constructor flag switches on one entry.
 * Each enabled entry passes its click to OrderDetailMenuCallback and then dismisses the dialog,
 * while the plain cancel entry only dismisses it. show() builds a full-width, content-height
 * Dialog once and reuses it on later calls.
 */
package com.qs.bnb.ui.custom

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.qs.bnb.R

class DialogOrderDetail(var context: Context, showChangeOrder: Boolean, showCancelMenu: Boolean,
                        showDeleteOrder: Boolean, var orderDetailMenuCallback: OrderDetailMenuCallback) {

    private var dialog: Dialog? = null

    private var view: View = LayoutInflater.from(context).inflate(R.layout.dialog_order_detail, null)

    init {
        // Only this entry is set to GONE when its flag is false. When their flags are false, the
        // cancel and delete entries keep the visibility the layout gives them.
        if (showChangeOrder) {
            view.findViewById<TextView>(R.id.changeOrder).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.changeOrder).setOnClickListener {
                this.orderDetailMenuCallback.onChangeOrder()
                dialog?.dismiss()
            }
        } else {
            view.findViewById<TextView>(R.id.changeOrder).visibility = View.GONE
        }

        if (showCancelMenu) {
            view.findViewById<LinearLayout>(R.id.cancelMenuContainer).visibility = View.VISIBLE
            // Here the whole container takes the click. For delete, only the deleteOrder text
            // inside deleteContainer does.
            view.findViewById<LinearLayout>(R.id.cancelMenuContainer).setOnClickListener {
                this.orderDetailMenuCallback.onCancelMenu()
                dialog?.dismiss()
            }
        }

        if (showDeleteOrder) {
            view.findViewById<LinearLayout>(R.id.deleteContainer).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.deleteOrder).setOnClickListener {
                this.orderDetailMenuCallback.onDeleteOrder()
                dialog?.dismiss()
            }
        }

        view.findViewById<TextView>(R.id.cancelMenu).setOnClickListener {
            dialog?.dismiss()
        }
    }

    fun show() {
        if (dialog == null) {
            dialog = Dialog(context, R.style.dialog_lock).apply {
                setContentView(view)
                setCancelable(true)
                window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                window.setGravity(Gravity.BOTTOM)
            }
        }
        dialog?.show()
    }

    /**
     * The caller implements this. Each method runs from its entry's click, just before the dialog
     * is dismissed.
     */
    interface OrderDetailMenuCallback {
        fun onChangeOrder()
        fun onCancelMenu()
        fun onDeleteOrder()
    }

}
