/*
 * Lets a room's id and name travel between components as a Parcelable. The parcel holds two
 * strings, always in the same order.
 */
package com.qs.bnb.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Room a ledger entry belongs to.
 */
data class BalanceRoom(
    @SerializedName("id")
    var id: String?,
    @SerializedName("name")
    var name: String?
) : Parcelable {
    /**
     * Reads id and then name, the same order writeToParcel writes them. Swapping either side would
     * swap the two values.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BalanceRoom> {
        override fun createFromParcel(parcel: Parcel): BalanceRoom {
            return BalanceRoom(parcel)
        }

        override fun newArray(size: Int): Array<BalanceRoom?> {
            return arrayOfNulls(size)
        }
    }
}
