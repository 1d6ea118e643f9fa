/*
 * Wraps the operator list that Gson reads, and the list itself may be null.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

data class OperatorList(@SerializedName("operator_list") var operatorList: ArrayList<Operator>?)
