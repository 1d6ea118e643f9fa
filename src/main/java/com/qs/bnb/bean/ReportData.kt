/*
 * Carries one page of report data: Gson fills it from JSON, and Parcelable lets it move between
 * Android components. writeToParcel and the Parcel constructor must handle fields in the same
 * order, because a Parcel is read back in sequence without field names.
 */
package com.qs.bnb.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ReportData(
	@SerializedName("more")
	var more: Boolean,
	@SerializedName("cursor")
	var cursor: Int,
	@SerializedName("available_months")
	var months: ArrayList<String>,
	@SerializedName("available_years")
	var years: ArrayList<String>,
	@SerializedName("list")
	var reportList: ArrayList<ReportInfo>,
	@SerializedName("summary")
	var summary: ReportSummary,
	@SerializedName("statistic_time")
	var statisticTime: String
) : Parcelable {
	/**
	 * Reads the fields in exactly the order writeToParcel wrote them; the report list uses
	 * ReportInfo's CREATOR and the summary needs its class loader.
	 */
	constructor(source: Parcel) : this(
		1 == source.readInt(),
		source.readInt(),
		source.createStringArrayList(),
		source.createStringArrayList(),
		source.createTypedArrayList(ReportInfo.CREATOR),
		source.readParcelable<ReportSummary>(ReportSummary::class.java.classLoader),
		source.readString()
	)

	override fun describeContents() = 0

	override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
		// The Boolean is stored as an int, 1 for true and 0 for false.
		writeInt((if (more) 1 else 0))
		writeInt(cursor)
		writeStringList(months)
		writeStringList(years)
		writeTypedList(reportList)
		writeParcelable(summary, 0)
		writeString(statisticTime)
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<ReportData> = object : Parcelable.Creator<ReportData> {
			override fun createFromParcel(source: Parcel): ReportData = ReportData(source)
			override fun newArray(size: Int): Array<ReportData?> = arrayOfNulls(size)
		}
	}
}
