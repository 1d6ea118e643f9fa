/*
 * Holds one room's data as Gson maps it from JSON and lets it be passed between Android components
 * as a Parcelable. The secondary constructor reads fields back in the exact order writeToParcel
 * writes them: four strings, the platform list, two strings, an int, then a string. A change to
 * either side must be made in the other, or every later field is read from the wrong place.
 * CREATOR is how Android rebuilds instances, and it goes through that constructor.
 */
package com.qs.bnb.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 订单房源数据类
 * @param[name]房间号
 * @param[id]房源id
 * @param[date_published]可售开始日期
 * @param[date_offline]可售的结束日期
 * @param[platforms]可售平台
 * @param[title]房源名称
 * @param[managementType]托管类型
 * @param[roomCover]房源封面图
 */

data class OrderRoom(
    /**
     * 房间号
     */
    @SerializedName("name")
    var name: String?,
    /**
     * 房源id
     */
    @SerializedName("id")
    var id: String?,
    /**
     * 可售开始日期
     */
    @SerializedName("date_published")
    var date_published: String?,
    /**
     * 可售结束日期
     */
    @SerializedName("date_offline")
    var date_offline: String?,
    /**
     * 可售的平台
     */
    @SerializedName("platforms")
    var platforms: ArrayList<Int>,
    /**
     * 房源名称
     */
    @SerializedName("title")
    var title: String?,
    @SerializedName("status")
    var status: String?,
    /**
     * 托管类型
     */
    @SerializedName("management_type")
    var managementType: Int,

    /**
     * 房间图片
     */
    @SerializedName("cover_url_s")
    var roomCover: String?

) : Parcelable {

    /**
     * A new empty list is filled in place by readList and then passed on, so platforms is restored
     * as a non-null list even when no platforms were written.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        ArrayList<Int>().apply { source.readList(this, Int::class.java.classLoader) },
        source.readString(),
        source.readString(),
        source.readInt(),
        source.readString()
    )

    /**
     * 数据的描述内容
     */
    override fun describeContents() = 0

    /**
     * 当前对象写入parcel
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        writeString(id)
        writeString(date_published)
        writeString(date_offline)
        // The list goes after the fourth string, matching the point where the constructor calls
        // readList.
        writeList(platforms)
        writeString(title)
        writeString(status)
        writeInt(managementType)
        writeString(roomCover)
    }

    companion object {

        /**
         * 从parcel中恢复对象
         */
        @JvmField
        final val CREATOR: Parcelable.Creator<OrderRoom> =
            object : Parcelable.Creator<OrderRoom> {
                override fun createFromParcel(source: Parcel): OrderRoom =
                    OrderRoom(
                        source
                    )

                // The slots start as null and the framework fills them.
                override fun newArray(size: Int): Array<OrderRoom?> = arrayOfNulls(size)
            }
    }
}
