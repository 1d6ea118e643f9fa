/*
 * Describes where one day falls in an order: a single day, or the start, middle or end of a
 * multi-day span.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

data class ThumOrderDay(
    @SerializedName("day")
    var day: Int,
    @SerializedName("isSingle")
    var isSingle: Boolean,//true 单天
    @SerializedName("isStart")
    var isStart: Boolean,
    @SerializedName("isMiddle")
    var isMiddle: Boolean,
    @SerializedName("isEnd")
    var isEnd: Boolean
)
