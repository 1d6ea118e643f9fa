/*
 * Gson-mapped entry that groups three JSON arrays, shield_date_list, price_list and order_list,
 * each held as a mutable ArrayList.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

open class HousePriceList(
    @SerializedName("shield_date_list") var shieldList: ArrayList<DateShield>,
    @SerializedName("price_list") var priceList: ArrayList<HousePrice>,
    @SerializedName("order_list") var orderList: ArrayList<OrderInfo>
)
