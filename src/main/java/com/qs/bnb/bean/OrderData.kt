package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

/**
 * 计算后的订单房间
 */
class OrderData(
        @SerializedName("id")
        var id: Long,
        @SerializedName("name")
        var name: String,
        @SerializedName("rate")
        var rate: Float,
        @SerializedName("occupancy_description")
        var occupancyDescription: String?,
        @SerializedName("order_calendar")
        var order_calendar: ArrayList<ArrayList<String>>,
        @SerializedName("status")
        var houseStatus: Int,
        @SerializedName("title")
        var houseTitle: String?,
        @SerializedName("management_type")
        var managementType:Int?,
        @SerializedName("shield_date_list")
        var shieldList: ArrayList<DateShield>
)
