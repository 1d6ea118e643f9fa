/*
 * Pairs an order id with a URL, both read from JSON by Gson.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

data class CheckinLink (@SerializedName("order_id")
                        var orderId: Long,
                        @SerializedName("url")
                        var url: String)
