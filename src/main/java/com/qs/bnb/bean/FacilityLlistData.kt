/*
 * Wraps the FacilityData categories that Gson reads from the facility_list key.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

class FacilityLlistData(
        @SerializedName("facility_list")
        var facility_list: ArrayList<FacilityData>
)
