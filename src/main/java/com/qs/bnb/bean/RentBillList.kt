/*
 * Gson-built model of one rent bill: each @SerializedName JSON key fills the matching property,
 * and the room cover and payment method list are decoded as nested objects.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

/**
 * Dates and the settlement price are kept as raw strings, so any parsing happens elsewhere.
 */
data class RentBillList(@SerializedName("contract_name") val roomName: String,
                        @SerializedName("start_date") val rentStartDate: String,
                        @SerializedName("end_date") val rentEndDate: String,
                        @SerializedName("income_cost_type") val rentType: String,
                        @SerializedName("type_name") val rentTypeName: String,
                        @SerializedName("pay_date") val payDate: String,
                        @SerializedName("settlement_price") val settlementPrice: String,
                        @SerializedName("room_cover") val roomCover: RoomCover,
                        @SerializedName("payment_method_list") val payMethodList: ArrayList<RentPayInfo>);
