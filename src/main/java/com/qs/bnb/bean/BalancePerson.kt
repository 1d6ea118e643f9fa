/*
 * Lets the payer or payee's real name travel between components as a Parcelable. The parcel
 * carries just this one string.
 */
package com.qs.bnb.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Payer or payee of a ledger entry.
 */
data class BalancePerson(
    @SerializedName("real_name")
    var realName: String?
) : Parcelable {
    /**
     * Reads back the single string that writeToParcel wrote. The read order must match the write
     * order.
     */
    constructor(parcel: Parcel) : this(parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(realName)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR because Android looks up a Parcelable's creator through a
     * static field with that name.
     */
    companion object CREATOR : Parcelable.Creator<BalancePerson> {
        override fun createFromParcel(parcel: Parcel): BalancePerson {
            return BalancePerson(parcel)
        }

        override fun newArray(size: Int): Array<BalancePerson?> {
            return arrayOfNulls(size)
        }
    }
}
