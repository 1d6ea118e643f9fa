/*
 * Gson maps the JSON keys name, title and cover_url_m onto three nullable strings.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

data class RoomInfo(
    @SerializedName("name")
    var roomName:String?,
    @SerializedName("title")
    var roomTitle:String?,
    @SerializedName("cover_url_m")
    var roomCover:String?
)
