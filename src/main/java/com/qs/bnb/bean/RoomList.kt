/*
 * Gson fills this from JSON: room_list becomes OrderData items, alongside the more flag and
 * cursor.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

class RoomList(
    @SerializedName("room_list")
    var room_list: ArrayList<OrderData>,
    @SerializedName("more")
    var more: Boolean,
    @SerializedName("cursor")
    var cursor:Int
)
