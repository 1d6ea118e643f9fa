/*
 * Holds one extra price read from JSON under the keys price, payee, date and remark, and lets it
 * be passed between Android components as a Parcelable. The Parcel constructor and writeToParcel
 * must keep the same field order, or values land in the wrong properties when read back.
 */
package com.qs.bnb.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OrderExtraPrice(
    @SerializedName("price")
    var price: String?,
    @SerializedName("payee")
    var payee: ExtraPricePayee?,
    @SerializedName("date")
    var date: String?,
    @SerializedName("remark")
    var remark: String
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readParcelable(ExtraPricePayee::class.java.classLoader),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(price)
        parcel.writeParcelable(payee, flags)
        parcel.writeString(date)
        parcel.writeString(remark)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this object by the name CREATOR to rebuild instances and arrays.
     */
    companion object CREATOR : Parcelable.Creator<OrderExtraPrice> {
        override fun createFromParcel(parcel: Parcel): OrderExtraPrice {
            return OrderExtraPrice(parcel)
        }

        override fun newArray(size: Int): Array<OrderExtraPrice?> {
            return arrayOfNulls(size)
        }
    }


}
