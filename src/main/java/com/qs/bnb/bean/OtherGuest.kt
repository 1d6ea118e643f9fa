/*
 * Holds one extra guest's name and identity number, mapped from JSON by Gson and passed between
 * Android components as a Parcelable, with writeToParcel and the parcel constructor using the same
 * field order.
 */
package com.qs.bnb.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OtherGuest(@SerializedName("name")
                      var name: String,
                      @SerializedName("identity_num")
                      var identity_num: String
                     ) : Parcelable {
    /**
     * Reads name before identity_num, mirroring writeToParcel; a null string in the parcel throws
     * at the !! assertion.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(identity_num)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OtherGuest> {
        override fun createFromParcel(parcel: Parcel): OtherGuest {
            return OtherGuest(parcel)
        }

        override fun newArray(size: Int): Array<OtherGuest?> {
            return arrayOfNulls(size)
        }
    }
}
