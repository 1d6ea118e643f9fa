/*
 * Holds one room record parsed from JSON by Gson, with each property bound to its JSON key through
 * @SerializedName. Nearly every field is a nullable string, so counts, price, coordinates and
 * times arrive as text that callers must parse. Nested user, operator and landlord objects map
 * into their own types.
 */
package com.qs.bnb.net.bean

import com.google.gson.annotations.SerializedName
import com.qs.bnb.bean.Landlord
import com.qs.bnb.bean.Operator

/**
 * Every parameter has a default, so Kotlin gives the class a no-argument constructor, and a key
 * absent from the JSON keeps its default: null for most fields, an empty string for category. Some
 * names differ from the key; for example, cover_url reads "cover_url_m". Only door_password,
 * door_password_last_modified and landlord are var, so they can change after parsing. Because
 * equals and hashCode cover them too, such a change alters a Room's equality and hash.
 */
data class Room(

    /**
     * 房间
     */

    @SerializedName("name") val name: String? = null,
    @SerializedName("user") val user: User? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("cover") val cover: String? = null,
    @SerializedName("cover_url_m") val cover_url: String? = null,
    @SerializedName("door_password_last_modified") var door_password_last_modified: String? = null,
    @SerializedName("max_people") val max_people: String? = null,
    @SerializedName("management_type") val management_type: String? = null,
    @SerializedName("lat") val lat: String? = null,
    @SerializedName("lng") val lng: String? = null,
    @SerializedName("checkin_time") val checkin_time: String? = null,
    @SerializedName("checkout_time") val checkout_time: String? = null,
    @SerializedName("address") val address: String? = null,
    @SerializedName("route_url") val route_url: String? = null,
    @SerializedName("platforms") val platforms: ArrayList<String>? = null,
    @SerializedName("rent_type") val rent_type: String? = null,
    @SerializedName("toilet_count") val toilet_count: String? = null,
    @SerializedName("toilet_type") val toilet_type: String? = null,
    @SerializedName("category") val category: String = "",
    @SerializedName("lock_type") val lock_type: String? = null,
    @SerializedName("lock_remark") val lock_remark: String? = null,
    @SerializedName("area") val area: String? = null,
    @SerializedName("operator") val operator: Operator? = null,
    @SerializedName("operator_aider") val operatorAider: Operator? = null,
    @SerializedName("checkout_notice") val checkout_notice: String? = null,
    @SerializedName("room_rule_url") val room_rule_url: String? = null,
    @SerializedName("kitchen_count") val kitchen_count: String? = null,
    @SerializedName("bedroom_count") val bedroom_count: String? = null,
    @SerializedName("parlor_count") val parlor_count: String? = null,
    @SerializedName("balcony_count") val balcony_count: String? = null,
    @SerializedName("price") val price: String? = null,
    @SerializedName("price_remark") val price_remark: String? = null,
    @SerializedName("price_changed_description") val price_changed_description: String? = null,
    @SerializedName("id") val id: String? = null,
    @SerializedName("door_password") var door_password: String? = null,
    @SerializedName("turn_towards") val turn_towards: String? = null,
    @SerializedName("date_added") val date_added: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("landlord") var landlord: Landlord? = null

)
