package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

/**
 * Description:账单租金总额
 */
data class RentBill(
                    @SerializedName("total_rent_amount")
                    val rentSum: Double
)
