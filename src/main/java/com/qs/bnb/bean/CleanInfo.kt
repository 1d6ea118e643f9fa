/*
 * Holds one date string that Gson reads from the JSON key date.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

data class CleanInfo (@SerializedName("date")
                      var cleanDate: String)
