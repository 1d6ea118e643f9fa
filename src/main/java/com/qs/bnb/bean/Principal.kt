package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

/**
 * Description:委托人信息
 */
data class Principal(@SerializedName("username")
                     var name: String?,
                     @SerializedName("id")
                     var id: Long,
                     @SerializedName("real_name")
                     var realName: String?,
                     @SerializedName("mobile_num")
                     var phoneNumber: String?

)
