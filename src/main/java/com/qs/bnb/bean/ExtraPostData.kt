/*
 * Gson-mapped posted entry; userId is written as JSON payee, unlike ExtraCostData, which maps it
 * to payer.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

data class ExtraPostData(
    @SerializedName("price")
    var price: String,
    @SerializedName("payee")
    var userId: String,
    @SerializedName("date")
    var date: String,
    @SerializedName("remark")
    var remark: String?
);
