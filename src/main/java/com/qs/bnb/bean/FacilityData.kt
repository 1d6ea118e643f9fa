/*
 * One facility category that Gson reads from JSON: its id, its name, the FacilityItem entries
 * under it, and a string stored under the categoryConetn key.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

class FacilityData(
        // id
        @SerializedName("category_id")
        var category_id: Int,

        // 类别名称
        @SerializedName("category")
        var category: String,

        // item
        @SerializedName("items")
        var items: ArrayList<FacilityItem>,
        // title
        @SerializedName("categoryConetn")
        var categoryConetn: String
)
