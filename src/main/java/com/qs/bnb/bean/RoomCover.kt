/*
 * Holds the URLs of one room cover image in four sizes, mapped by Gson.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

/**
 * As a data class with val properties, instances compare by value and change only through copy.
 */
data class RoomCover(
    // 封面图
    @SerializedName("cover_url")
    val coverUrl: String?,

    // 封面图（大）
    @SerializedName("cover_url_l")
    val coverUrlLarge: String?,

    // 封面图（中）
    @SerializedName("cover_url_m")
    val coverUrlMid: String?,

    // 封面图（小）
    @SerializedName("cover_url_s")
    val coverUrlSmall: String?
)
