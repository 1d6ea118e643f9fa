/*
 * An operator account read by Gson and made Parcelable for passing between Android components;
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.qs.bnb.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Operator(
        @SerializedName("username") val userName: String?,
        @SerializedName("id") val id: String?,
        @SerializedName("email") val email: String?,
        @SerializedName("is_active") val isActive: Boolean?,
        @SerializedName("real_name") val realName: String?,
        @SerializedName("name") val name: String?) : Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a null or non-Boolean value
     * gives a null isActive.
     */
    constructor(parcel: Parcel) : this(parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userName)
        parcel.writeString(id)
        parcel.writeString(email)
        // writeValue rather than a primitive write keeps a null isActive distinct from false.
        parcel.writeValue(isActive)
        parcel.writeString(realName)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR by name to rebuild Operator instances.
     */
    companion object CREATOR : Parcelable.Creator<Operator> {
        override fun createFromParcel(parcel: Parcel): Operator {
            return Operator(parcel)
        }

        override fun newArray(size: Int): Array<Operator?> {
            return arrayOfNulls(size)
        }
    }
}
