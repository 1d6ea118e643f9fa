/*
 * Shows a fixed-size, centered confirmation dialog. The Dialog is built once at construction and
 * reused by show and dismiss.
 */
package com.qs.bnb.ui.custom

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import com.qs.bnb.R
import com.qs.bnb.util.dpToPx

class ConfirmBillDialog(var context: Context) {

    private var dialog: Dialog? = null

    interface SureClickListener {
        fun onSureClick()
    }

    var sureClickListener: SureClickListener? = null

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        val contentView = LayoutInflater.from(context).inflate(R.layout.layout_confirm_bill, null)
        val tvCancel = contentView.findViewById<TextView>(R.id.tv_cancel)
        val tvSure = contentView.findViewById<TextView>(R.id.tv_sure)

        tvCancel?.setOnClickListener {
            dismiss()
        }

        // Does not close the dialog. The listener must call dismiss itself. It is read at click
        // time, so it can be set after construction.
        tvSure?.setOnClickListener {
            sureClickListener?.onSureClick()
        }

        dialog = Dialog(context, R.style.dialog_lock)
        dialog?.let {
            it.setContentView(contentView)
            it.setCancelable(true)

            // Converts 270 by 127 dp to pixels.
            it.getWindow()!!.setLayout(dpToPx(270f), dpToPx(127f))
            it.getWindow()!!.setGravity(Gravity.CENTER)
        }
    }

    fun show() {
        dialog?.show()
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
