/*
 * Gson model of one balance entry that carries both cost-side and income-side fields, holds payer,
 * payee and room as nested Parcelable objects, and implements Parcelable by hand. The secondary
 * constructor and writeToParcel must go through the seventeen fields in the same order. CREATOR
 * rebuilds an instance through that constructor.
 */
package com.qs.bnb.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BalanceDetail(
    @SerializedName("cost_id")
    var costId: String?,
    @SerializedName("cost_type")
    var costType: String?,
    @SerializedName("cost_name")
    var costName: String?,
    @SerializedName("payer")
    var payer: BalancePerson?,//付款
    @SerializedName("income_id")
    var incomeId: String?,
    @SerializedName("income_type")
    var incomeType: String?,
    @SerializedName("income_name")
    var incomeName: String?,
    @SerializedName("payee")
    var payee: BalancePerson?,//收款
    @SerializedName("pay_date")
    var date: String?,
    @SerializedName("room")
    var room: BalanceRoom?,
    @SerializedName("remark")
    var remark: String?,
    @SerializedName("remark_image")
    var remarkImage: String?,
    @SerializedName("remark_image_url_s")
    var remark_image_url_s: String?,
    @SerializedName("remark_image_url_l")
    var remark_image_url_l: String?,
    @SerializedName("type_name")
    var typeName: String?,
    @SerializedName("price")
    var price: String?,
    @SerializedName("expend_type")
    var expendType: String?//消费类型
) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them, so swapping two lines would
     * put one value into another field with no error. Nested objects are read with their own class
     * loader, and a null written for them comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(BalancePerson::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(BalancePerson::class.java.classLoader),
        parcel.readString(),
        parcel.readParcelable(BalanceRoom::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * writeString also records null, so every optional String field comes back unchanged. flags is
     * passed on to the nested parcelables.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(costId)
            writeString(costType)
            writeString(costName)
            writeParcelable(payer, flags)
            writeString(incomeId)
            writeString(incomeType)
            writeString(incomeName)
            writeParcelable(payee, flags)
            writeString(date)
            writeParcelable(room, flags)
            writeString(remark)
            writeString(remarkImage)
            writeString(remark_image_url_s)
            writeString(remark_image_url_l)
            writeString(typeName)
            writeString(price)
            writeString(expendType)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the framework finds the creator field that Parcelable requires. newArray
     * returns an array of nulls for the caller to fill.
     */
    companion object CREATOR : Parcelable.Creator<BalanceDetail> {
        override fun createFromParcel(parcel: Parcel): BalanceDetail {
            return BalanceDetail(parcel)
        }

        override fun newArray(size: Int): Array<BalanceDetail?> {
            return arrayOfNulls(size)
        }
    }
}
