/*
 * Gson-mapped ledger totals: profit, income and cost, each kept as a server-sent string.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

data class BalanceSummary(
    @SerializedName("profit")
    var profit: String,
    @SerializedName("income")
    var income: String,
    @SerializedName("cost")
    var cost: String
)
