/*
 * Gson-mapped response envelope holding a status code, a message and a typed data payload.
 */
package com.qs.bnb.net

import com.google.gson.annotations.SerializedName

data class HttpBaseModel<T>(@SerializedName("status") var status: Int = 0,
                            @SerializedName("message") var message: String = "",
                            @SerializedName("data") var data: T)
