/*
 * Gson model that groups balance elements with a summary, the available months and years, and room
 * info, each field bound to its JSON key.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class BalanceData(
    @SerializedName("elements")
    var list: ArrayList<BalanceType>,
    @SerializedName("summary")
    var summary: BalanceSummary,
    @SerializedName("available_months")
    var months: ArrayList<String>,
    @SerializedName("available_years")
    var years: ArrayList<String>,
    @SerializedName("room_info")
    var roomInfo: RoomInfo
)
