/*
 * Gson-mapped region entry holding an id, an integer place and a name.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

data class BusinessRegion(
        @SerializedName("id")
        var id: Long,

        @SerializedName("place")
        var place: Int,

        @SerializedName("name")
        var name: String
) {
}
