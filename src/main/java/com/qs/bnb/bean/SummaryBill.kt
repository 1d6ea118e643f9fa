/*
 * Holds a billing summary that Gson fills from snake_case JSON keys: receivable, income, cost and
 * service-fee totals, plus settled, unsettled and landlord-unconfirmed order counts.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

/**
 * As a data class, equals, hashCode and copy all cover every one of the seven fields.
 */
data class SummaryBill(
    @SerializedName("total_receivable_amount")
    var totalReceivableAmount: Double,//总应收(含服务费)
    @SerializedName("settled_count")
    var settledCount: Int,//结算完成数量
    @SerializedName("unsettled_count")
    var unsettledCount: Int,//未结算数量
    @SerializedName("total_income_amount")
    var totalIncomeAmount: Double,//总实收（含服务费）
    @SerializedName("total_cost_amount")
    var totalCostAmount: Double,//总成本
    @SerializedName("total_service_fee")
    var totalServiceFee: Double,//总服务费
    @SerializedName("landlord_unconfirm_count")
    var landlordUnconfirmCount: Int// 0：没有未处理订单，非0：有未处理订单数量
)
