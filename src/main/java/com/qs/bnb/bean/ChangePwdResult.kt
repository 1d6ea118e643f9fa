/*
 * Carries a door password and the time it was last modified, both as strings parsed by Gson.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

data class ChangePwdResult (@SerializedName("door_password")
                            var pwd: String,
                            @SerializedName("door_password_last_modified")
                            var lastModifyTime: String)
