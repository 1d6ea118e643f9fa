/*
 * Holds one extra cost read from JSON under the keys price, payer, date and remark, and lets it be
 * written to and rebuilt from an Android Parcel. The Parcel constructor and writeToParcel must
 * visit the four fields in the same order, because a Parcel carries no field names.
 */
package com.qs.bnb.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OrderExtraCost(
    @SerializedName("price")
    var price: String?,
    @SerializedName("payer")
    var payer: ExtraPricePayee?,
    @SerializedName("date")
    var date: String?,
    @SerializedName("remark")
    var remark: String
) : Parcelable {
    /**
     * The class loader lets readParcelable resolve the ExtraPricePayee type when reading back the
     * payer.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readParcelable(ExtraPricePayee::class.java.classLoader),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(price)
        parcel.writeParcelable(payer, flags)
        parcel.writeString(date)
        parcel.writeString(remark)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderExtraCost> {
        override fun createFromParcel(parcel: Parcel): OrderExtraCost {
            return OrderExtraCost(parcel)
        }

        override fun newArray(size: Int): Array<OrderExtraCost?> {
            return arrayOfNulls(size)
        }
    }
}
