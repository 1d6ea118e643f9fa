package com.qs.bnb.ui.custom

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import com.qs.bnb.R

/**
 * Shows the guest ID-collection link of an order, with a button that copies it to the clipboard.
 */
class CheckinLinkDialog(var context: Context, var link: String) {

    fun show() {
        AlertDialog.Builder(context, R.style.DialogStyle_MM)
                .setTitle("身份信息收集链接")
                .setMessage(link)
                .setPositiveButton("复制链接") { dialog, _ ->
                    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cm.text = link
                    Toast.makeText(context, context.getText(R.string.copy_ready), Toast.LENGTH_SHORT).show()
                    dialog.dismiss()
                }
                .setNegativeButton("取消", null)
                .show()
    }
}
