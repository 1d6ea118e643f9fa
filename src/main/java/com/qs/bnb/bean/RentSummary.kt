/*
 * Gson-decoded rent summary: a nullable total amount and the available month strings.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

data class RentSummary(@SerializedName("total_rent_amount") val totalPrice: String?,
                       @SerializedName("available_months") val monthList: ArrayList<String>);
