/*
 * Carries one room's display data: id, name, title, rate, occupancy description, management type
 * and a calendar month mapped from JSON, plus a synchronizing flag and houseStatus.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName
import com.qs.bnb.ui.custom.CalendarMonthModel

class ThumData {
    var synchronizing: Boolean = false

    @SerializedName("roomId")
    var roomId: Long = 0

    @SerializedName("name")
    var name: String? = null

    @SerializedName("calendarModel")
    var calendarModel: CalendarMonthModel? = null

    @SerializedName("rate")
    var rate: Int = 0

    /**
     * The JSON key title fills houseTitle, not name.
     */
    @SerializedName("title")
    var houseTitle: String? = null
    @SerializedName("occupancy_description")
    var occupancyDescription: String? = ""

    //房屋状态
    var houseStatus: Int = 0

    @SerializedName("management_type")
    var managementType: Int? = null

}
