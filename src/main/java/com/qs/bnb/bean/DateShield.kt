package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

/**
 * 房源屏蔽
 */
data class DateShield(
    @SerializedName("room_id")
    var roomId : Long,
    @SerializedName("remark")
    var remark : String?,
    @SerializedName("room_name")
    var roomName : String?,
    @SerializedName("date")
    var shieldDate : String,
    @SerializedName("id")
    var calendarId : Long,
    @SerializedName("is_shield")
    var isShield : Boolean,
    @SerializedName("is_affected_occupancy_rate")
    var isAffectedOccupancyRate : Boolean
)
