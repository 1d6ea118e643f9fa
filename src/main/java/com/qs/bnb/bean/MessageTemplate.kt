/*
 * One message template with its key, value and content text, mapped by Gson.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

data class MessageTemplate(
        @SerializedName("value") var value: String,
        @SerializedName("content") var content: String,
        @SerializedName("key") var key: String)
