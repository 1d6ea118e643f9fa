/*
 * Gson maps the JSON name into subName and id into a Long.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

data class SiftingTypeItem(
    @SerializedName("name")
    var subName:String,
    @SerializedName("id")
    var id:Long
)
