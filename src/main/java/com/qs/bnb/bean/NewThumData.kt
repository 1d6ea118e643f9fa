/*
 * A mutable holder built with no arguments, so every field starts at a default and callers set
 * only what they know.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

/**
 * A room's month thumbnail, built in code from the calendar's order data.
 */
class NewThumData {
    @SerializedName("name")
    var name: String? = null

    @SerializedName("calendarModel")
    var calendarModel: ThumCalendarMonthModel? = null

    @SerializedName("rate")
    var rate: Int = 0

    @SerializedName("roomId")
    var roomId: Long = 0

    /**
     * This field and houseStatus have no SerializedName, so Gson uses their field names as keys.
     */
    var synchronizing: Boolean = false

    var houseStatus: Int = 0

    @SerializedName("occupancy_description")
    var occupancyDescription: String? = ""

    @SerializedName("title")
    var houseTitle: String? = null

    @SerializedName("management_type")
    var managementType: Int? = null
}
