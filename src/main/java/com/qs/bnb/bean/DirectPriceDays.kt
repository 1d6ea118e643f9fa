/*
 * Gson-mapped group of DirectPrice entries read from the JSON days array, which may be null.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class DirectPriceDays(
    @SerializedName("days")
    var days: ArrayList<DirectPrice>?
)
