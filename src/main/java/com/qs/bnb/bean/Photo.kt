/*
 * Describes one listing photo by its height, width and four URL strings, filled by Gson from JSON
 * and sent through Parcels. writeToParcel writes the two floats and then the four strings, and the
 * parcel constructor reads them back in exactly that order, so a new field must be added in the
 * same position in both.
 */
package com.qs.bnb.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmField

/**
 * Description:房源图片
 */
class Photo(@SerializedName("height")
            var height: Float,
            @SerializedName("width")
            var width: Float,
            @SerializedName("photo_url")
            var photoUrl: String,
            @SerializedName("photo_url_s")
            var photoUrlS: String,
            @SerializedName("photo_url_m")
            var photoUrlM: String,
            @SerializedName("photo_url_l")
            var photoUrlL: String
) : Parcelable {
    /**
     * A null string read from the parcel throws at the !! assertion.
     */
    constructor(source: Parcel) : this(
            source.readFloat(),
            source.readFloat(),
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!
    )

    /**
     * When writeParcel is null nothing is written at all.
     */
    override fun writeToParcel(writeParcel: Parcel?, flags: Int) {
        writeParcel?.run {
            writeFloat(height)
            writeFloat(width)
            writeString(photoUrl)
            writeString(photoUrlS)
            writeString(photoUrlM)
            writeString(photoUrlL)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Photo> = object : Parcelable.Creator<Photo> {
            override fun createFromParcel(source: Parcel): Photo = Photo(source)
            override fun newArray(size: Int): Array<Photo?> = arrayOfNulls(size)
        }
    }

}
