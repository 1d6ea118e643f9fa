/*
 * Gson-mapped pair of a nullable list of month strings and nullable statistics for last_month.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

data class LandlordReceivableStats(
    @SerializedName("available_months") val months: ArrayList<String>?,
    @SerializedName("last_month") val lastMonth: LandlordBillStatistics?
)
