/*
 * Gson-mapped cost entry; the JSON payer value lands in userId, and only remark may be null.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

data class ExtraCostData(
    @SerializedName("price")
    var price: String,
    @SerializedName("payer")
    var userId: String,
    @SerializedName("date")
    var date: String,
    @SerializedName("remark")
    var remark: String?
);
