/*
 * Holds a payee's username, real name and id as Gson reads them from JSON, and lets the object
 * pass between Android components as a Parcelable.
 */
package com.qs.bnb.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ExtraPricePayee(
        // 用户名
        @SerializedName("username")
        var userName: String?,
        // 真是姓名
        @SerializedName("real_name")
        var realName: String?,
        // id
        @SerializedName("id")
        var id: String?
) : Parcelable {
    /**
     * Reads the three strings in the same order that writeToParcel writes them. Changing either
     * order alone would put values into the wrong fields.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userName)
        parcel.writeString(realName)
        parcel.writeString(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ExtraPricePayee> {
        override fun createFromParcel(parcel: Parcel): ExtraPricePayee {
            return ExtraPricePayee(parcel)
        }

        override fun newArray(size: Int): Array<ExtraPricePayee?> {
            return arrayOfNulls(size)
        }
    }
}
