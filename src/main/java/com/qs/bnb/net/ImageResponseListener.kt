/*
 * Image load callback: success with a nullable Bitmap, or failure.
 */
package com.qs.bnb.net

import android.graphics.Bitmap

interface ImageResponseListener {
    fun onSuccess(bitmap: Bitmap?)
    fun onFailure()
}
