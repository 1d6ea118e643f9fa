package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

/**
 * 日历首页数据
 * 1. 房源列表数据
 * 2. 当前状态数据
 * 3. 下一状态数据
 */
data class CalendarIndexData(
        @SerializedName("room_calendar")
        var room_calendar: RoomList,

        @SerializedName("room_state")
        var room_state: IndexHouseData,

        @SerializedName("room_next_state")
        var room_next_state: IndexHouseData
)
