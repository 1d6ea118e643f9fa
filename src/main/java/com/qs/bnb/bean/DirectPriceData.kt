/*
 * Gson-mapped wrapper whose nullable room_list holds one DirectPriceDays group per entry; absent
 * JSON leaves it null.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class DirectPriceData(
    @SerializedName("room_list")
    var roomList: ArrayList<DirectPriceDays>?
)
