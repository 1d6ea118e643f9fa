/*
 * Wraps an AlertDialog.Builder in a chained helper: set the title, the message and two button
 * callbacks, then show displays the dialog.
 */
package com.qs.bnb.permission

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

class PermissionTips(cotext: Context) {

    /**
     * Not cancelable, so the back key and outside taps do not dismiss it; only a button closes it
     * and fires a callback.
     */
    private val builder = AlertDialog.Builder(cotext).also {
            it.setCancelable(false)
            it.create()
        }

    /**
     * 提示窗标题
     * @param title 标题
     */
    fun withTitle(title: String): PermissionTips {
        builder.setTitle(title)
        return this
    }

    /**
     * 提示内容
     * @param msg 内容
     */
    fun withMessage(msg: String): PermissionTips {
        builder.setMessage(msg)
        return this
    }

    /**
     * 双按钮点击监听
     * @param listener
     */
    fun withDoubleListener(listener: DoubleListener): PermissionTips {
        // The negative button calls onCancel and the positive button calls onConfirm; the dialog
        // closes after either click.
        builder.setNegativeButton(
            "取消"
        ) { dialog: DialogInterface?, which: Int -> listener.onCancel() }
            .setPositiveButton(
                "确定"
            ) { dialog: DialogInterface?, which: Int -> listener.onConfirm() }
        return this
    }

    fun show() {
        builder.show()
    }

    interface SingleListener {
        fun onConfirm()
    }

    interface DoubleListener {
        fun onCancel()
        fun onConfirm()
    }
}
