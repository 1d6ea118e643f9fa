/*
 * One page of a room listing that Gson reads from JSON: the Room entries, the total room count and
 * the published room count. For paging, more tells whether another page exists and cursor indexes
 * its data.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName
import com.qs.bnb.net.bean.Room

data class HomeRoomList(
        // 所有的房源数量
        @SerializedName("total_count")
        var total_count: Int,
        @SerializedName("room_list")
        var room_list: ArrayList<Room>,

        // 是否还有下一页
        @SerializedName("more")
        var more:Boolean,
        // 下一页的数据索引
        @SerializedName("cursor")
        var cursor :String,
        // 当前正在发布的所有房源数量
        @SerializedName("total_published_count")
        var totalPublishedCount: Int
)
