/*
 * Gson fills one date's availability fields and its two integer prices from snake_case JSON keys
 * through the SerializedName annotations.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

data class DirectPrice(
    @SerializedName("availability")
    var availability : String,
    @SerializedName("availability_type")
    var availabilityType : String,
    @SerializedName("date")
    var date : String,
    @SerializedName("daily_price")
    var dailyPrice : Int,
    @SerializedName("final_price")
    var finalPrice : Int
)
