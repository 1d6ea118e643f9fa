/*
 * Message templates together with one mobile number, as Gson reads them.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

data class MessageData(
        @SerializedName("message_templates") var templates: ArrayList<MessageTemplate>,
        @SerializedName("mobile_num") var mobileNumber: String)
