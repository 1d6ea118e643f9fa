/*
 * Describes one bill-list row as Gson reads it, pairing room and contract details with money
 * amounts, date strings and confirmation flags.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

/**
 * The billId property is read from the JSON key item_id, the same key BillItem binds to itemId.
 * Amounts are Doubles, dates stay as unparsed Strings, and roomCover nests a RoomCover object.
 */
data class BillListData(
    @SerializedName("item_id")
    var billId: String,
    @SerializedName("room_name")
    var roomName: String,
    @SerializedName("landlord_confirmed")
    var landlordConfirmed: Boolean,
    @SerializedName("start_date")
    var startDate: String,
    @SerializedName("end_date")
    var endDate: String,
    @SerializedName("type_name")
    var typeName: String,
    @SerializedName("room_incomes")
    var roomIncomes: Double,
    @SerializedName("pay_date")
    var payDate: String,
    @SerializedName("operate_costs")
    var operateCosts: Double,
    @SerializedName("service_fees")
    var serviceFees: Double,
    @SerializedName("is_payed")
    var isPayed: Boolean,
    @SerializedName("contract_id")
    var contractId: Long,
    @SerializedName("contract_type")
    var contractType: Int,
    @SerializedName("income_cost_type")
    var incomeCostType: Long,
    @SerializedName("operator_confirmed")
    var operatorConfirmed: Boolean,
    @SerializedName("settlement_price")
    var settlementPrice: Double,
    @SerializedName("room_cover")
    var roomCover: RoomCover
)
