/*
 * Gson-mapped landlord record; every field is nullable, so missing JSON keys stay null.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

data class Landlord(
    @SerializedName("id") val id: String?,
    @SerializedName("username") val userName: String?,
    @SerializedName("real_name") val realName: String?,
    @SerializedName("mobile_num") val mobileNum: String?
)
