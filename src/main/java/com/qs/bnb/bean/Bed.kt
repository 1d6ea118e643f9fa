/*
 * Holds one bed entry that Gson reads from JSON, with each property bound through @SerializedName
 * to the JSON key of the same name.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

data class Bed(
    @SerializedName("id")
    var id: Long,
    @SerializedName("count")
    var count: Int,
    @SerializedName("category")
    var category: Int,
    @SerializedName("length")
    var length: Float,
    @SerializedName("width")
    var width: Float,
    @SerializedName("person")
    var person: Int
)
