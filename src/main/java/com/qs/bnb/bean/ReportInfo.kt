/*
 * Describes one room's report row: Gson fills it from JSON, where the cost key lands in pay, and
 * Parcelable lets it cross Android component boundaries. ReportData writes lists of these with
 * writeTypedList and rebuilds them through CREATOR.
 */
package com.qs.bnb.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ReportInfo(
	@SerializedName("cost")
	var pay: String,
	@SerializedName("income")
	var income: String,
	@SerializedName("profit")
	var profit: String,
	@SerializedName("profit_rate")
	var profit_rate: String,
	@SerializedName("commission")
	var commission: String,
	@SerializedName("occupancy_rate")
	var occupancyRate: String,
	@SerializedName("contract_type")
	var contractType: Int,
	@SerializedName("room")
	var room: ReportRoom,
	@SerializedName("occupancy_rate_decimal")
	var occupancyRateDecimal: Float
) : Parcelable {
	/**
	 * Reads six strings, the contract type, the room and the decimal rate in the order
	 * writeToParcel wrote them; swapping any two would misassign values.
	 */
	constructor(source: Parcel) : this(
		source.readString(),
		source.readString(),
		source.readString(),
		source.readString(),
		source.readString(),
		source.readString(),
		source.readInt(),
		source.readParcelable<ReportRoom>(ReportRoom::class.java.classLoader),
		source.readFloat()
	)

	override fun describeContents() = 0

	override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
		writeString(pay)
		writeString(income)
		writeString(profit)
		writeString(profit_rate)
		writeString(commission)
		writeString(occupancyRate)
		writeInt(contractType)
		// The room is nested as its own Parcelable, so the constructor reads it back with
		// ReportRoom's class loader.
		writeParcelable(room, 0)
		writeFloat(occupancyRateDecimal)
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<ReportInfo> = object : Parcelable.Creator<ReportInfo> {
			override fun createFromParcel(source: Parcel): ReportInfo = ReportInfo(source)
			override fun newArray(size: Int): Array<ReportInfo?> = arrayOfNulls(size)
		}
	}
}
