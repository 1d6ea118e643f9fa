/*
 * Holds the nullable QR code URL read from the qrcode_url key.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

data class QRBean(
    @SerializedName("qrcode_url")
    var qrUrl: String?
)
