/*
 * Wraps the business_region_list JSON array as a list of BusinessRegion.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class RegionData(
        @SerializedName("business_region_list")
         var regionList: ArrayList<BusinessRegion>
)
