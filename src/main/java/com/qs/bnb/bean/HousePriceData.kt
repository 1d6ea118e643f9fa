/*
 * Gson-mapped wrapper whose room_list JSON array becomes a list of HousePriceList entries.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

open class HousePriceData(@SerializedName("room_list")var roomList:ArrayList<HousePriceList>)
