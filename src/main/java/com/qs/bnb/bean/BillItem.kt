package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

/**
 * 账单Item ResponseBody
 */
data class BillItem(
    @SerializedName("item_id")
    var itemId: String
)
