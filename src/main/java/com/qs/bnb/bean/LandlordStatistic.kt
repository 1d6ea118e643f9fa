/*
 * The three statistics blocks of a landlord report, each read by Gson from its own JSON key.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

data class LandlordStatistic(@SerializedName("manage_stats") val managerReport: StatisticBill,
                             @SerializedName("rent_bill_stats") val roomRentBill: RoomRentBill,
                             @SerializedName("landlord_receivable_stats") val landlordReceivableStats: LandlordReceivableStats)
