/*
 * Carries report totals for cost, profit, income, profit rate and commission, kept as the strings
 * the JSON holds rather than as numbers. Gson fills the fields from the snake_case keys, and the
 * class travels between Android components as a Parcelable.
 */
package com.qs.bnb.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmField

data class ReportSummary(
        @SerializedName("total_cost")
        var totalCost: String,
        @SerializedName("total_profit")
        var totalProfit: String,
        @SerializedName("total_income")
        var totalIncome: String,
        @SerializedName("total_profit_rate")
        var totalProfitRate: String,
        @SerializedName("total_commission")
        var totalCommission: String) : Parcelable {
    /**
     * All five values are strings, so only their order tells them apart; this must read totalCost,
     * totalProfit, totalIncome, totalProfitRate, totalCommission in the same order writeToParcel
     * writes them.
     */
    constructor(source: Parcel) : this(
    source.readString(),
    source.readString(),
    source.readString(),
    source.readString(),
    source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(totalCost)
        writeString(totalProfit)
        writeString(totalIncome)
        writeString(totalProfitRate)
        writeString(totalCommission)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReportSummary> = object : Parcelable.Creator<ReportSummary> {
            override fun createFromParcel(source: Parcel): ReportSummary = ReportSummary(source)
            override fun newArray(size: Int): Array<ReportSummary?> = arrayOfNulls(size)
        }
    }
}
