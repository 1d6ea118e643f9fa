/*
 * Gson pairs a JSON name with its items list of SiftingTypeItem.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

data class SiftingElements(
    @SerializedName("name")
    var name:String,

    @SerializedName("items")
    var items:ArrayList<SiftingTypeItem>
)
