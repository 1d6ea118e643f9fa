/*
 * Gson maps current_month to a nullable RentBill and available_months to nullable month strings.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

data class RoomRentBill(
    @SerializedName("current_month")
    val currentMonth: RentBill?,
    @SerializedName("available_months")
    val rentMonths: ArrayList<String>?
)
