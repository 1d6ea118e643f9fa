/*
 * Shows a short toast, as a Context extension or, for Java callers, as showToastIn.
 */
package com.qs.bnb.util

import android.content.Context
import android.widget.Toast

fun Context.showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

@JvmName("showToastIn")
fun showToast(context: Context, message: String) = context.showToast(message)
