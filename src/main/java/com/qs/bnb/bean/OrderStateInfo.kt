package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

/**
 *
 * 预定房间状态数据
 */
class OrderStateInfo(
    /**
     * 房间列表
     */
    @SerializedName("room_list")
    var room_list: ArrayList<OrderStateData>
)
