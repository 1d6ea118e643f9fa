package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

/**
 * Paging page of ledger entries: when more is true, cursor is sent back for the next batch.
 */
class BalanceDetailList(
    @SerializedName("detail_list")
    var detailList: ArrayList<BalanceDetail>,
    @SerializedName("more")
    var more: Boolean,
    @SerializedName("cursor")
    var cursor: String
)
