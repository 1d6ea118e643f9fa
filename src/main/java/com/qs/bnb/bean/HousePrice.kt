package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

/**
 * Name 房源的价格
 */

data class HousePrice(
        //当天价格对应的日期
        @SerializedName("date")
        var priceDate : String,

        //当天对应的价格
        @SerializedName("price")
        var price : Int
)
