package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

/**
 * 客户经理信息
 */
data class CustomerService(
    @SerializedName("email")
    var email : String,
    @SerializedName("id")
    var id : String,
    @SerializedName("is_active")
    var is_active : String,
    @SerializedName("name")
    var name : String,
    @SerializedName("real_name")
    var realName : String,
    @SerializedName("username")
    var username : String
)
