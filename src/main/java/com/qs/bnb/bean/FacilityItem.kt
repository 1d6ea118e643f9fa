/*
 * A single facility with its numeric id and name, mapped by Gson.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

class FacilityItem(
        // id
        @SerializedName("id")
        var id: Int,
        // 名称
        @SerializedName("name")
        var name: String
)
