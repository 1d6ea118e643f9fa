/*
 * Holds a room's status and management type, which Gson reads from JSON and which is passed
 * between Android components as a Parcel of two ints.
 */
package com.qs.bnb.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmField

data class CalendarRoom(
        @SerializedName("status")
        var status: Int,

        // 托管类型
        @SerializedName("management_type")
        var managementType: Int
) : Parcelable {
    /**
     * Reads the ints in the order writeToParcel writes them, status first and then managementType.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(status)
        writeInt(managementType)
    }

    companion object {
        /**
         * Makes CREATOR a static field, which is where the Android framework looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CalendarRoom> = object : Parcelable.Creator<CalendarRoom> {
            override fun createFromParcel(source: Parcel): CalendarRoom = CalendarRoom(source)
            override fun newArray(size: Int): Array<CalendarRoom?> = arrayOfNulls(size)
        }
    }
}
