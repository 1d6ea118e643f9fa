/*
 * Describes one contract for a named room, parsed by Gson from snake_case JSON keys.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

/**
 * contractType stays a raw Int code and both dates stay unparsed strings, so callers must
 * interpret them.
 */
data class Contract (@SerializedName("id")
                     var id: Long,
                     @SerializedName("room_name")
                     var roomName: String,
                     @SerializedName("contract_type")
                     var contractType: Int,
                     @SerializedName("start_date")
                     var startDate: String,
                     @SerializedName("end_date")
                     var endDate: String)
