/*
 * Shows a centered message dialog with a title, body text and a single OK button that only
 * dismisses it. show() builds the Dialog once and reuses it afterwards.
 */
package com.qs.bnb.ui.custom

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qs.bnb.R
import com.qs.bnb.util.DisplayUtils

/**
 * Dialog样式1（仅有确定和标题，没有取消）
 */
class DialogStyle1(var context: Context, var title: String?, var content: String?) {

    private var dialog: Dialog? = null

    private var view: View = LayoutInflater.from(context).inflate(R.layout.dialog_style1, null, false)

    private val okButton: TextView = view.findViewById(R.id.okBtn)

    init {
        okButton.setOnClickListener {
            dialog!!.dismiss()
        }
        // A null title or content is stored back as an empty string, so both properties hold
        // non-null text after construction.
        if (content == null) {
            content = ""
        }
        if (title == null) {
            title = ""
        }
        view.findViewById<TextView>(R.id.dialog_content).text = content
        view.findViewById<TextView>(R.id.dialogTitle).text = title
    }

    fun show() {
        // Width is 72% of the screen width, truncated: 1080 px gives 777 px. It is recomputed on
        // every call but applied only when the dialog is first built.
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

}
