/*
 * Holds bill summary figures that Gson decodes from JSON, with each property bound to its
 * snake_case key by @SerializedName. Money amounts and the average room price are Doubles, the
 * occupancy rate arrives as a String, night and day counts are Ints, and display_formulas carries
 * text lines.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Every property is a var and displayFormulas is a mutable java.util.ArrayList, so code holding an
 * instance can change it after decoding. No value is derived from the others here; totalIncome,
 * for example, is taken as sent rather than summed.
 */
data class BillOverviewStats(
        /** 平均房价*/
        @SerializedName("avg_room_price")
        var avgRoomPrice: Double,

        /** 出租率*/
        @SerializedName("occupancy_rate")
        var occupancyRate: String,

        /** 应收款项*/
        @SerializedName("payable_amount")
        var payableAmount: Double,

        /** 其他成本*/
        @SerializedName("total_cost")
        var totalCost: Double,

        /** 其他收入*/
        @SerializedName("total_extra_income")
        var totalExtraIncome: Double,

        /** 总收入*/
        @SerializedName("total_income")
        var totalIncome: Double,

        /** 入住间夜*/
        @SerializedName("total_interval_days")
        var totalIntervalDays: Int,

        /** 平台服务费 */
        @SerializedName("total_operate_cost")
        var totalOperateCost: Double,

        /** 订单成本 */
        @SerializedName("total_order_cost")
        var totalOrderCost: Double,

        /** 收入 */
        @SerializedName("total_order_income")
        var totalOrderIncome: Double,

        /**  服务费 */
        @SerializedName("total_service_fee")
        var totalServiceFee: Double,

        /** 当月天数*/
        @SerializedName("total_month_days")
        var totalMonthDays: Int,

        /** 展示用的计算公式 */
        @SerializedName("display_formulas")
        var displayFormulas: ArrayList<String>
)
