package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

/**
 * 单房间单条订单
 */
data class OrderInfo(
    @SerializedName("room_id")
    var room_id: Long,
    @SerializedName("remark")
    var remark: String?,
    @SerializedName("real_name")
    var real_name: String,
    @SerializedName("id")
    var id: String,
    @SerializedName("checkin_date")
    var checkin_date: String,
    @SerializedName("checkout_date")
    var checkout_date: String,
    @SerializedName("checkinAndout")
    var checkinAndout: Boolean,
    @SerializedName("platform")
    var platform: Int,
    @SerializedName("status")
    var status :Int,
    @SerializedName("price")
    var orderPrice: String?
)
