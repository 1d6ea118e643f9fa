/*
 * Pairs a nullable title and content read from same-named JSON keys.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

data class TitleContent(
        @SerializedName("title")
        val title: String?,
        @SerializedName("content")
        val content: String?)
