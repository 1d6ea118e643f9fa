/*
 * Holds the basic profile of one rental room as read from JSON: layout counts, area and capacity,
 * location, check-in and check-out times, utility and network accounts, access details, staff
 * assignments and contract. Every property carries a @SerializedName key, so Gson maps the
 * snake_case JSON fields onto these camelCase constructor properties and decodes nested objects
 * into Principal, Bed and Contract. Platforms and business regions arrive as lists of numbers, and
 * the management, toilet, lock, payment and supplier types arrive as raw Int codes with no mapping
 * here. All properties are var, so the object can be edited in place after parsing.
 */
package com.qs.bnb.bean

import com.google.gson.annotations.SerializedName

/**
 * This is a plain class, not a data class, so it gets no generated equals, hashCode, toString or
 * copy, and two instances with identical fields compare unequal. It has no no-argument
 * constructor, so Gson builds it without running the constructor. A missing JSON key then leaves
 * Int, Double and Boolean properties at 0, 0.0 or false. It leaves object properties null even
 * where the Kotlin type is non-null, as with rentType, lockRemark, landlord, platforms and
 * bedsInfo, so the declared non-null types alone do not show that a value is present.
 */
class RoomBaseInfo(
    // 封面URL
    @SerializedName("cover_url")
    var cover: String?,

    // 封面URL（中）
    @SerializedName("cover_url_m")
    var coverM: String?,

    // 平台
    @SerializedName("platforms")
    var platforms: ArrayList<Int>,

    // 出租类型
    @SerializedName("rent_type")
    var rentType: String,

    // 卧室数
    @SerializedName("bedroom_count")
    var bedroomCount: Int,

    // 客厅数
    @SerializedName("parlor_count")
    var parlorCount: Int,

    // 厨房数
    @SerializedName("kitchen_count")
    var kitchenCount: Int,

    // 阳台数
    @SerializedName("balcony_count")
    var balconyCount: Int,

    // 卫生间数
    @SerializedName("toilet_count")
    var toiletCount: Int,

    // 管理类型
    @SerializedName("management_type")
    var managementType: Int,

    // 房东信息
    @SerializedName("landlord")
    var landlord: Principal,

    // 房间ID
    @SerializedName("id")
    var roomId: String?,

    // 房间分类
    @SerializedName("category")
    var category: String?,

    // 面积
    @SerializedName("area")
    var area: Double,

    // 可住人数
    @SerializedName("max_people")
    var peopleMax: Int,

    // 卫生间类型
    @SerializedName("toilet_type")
    var toiletType: Int,

    // 床配置信息
    @SerializedName("beds_info")
    var bedsInfo: ArrayList<Bed>,

    // 经度
    @SerializedName("lng")
    var lng: Double,

    // 纬度
    @SerializedName("lat")
    var lat: Double,

    // 区域
    @SerializedName("site")
    var site: String?,

    // 所属位置
    @SerializedName("place")
    var place: String?,

    // 所属地址
    @SerializedName("address")
    var address: String?,

    // 小区名
    @SerializedName("residential")
    var residential: String?,

    // 入住时间
    @SerializedName("checkin_time")
    var checkinTime: String?,

    // 退房时间
    @SerializedName("checkout_time")
    var checkoutTime: String?,

    // 门锁类型
    @SerializedName("lock_type")
    var lockType: Int,

    // 门锁备注
    @SerializedName("lock_remark")
    var lockRemark: String,

    // 电卡号
    @SerializedName("electric_card")
    var electricCard: String?,

    // 电缴费方式
    @SerializedName("electric_payment_type")
    var electricPaymentType: Int,

    // 水卡号
    @SerializedName("water_card")
    var waterCard: String?,

    // 水缴费方式
    @SerializedName("water_payment_type")
    var waterPaymentType: Int,

    // 燃气卡
    @SerializedName("gas_card")
    var gasCard: String?,

    // 燃气缴费方式
    @SerializedName("gas_payment_type")
    var gasPaymentType: Int,

    // 宽带供应商
    @SerializedName("wifi_supplier")
    var wifiSupplier: Int,

    // 宽带供应商电话
    @SerializedName("wifi_supplier_phone")
    var wifiSupplierPhone: String?,

    // 宽带账号
    @SerializedName("internet_account")
    var internetAccount: String?,

    // 宽带密码
    @SerializedName("internet_password")
    var internetPassword: String?,

    // 路由名字
    @SerializedName("wifi_name")
    var wifiName: String?,

    // WiFi密码
    @SerializedName("wifi_password")
    var wifiPassword: String?,

    // 是否有固定保洁
    @SerializedName("is_regular_cleaner")
    var isRegularCleaner: Boolean,

    // 保洁阿姨姓名
    @SerializedName("cleaner_name")
    var cleanerName: String?,

    // 保洁阿姨手机号
    @SerializedName("cleaner_phone")
    var cleanerPhone: String?,

    // 小区物业电话
    @SerializedName("estate_phone")
    var estatePhone: String?,

    // 小区物业备注
    @SerializedName("estate_remark")
    var estateRemark: String?,

    // 上架时间
    @SerializedName("date_published")
    var datePublished: String?,

    // 下架时间
    @SerializedName("date_offline")
    var dateOffline: String?,

    // 房间名称
    @SerializedName("name")
    var houseName: String?,

    // 房间标题
    @SerializedName("title")
    var houseTitle: String?,

    // 运营负责人
    @SerializedName("operator")
    var principal: Principal?,

    // 运营助理
    @SerializedName("operator_aider")
    var aiderManager: Principal?,

    // 线下维护负责人
    @SerializedName("offline_maintenance")
    var offlineMaintenance: Principal?,

    // 建设负责人
    @SerializedName("builder")
    var builderPerson: Principal?,

    // 朝向
    @SerializedName("turn_towards")
    var orientation: String?,

    // 所属商圈ID列表
    @SerializedName("business_regions")
    var businessRegions: ArrayList<Long>?,

    // 房门密码
    @SerializedName("door_password")
    var doorPassword: String?,

    // 签约信息
    @SerializedName("contract")
    var contract: Contract?,

    // Airbnb 链接
    @SerializedName("airbnb_room_url")
    var airbnbUrl: String?
) {
}
