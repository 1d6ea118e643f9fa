/*
 * Gson model for one statistics group, with a count, a String total amount and an optional list of
 * StatsItemType entries; unlike those entries, it is not Parcelable.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class
StatsItems(
    @SerializedName("name")
    var name: String?,
    @SerializedName("type_id")
    var typeId: String,
    @SerializedName("total_count")
    var totalCount:Int,
    @SerializedName("total_amount")
    var totalAmount:String,
    @SerializedName("list")
    var list: ArrayList<StatsItemType>?)
