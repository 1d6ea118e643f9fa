/*
 * Gson-mapped category that pairs an integer id with a name.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

data class Category(
        @SerializedName("id")
        var id: Int,

        @SerializedName("name")
        var name: String
)
