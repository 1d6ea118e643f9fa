/*
 * Holds one room's name, id, status and cover photo URL as Gson maps them from the annotated JSON
 * keys, and passes it between Android components as a Parcelable whose CREATOR rebuilds it through
 * the parcel constructor.
 */
package com.qs.bnb.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmField

data class ReportRoom(
        @SerializedName("name")
        var name: String?,
        @SerializedName("id")
        var id: Long,
        @SerializedName("status")
        var status: Int,
        @SerializedName("cover_url_s")
        var photo: String) : Parcelable {
    /**
     * Reads in the order writeToParcel writes (string, long, int, string); changing the order on
     * either side would put values into the wrong fields.
     */
    constructor(source: Parcel) : this(
    source.readString(),
    source.readLong(),
    source.readInt(),
    source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        writeLong(id)
        writeInt(status)
        writeString(photo)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReportRoom> = object : Parcelable.Creator<ReportRoom> {
            override fun createFromParcel(source: Parcel): ReportRoom = ReportRoom(source)
            override fun newArray(size: Int): Array<ReportRoom?> = arrayOfNulls(size)
        }
    }
}
