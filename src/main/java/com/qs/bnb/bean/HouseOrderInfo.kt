/*
 * Holds one booking order that Gson fills from JSON keys named by each SerializedName, and makes
 * it Parcelable so it can be passed between Android components. The Parcel constructor and
 * writeToParcel must handle the fields in the same order and with the same types, and CREATOR
 * builds instances through that constructor. The nested room is carried as its own Parcelable.
 */
package com.qs.bnb.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Name 预定订单信息
 */

data class HouseOrderInfo(
        @SerializedName("checkin_date")
        var checkin_date : String,

        @SerializedName("checkout_date")
        var checkout_date : String,

        @SerializedName("room_id")
        var room_id : Long,

        @SerializedName("mobile_num")
        var mobile_num : String,

        @SerializedName("room_name")
        var room_name : String,

        @SerializedName("citizenship")
        var citizenship : Int,

        @SerializedName("real_name")
        var real_name : String,

        @SerializedName("is_cleaner")
        var is_cleaner : Boolean,

        @SerializedName("cleaner_phone")
        var cleaner_phone : String,

        @SerializedName("checkin_time")
        var checkin_time : String,

        @SerializedName("checkout_time")
        var checkout_time : String,

        //订单id
        @SerializedName("id")
        var id : String,

        @SerializedName("cleaner_name")
        var cleaner_name : String,

        //房源数据
        @SerializedName("room")
        var room : CalendarRoom

) : Parcelable {
    /**
     * Reads in exactly the sequence writeToParcel writes; moving one read shifts every later field
     * onto the wrong value.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readLong(),
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readString(),
            1 == source.readInt(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readParcelable<CalendarRoom>(CalendarRoom::class.java.classLoader)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(checkin_date)
        writeString(checkout_date)
        writeLong(room_id)
        writeString(mobile_num)
        writeString(room_name)
        writeInt(citizenship)
        writeString(real_name)
        // Parcel has no plain boolean write here, so true goes out as 1 and false as 0; the
        // constructor treats only 1 as true.
        writeInt((if (is_cleaner) 1 else 0))
        writeString(cleaner_phone)
        writeString(checkin_time)
        writeString(checkout_time)
        writeString(id)
        writeString(cleaner_name)
        // The constructor reads room back with CalendarRoom's class loader so its own CREATOR can
        // be found.
        writeParcelable(room, 0)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android looks up by that name when
         * unparceling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<HouseOrderInfo> = object : Parcelable.Creator<HouseOrderInfo> {
            override fun createFromParcel(source: Parcel): HouseOrderInfo = HouseOrderInfo(source)
            // Android fills the array slots itself, so they start as nulls.
            override fun newArray(size: Int): Array<HouseOrderInfo?> = arrayOfNulls(size)
        }
    }
}
