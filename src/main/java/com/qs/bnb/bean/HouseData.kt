/*
 * Describes a house by id, name and optional title, with its check-in and check-out order states;
 * Gson fills it from JSON and it travels between components as a Parcelable. Parceling writes the
 * fields in one fixed order, and the Parcel constructor reads them back in that same order. The
 * two HouseOrderInfo values go through that type's own Parcelable code.
 */
package com.qs.bnb.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmField

data class HouseData(
        // 房源id
        @SerializedName("id")
        var id:Long,

        // 标题
        @SerializedName("name")
        var name: String,

        // 标题描述
        @SerializedName("title")
        var title: String?,

        // 入住订单状态
        @SerializedName("checkin_order")
        var checkin_order: HouseOrderInfo,

        // 退房订单状态
        @SerializedName("checkout_order")
        var checkout_order: HouseOrderInfo

): Parcelable{

        /**
         * Passes HouseOrderInfo's class loader so the nested parcelables can be rebuilt when
         * unparceling.
         */
        constructor(source: Parcel) : this(
                source.readLong(),
                source.readString(),
                source.readString(),
                source.readParcelable<HouseOrderInfo>(HouseOrderInfo::class.java.getClassLoader()),
                source.readParcelable<HouseOrderInfo>(HouseOrderInfo::class.java.getClassLoader())
        )

        override fun writeToParcel(dest: Parcel?, flags: Int) {
                // A null destination writes nothing.
                if (dest != null) {
                        dest.writeLong(id)
                        dest.writeString(name)
                        dest.writeString(title)
                        dest.writeParcelable(checkin_order, flags)
                        dest.writeParcelable(checkout_order, flags)
                }
        }

        override fun describeContents() = 0

        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<HouseData> = object : Parcelable.Creator<HouseData> {
                        override fun createFromParcel(source: Parcel): HouseData = HouseData(source)
                        override fun newArray(size: Int): Array<HouseData?> = arrayOfNulls(size)
                }
        }

}
