/*
 * Holds one statistics entry, which Gson fills from JSON using the SerializedName keys, and lets
 * it pass between Android components as a Parcelable. The secondary constructor and writeToParcel
 * must handle all eighteen fields in the same order, because a Parcel is read back in sequence
 * without field names; CREATOR connects the two for the framework.
 */
package com.qs.bnb.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class
StatsItemType(
    @SerializedName("checkin_date")
    var checkinDate: String?,
    @SerializedName("checkout_date")
    var checkoutDate: String?,
    @SerializedName("income")
    var orderIncome: String?,
    @SerializedName("interval_days")
    var intervalDays: Int?,
    @SerializedName("is_cross_month")
    var isCrossMonth: Boolean?,
    @SerializedName("is_payed")
    var isPayed: Boolean?,
    @SerializedName("order_id")
    var orderId: Long?,
    @SerializedName("order_total_clean_fee")
    var orderTotalCleanFee: Double?,
    @SerializedName("platform")
    var platform: Int?,
    @SerializedName("platform_name")
    var platformName: String?,
    @SerializedName("price_remark")
    var orderRemark: String?,
    @SerializedName("third_party_id")
    var thirdPartyId: String?,
    @SerializedName("amount")
    var amount: String?,
    @SerializedName("date")
    var date: String?,
    @SerializedName("remark")
    var remark: String?,
    @SerializedName("type_id")
    var cleanTypeId: String?,
    @SerializedName("type_name")
    var cleanTypeName: String?,
    @SerializedName("fee_type")
    var feeType: String?
) : Parcelable {
    // Rebuilds an instance from a Parcel, so each read must match the type and position of its
    // write; adding or reordering a field means changing both methods together.
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.readValue(Long::class.java.classLoader) as Long?,
        source.readValue(Double::class.java.classLoader) as Double?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    ) {
    }

    // Strings go through writeString, which accepts null, and nullable numbers and booleans go
    // through writeValue, which records a type tag so a null comes back as null.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(checkinDate)
        dest.writeString(checkoutDate)
        dest.writeString(orderIncome)
        dest.writeValue(intervalDays)
        dest.writeValue(isCrossMonth)
        dest.writeValue(isPayed)
        dest.writeValue(orderId)
        dest.writeValue(orderTotalCleanFee)
        dest.writeValue(platform)
        dest.writeString(platformName)
        dest.writeString(orderRemark)
        dest.writeString(thirdPartyId)
        dest.writeString(amount)
        dest.writeString(date)
        dest.writeString(remark)
        dest.writeString(cleanTypeId)
        dest.writeString(cleanTypeName)
        dest.writeString(feeType)
    }

    // Zero means the parcel carries no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a plain static field, which is the name the Android
         * Parcelable mechanism looks up.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<StatsItemType> = object : Parcelable.Creator<StatsItemType> {
            override fun createFromParcel(source: Parcel): StatsItemType {
                return StatsItemType(source)
            }

            // Returns an array of the requested size with every slot null.
            override fun newArray(size: Int): Array<StatsItemType?> {
                return arrayOfNulls(size)
            }
        }
    }
}
