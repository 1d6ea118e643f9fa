/*
 * Gson reads elements into a SiftingElements list, and cost_types and income_types into plain
 * strings.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

data class SiftingData(
    @SerializedName("elements")
    var element:ArrayList<SiftingElements>,
    @SerializedName("cost_types")
    var cosTypes:String,
    @SerializedName("income_types")
    var incomeTypes:String
)
