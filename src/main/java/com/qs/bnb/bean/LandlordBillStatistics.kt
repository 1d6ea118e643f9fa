/*
 * Gson-mapped bill totals, with amounts as Double and counts as Int.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

/**
 * The properties are non-null, but Gson does not call this constructor, so a missing key leaves
 * its field at the JVM default of 0 or 0.0.
 */
data class LandlordBillStatistics(
        @SerializedName("total_receivable_amount") var totalReceivableAmount: Double,
        @SerializedName("settled_count") var settledCount: Int,
        @SerializedName("unsettled_count") var unsettledCount: Int,
        @SerializedName("total_income_amount") var totalIncomeAmount: Double,
        @SerializedName("total_cost_amount") var totalCostAmount: Double,
        @SerializedName("total_service_fee") var totalAerviceFee: Double,
        @SerializedName("landlord_unconfirm_count") var landlordUnconfirmCount: Int
)
