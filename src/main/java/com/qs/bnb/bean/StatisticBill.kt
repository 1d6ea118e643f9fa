/*
 * Gson reads the current_month and last_month JSON objects into two ReportBill values.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

data class StatisticBill(
    @SerializedName("current_month")
    val currentMonth: ReportBill,
    @SerializedName("last_month")
    val lastMonth: ReportBill
)
