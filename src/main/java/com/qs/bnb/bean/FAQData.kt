/*
 * One FAQ entry that Gson fills from JSON: question title, date added, id, answer content and the
 * is_all flag, plus an isExpand flag mapped from a key of the same name.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

class FAQData(
        // 问题
        @SerializedName("title")
        var title:String,

        // 日期
        @SerializedName("date_added")
        var date_added : String,

        // faq id
        @SerializedName("id")
        var id:Int,

        // 回答
        @SerializedName("content")
        var content : String,

        // 是否是特殊属性
        @SerializedName("is_all")
        var is_all: Boolean,

        @SerializedName("isExpand")
        var isExpand : Boolean

)
