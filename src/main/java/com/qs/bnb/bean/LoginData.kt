/*
 * Login response as Gson reads it: the token plus its user.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName
import com.qs.bnb.net.bean.User

data class LoginData(@SerializedName("token") var token: String,
                     @SerializedName("user") var user: User)
