/*
 * Shows a short toast saying the file was saved when the system reports a finished download; other
 * intent actions do nothing.
 */
package com.qs.bnb.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast

class CompleteReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if ("android.intent.action.DOWNLOAD_COMPLETE" == intent?.action)
            Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show()
    }
}
