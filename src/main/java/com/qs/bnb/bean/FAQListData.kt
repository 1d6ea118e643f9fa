/*
 * Wraps the list of FAQData entries that Gson reads from the faq_list key.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

class FAQListData(
        @SerializedName("faq_list")
        var faq_list:ArrayList<FAQData>
)
