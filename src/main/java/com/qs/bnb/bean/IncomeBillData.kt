/*
 * Gson-mapped pair of a summary object and a list that may be null.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

data class IncomeBillData(
    @SerializedName("summary")var summary:SummaryBill,
    @SerializedName("list")var list: ArrayList<BillListData>?,
)
