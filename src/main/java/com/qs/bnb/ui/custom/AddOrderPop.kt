/*
 * Builds a bottom-anchored dialog once, in the constructor, from an inflated layout that has a
 * close button and an add-order button. The close button only dismisses the dialog. The add-order
 * button notifies the listener, if one is set, and then dismisses. The show and dismiss methods
 * act on that same dialog, so one instance can be shown again after it closes.
 */
package com.qs.bnb.ui.custom

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.qs.bnb.R

class AddOrderPop(private var context: Context) {

    private var rootView: View? = null
    private var closeViewl: TextView? = null
    private var addOrderView: TextView? = null
    private var dialog: Dialog? = null
    private var listener: PopItemClickListener? = null

    init {
        initView(context)
    }

    /**
     * Only replaces the stored context; the dialog and its views were already built with the
     * constructor's context and are not rebuilt.
     */
    fun setContext(context: Context) {
        this.context = context
    }

    fun getListener(): PopItemClickListener? {
        return listener
    }

    fun setListener(listener: PopItemClickListener?) {
        this.listener = listener
    }

    private fun initView(context: Context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_add_order, null)
        closeViewl = rootView?.findViewById(R.id.iv_close)
        addOrderView = rootView?.findViewById(R.id.tv_add_order)
        closeViewl?.setOnClickListener {
            dismiss()
        }
        addOrderView?.setOnClickListener {
            // The listener runs before the dismiss, so it sees the dialog still showing.
            getListener()?.onAddOrderClick()
            dismiss()
        }
        dialog = Dialog(context, R.style.dial_sheet)
        dialog?.setContentView(rootView)
        dialog?.setCancelable(true)
        // The dialog spans the full width and takes only its content's height.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.BOTTOM)
    }

    fun show() {
        dialog?.show()
    }


    fun dismiss() {
        dialog?.dismiss()
    }

    interface PopItemClickListener {
        fun onAddOrderClick()
    }
}
