/*
 * Holds a user record parsed by Gson, nested in Room through its "user" key.
 */
package com.qs.bnb.net.bean

import com.google.gson.annotations.SerializedName

/**
 * Absent keys keep their defaults: id 0, empty strings, an empty list.
 */
data class User(

    @SerializedName("id") var id: Long = 0L,
    @SerializedName("username") var username: String = "",
    @SerializedName("real_name") var realName: String? = null,
    @SerializedName("email") var email: String = "",
    @SerializedName("permission_list") var permissionList: ArrayList<Int> = arrayListOf()

)
