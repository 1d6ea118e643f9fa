package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

/**
 *预定房源状态信息数据
 */
class OrderStateData(
    /**
     * 订单列表
     */
    @SerializedName("order_list")
    var order_list: ArrayList<OrderInfo>,
    /**
     * 清洁列表
     */
    @SerializedName("clean_date_list")
    var cleanDateList: ArrayList<CleanInfo>?,
    /**
     * 平台列表
     */
    @SerializedName("platforms")
    var platforms: ArrayList<Int>?,
    /**
     * 屏蔽列表
     */
    @SerializedName("shield_date_list")
    var shieldList: ArrayList<DateShield>,
    /**
     * 托管类型
     */
    @SerializedName("management_type")
    var managementType: Int,
    /**
     * 房源的图片
     */
    @SerializedName("cover_url_m")
    var roomCover: String?,
    /**
     * 房源的标题
     */
    @SerializedName("title")
    var roomTitle: String?,
    /**
     * 房源的状态
     */
    @SerializedName("status")
    var roomStatus: Int,
    /**
     * 房源的基础价格
     */
    @SerializedName("price")
    var basePrice: String?
)
