package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

/**
 * One main category of the ledger (income or cost side) with its total and its sub-categories.
 */
data class BalanceType(
    @SerializedName("type_name")
    var typeName: String,
    @SerializedName("price")
    var price: String,
    @SerializedName("sub_types")
    var subType: ArrayList<BalanceSubType>
)
