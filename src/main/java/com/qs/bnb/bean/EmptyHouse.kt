/*
 * Gson-mapped room record whose JSON keys come from the SerializedName annotations, not the Kotlin
 * names, so coverUrlM still reads cover_url_m.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * A plain class, not a data class, so no equals, hashCode or copy are generated. Availability
 * comes both as a flat string list and as nested string lists.
 */
class EmptyHouse(
    @SerializedName("id")
    var id: Long,
    @SerializedName("name")
    var name: String,
    @SerializedName("cover_url")
    var cover_url: String,
    @SerializedName("cover_url_m")
    var coverUrlM: String,
    @SerializedName("availability_date_list")
    var availability_date_list: ArrayList<String>,
    @SerializedName("availability_range_list")
    var availability_range_list: ArrayList<ArrayList<String>>,
    @SerializedName("rent_type")
    var rentType: String?,
    @SerializedName("title")
    var title: String?,
    @SerializedName("management_type")
    var managementType: Int?
);
