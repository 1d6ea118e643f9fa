/*
 * Pairs a place's numeric id with its name, read by Gson from the id and name keys and made
 * Parcelable for passing between components.
 */
package com.qs.bnb.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmField

data class Place(
        @SerializedName("id")
        var placeId: Long,
        @SerializedName("name")
        var placeName: String
) : Parcelable {
    /**
     * Reads the Long before the String, mirroring writeToParcel; a null name in the parcel throws
     * at the !! assertion.
     */
    constructor(source: Parcel) : this(
            source.readLong(),
            source.readString()!!
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(placeId)
        writeString(placeName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Place> = object : Parcelable.Creator<Place> {
            override fun createFromParcel(source: Parcel): Place = Place(source)
            override fun newArray(size: Int): Array<Place?> = arrayOfNulls(size)
        }
    }
}
