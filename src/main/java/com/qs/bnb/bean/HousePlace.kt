package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

/**
 * Name 房源位置信息
 */

data class HousePlace(
        //国家id
        @SerializedName("id")
        var countryID : Long,

        //国家名称
        @SerializedName("name")
        var countryName : String,

        //国家对应的地区信息
        @SerializedName("place")
        var placeList : ArrayList<Place>

)
