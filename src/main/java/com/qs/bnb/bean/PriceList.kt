/*
 * Wraps the price_list JSON array of TitleContent entries, which defaults to empty.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class PriceList(
         @SerializedName("price_list")
         var priceList: ArrayList<TitleContent> = ArrayList()
)
