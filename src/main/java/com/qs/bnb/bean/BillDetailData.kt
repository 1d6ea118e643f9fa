/*
 * Models a detail response that Gson fills from four snake_case JSON keys.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

/**
 * Only roomName is nullable; order_stats and other_stats both map to OrderStatsData.
 */
data class BillDetailData(
    @SerializedName("room_name")
    var roomName: String?,
    @SerializedName("overview_stats")
    var overviewStats: BillOverviewStats,
    @SerializedName("order_stats")
    var orderStats: OrderStatsData,
    @SerializedName("other_stats")
    var otherStats: OrderStatsData
)
