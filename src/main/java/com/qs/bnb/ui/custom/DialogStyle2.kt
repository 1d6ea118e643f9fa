/*
 * Shows a centered confirm dialog with a title, a body and cancel and OK buttons on the left and
 * right. When no listener is set, a button's click dismisses the dialog. When a listener is set,
 * the click hands the Dialog to it and leaves dismissal to the listener. The texts are fixed in
 * the constructor, and show() creates the 72%-width Dialog once and then reuses it.
 */
package com.qs.bnb.ui.custom

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qs.bnb.R
import com.qs.bnb.util.DisplayUtils

/**
 * Dialog样式2(左右按钮都有)
 */
class DialogStyle2(var context: Context, var title: String?,
                   var content: String?,
                   cancelText: String?, okText: String?,
                   rightListener: RightBtnLitener?,
                   leftListener: LeftBtnListener?) {

    private var dialog: Dialog? = null

    private var view: View = LayoutInflater.from(context).inflate(R.layout.dialog_style2, null, false)

    private val okButton: TextView = view.findViewById(R.id.okBtn)
    /**
     * These properties are public and read at click time, so assigning a new listener after
     * construction changes what the button does.
     */
    var rightBtnListener: RightBtnLitener? = rightListener
    var leftBtnListener: LeftBtnListener? = leftListener

    init {
        okButton.setOnClickListener {
            // With a listener set, nothing dismisses the dialog here. For example, onRightClicked
            // must call dismiss on the Dialog it receives to close it.
            if (rightBtnListener == null) {
                dialog!!.dismiss()
            } else {
                rightBtnListener!!.onRightClicked(dialog!!)
            }
        }
        view.findViewById<TextView>(R.id.cancelBtn).setOnClickListener {
            if (leftBtnListener == null) {
                dialog!!.dismiss()
            } else {
                leftBtnListener!!.onLeftClicked(dialog!!)
            }
        }
        if (content == null) {
            content = ""
        }
        // A null title also hides the title view. An empty but non-null title leaves the view
        // visible.
        if (title == null) {
            title = ""
            view.findViewById<View>(R.id.dialogTitle).visibility = View.GONE
        }
        // Null or empty button text keeps whatever text the layout gives the button.
        if (!TextUtils.isEmpty(cancelText)) {
            view.findViewById<TextView>(R.id.cancelBtn).text = cancelText
        }
        if (!TextUtils.isEmpty(okText)) {
            view.findViewById<TextView>(R.id.okBtn).text = okText
        }
        view.findViewById<TextView>(R.id.dialog_content).text = content
        view.findViewById<TextView>(R.id.dialogTitle).text = title
    }

    fun show() {
        val pw = (DisplayUtils.getScreenWidth(context) * 0.72f).toInt()
        if (dialog == null) {
            dialog = Dialog(context, R.style.dialog_lock).apply {
                setContentView(view)
                setCancelable(true)
                window?.setLayout(pw, ViewGroup.LayoutParams.WRAP_CONTENT)
                window?.setGravity(Gravity.CENTER)
            }
        }
        dialog?.show()
    }

    interface RightBtnLitener {
        fun onRightClicked(dialog: Dialog)
    }

    interface  LeftBtnListener {
        fun onLeftClicked(dialog: Dialog)
    }

}
