/*
 * Carries an income entry between Android components as a Parcelable, flattening its fields into a
 * Parcel and rebuilding them in the same order.
 */
package com.qs.bnb.bean

import android.os.Parcel
import android.os.Parcelable

data class ExtraIncomeData (
    var price: String,
    var payee: Operator,
    var date: String,
    var remark: String
): Parcelable{
    /**
     * Reads must follow the write order price, payee, date, remark, and each !! throws if a null
     * value was stored.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readParcelable(Operator::class.java.classLoader)!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(price)
        // Operator must itself be Parcelable here; its class loader is used again when reading it
        // back.
        parcel.writeParcelable(payee, flags)
        parcel.writeString(date)
        parcel.writeString(remark)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that Android looks up to
     * unparcel this type.
     */
    companion object CREATOR : Parcelable.Creator<ExtraIncomeData> {
        override fun createFromParcel(parcel: Parcel): ExtraIncomeData {
            return ExtraIncomeData(parcel)
        }

        override fun newArray(size: Int): Array<ExtraIncomeData?> {
            return arrayOfNulls(size)
        }
    }
}
