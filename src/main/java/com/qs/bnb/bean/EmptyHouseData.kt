/*
 * Gson-mapped batch of EmptyHouse records, returned together with the more flag and integer cursor
 * from the same JSON object.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class EmptyHouseData(
    @SerializedName("room_list")
    var room_list: ArrayList<EmptyHouse>,
    @SerializedName("more")
    var more: Boolean,
    @SerializedName("cursor")
    var cursor: Int
);
