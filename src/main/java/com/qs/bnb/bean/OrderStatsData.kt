package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

/**
 * 统计响应的数据封装
 * @param[statsName]标题
 * @param[items]统计内容的数组
 */
data class OrderStatsData(

    @SerializedName("name")
    var statsName: String,
    @SerializedName("items")
    var items: ArrayList<StatsItems>

)
