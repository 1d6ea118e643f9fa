package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

/**
 * Name 房源位置信息数据
 */

data class HousePlaceData (
        @SerializedName("list")
        var list: ArrayList<HousePlace>
)
