package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

/**
 * One ledger category: its entry count, their sum and the entries themselves.
 */
data class BalanceSubType(
    @SerializedName("name")
    var name: String,
    @SerializedName("count")
    var count: Int,
    @SerializedName("sum")
    var sum: String,
    @SerializedName("type")
    var type: String,
    @SerializedName("detail")
    var detail: ArrayList<BalanceDetail>?
)
