/*
 * Gson maps snake_case JSON totals onto this class; every field is a nullable String, so a missing
 * key leaves null.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

data class ReportBill(
	@SerializedName("total_commission")
	val totalCommission: String?,
	@SerializedName("total_cost")
	val totalCost: String?,
	@SerializedName("total_income")
	val totalIncome: String?,
	@SerializedName("total_profit")
	val totalProfit: String?,
	@SerializedName("total_profit_rate")
	val totalProfitRate: String?
)
