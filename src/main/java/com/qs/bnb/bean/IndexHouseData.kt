/*
 * Gson-mapped page of house results that also implements Parcelable, so it can be written to a
 * Parcel and rebuilt from it; the Parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.qs.bnb.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class IndexHouseData(
    @SerializedName("more") var more:Boolean,
    @SerializedName("cursor") var cursor:Int,
    @SerializedName("total_count") var total_count:Int,
    @SerializedName("room_list") var room_list:ArrayList<HouseData>
): Parcelable {
    /**
     * Reads more as an int where 1 means true, then cursor, total_count and room_list through
     * HouseData.CREATOR.
     */
    constructor(source: Parcel) : this(source.readInt() == 1, source.readInt(), source.readInt(), ArrayList<HouseData>().apply { source.readTypedList(this, HouseData.CREATOR) })

    override fun describeContents()=0

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        // With a null dest nothing is written.
        dest?.run {
            writeInt((if (more) 1 else 0 ))
            writeInt(cursor)
            writeInt(total_count)
            writeTypedList(room_list)
        } }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IndexHouseData> = object : Parcelable.Creator<IndexHouseData> {
            override fun createFromParcel(source: Parcel): IndexHouseData = IndexHouseData(source)
            override fun newArray(size: Int): Array<IndexHouseData?> = arrayOfNulls(size)
        }
    }
}
