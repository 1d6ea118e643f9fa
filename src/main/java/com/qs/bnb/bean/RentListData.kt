/*
 * Top-level rent payload from Gson: one summary plus the list of bills.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

data class RentListData(@SerializedName("summary") val rentSummary: RentSummary,
                        @SerializedName("rent_bills") val rentBills: ArrayList<RentBillList>);
