/*
 * Wraps the HousePhoto list that Gson reads from the photo_list key.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

class HouseImageData(
        @SerializedName("photo_list")
        var photoList: ArrayList<HousePhoto>
)
