/*
 * Holds one booking record that Gson fills from JSON using the @SerializedName keys, and that can
 * be passed between Android components as a Parcelable. Nearly every value, including prices,
 * counts and yes/no flags, is kept as a raw string, so callers must parse them themselves. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them. CREATOR connects
 * that constructor to the framework. The nested extra-price, extra-cost and guest lists, the room
 * and the payee are each written and read through their own Parcelable code.
 */
package com.qs.bnb.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmField

/**
 * Parameter order matters: the Parcel constructor passes its values by position, so a parameter
 * that is added, removed or moved here must also change in that constructor and in writeToParcel.
 */
data class OrderDetail(
    //房间名称
    @SerializedName("room_name")
    var roomName: String?,
    /**
     * 建筑标题
     */
    @SerializedName("title")
    var roomTitle: String?,
    //订单状态
    @SerializedName("status")
    var status: String?,
    //是否已经完成
    @SerializedName("is_completed")
    var isCompleted: String?,
    @SerializedName("country_num")
    var countryNum: String?,
    /**
     * 身份证号
     */
    @SerializedName("identity_num")
    var identity_num: String?,
    /**
     * 第三方id
     */
    @SerializedName("third_party_id")
    var thirdPartyId: String?,
    /**
     * 平台
     */
    @SerializedName("platform")
    var platform: String?,
    //入住人数
    @SerializedName("people_count")
    var peopleCount: String?,
    //离开时间
    @SerializedName("checkout_time")
    var checkoutTime: String?,
    /**
     * 地址
     */
    @SerializedName("address")
    var address: String?,
    //房间id
    @SerializedName("room_id")
    var roomId: String?,
    /**
     * 平台名称
     */
    @SerializedName("platform_name")
    var platformName: String?,
    /**
     * 客人备注
     */
    @SerializedName("remark")
    var remark: String?,
    //客人姓名
    @SerializedName("real_name")
    var realName: String?,
    /**
     * 清洁人员姓名
     */
    @SerializedName("cleaner_name")
    var cleanerName: String?,
    /**
     * 清洁人员手机号
     */
    @SerializedName("cleaner_phone")
    var cleanerPhone: String?,
    /**
     * 添加时间
     */
    @SerializedName("date_added")
    var dateAdded: String?,
    //入住时间
    @SerializedName("checkin_time")
    var checkinTime: String?,
    //清洁价格
    @SerializedName("clean_price")
    var cleanPrice: String?,
    //离开日期
    @SerializedName("checkout_date")
    var checkoutDate: String,
    //入住日期
    @SerializedName("checkin_date")
    var checkinDate: String,
    @SerializedName("id")
    var id: String,
    //联系电话
    @SerializedName("mobile_num")
    var mobileNum: String?,
    /**
     * 性别
     */
    @SerializedName("gender")
    var gender: String?,
    //平台当时的价格
    @SerializedName("platform_price")
    var platformPrice: String?,
    //实际价格
    @SerializedName("price")
    var price: String?,
    //订单额外收费
    @SerializedName("extra_prices")
    var extraPrice: ArrayList<OrderExtraPrice>,
    /**
     * 订单额外支出
     */
    @SerializedName("extra_costs")
    var extraCost: ArrayList<OrderExtraCost>,
    /**
     * 同住客人
     */
    @SerializedName("other_guests")
    var other_guests: ArrayList<OtherGuest>,
    /**
     * 是否有清洁费用
     */
    @SerializedName("is_cleaner")
    var isCleaner: String?,
    /**
     * 收入
     */
    @SerializedName("income")
    var income: String?,
    /**
     * 是否有其他人的点评
     */
    @SerializedName("has_review_from_other")
    var hasReviewFromOther: String?,
    /**
     * 点评分数
     */
    @SerializedName("comment_score")
    var commentScore: String?,
    /**
     * 公民身份
     */
    @SerializedName("citizenship")
    var citizenship: String?,
    /**
     * 房间
     */
    @SerializedName("room")
    var room: OrderRoom,
    /**
     * payee
     */
    @SerializedName("payee")
    var payee: ExtraPricePayee?,
    /**
     * 付款时间
     */
    @SerializedName("price_pay_date")
    var pricePayDate: String?,
    /**
     * 备注
     */
    @SerializedName("price_remark")
    var priceRemark: String?
) : Parcelable {
    // Reads the 27 leading strings, then the three typed lists, then five strings, the room, the
    // payee and two more strings. The non-null assertions match the non-null types of the lists
    // and the room. The payee has no assertion because its property is nullable.
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.createTypedArrayList(OrderExtraPrice.CREATOR)!!,
        source.createTypedArrayList(OrderExtraCost.CREATOR)!!,
        source.createTypedArrayList(OtherGuest.CREATOR)!!,
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readParcelable<OrderRoom>(OrderRoom::class.java.classLoader)!!,
        source.readParcelable<ExtraPricePayee>(ExtraPricePayee::class.java.classLoader),
        source.readString(),
        source.readString()
    )

    // Returns zero because the written contents include no file descriptors.
    override fun describeContents() = 0

    // Writes values in the same order the Parcel constructor reads them. A Parcel stores no field
    // names, so if, for example, price were written before platformPrice, reading would silently
    // swap the two values.
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(roomName)
        writeString(roomTitle)
        writeString(status)
        writeString(isCompleted)
        writeString(countryNum)
        writeString(identity_num)
        writeString(thirdPartyId)
        writeString(platform)
        writeString(peopleCount)
        writeString(checkoutTime)
        writeString(address)
        writeString(roomId)
        writeString(platformName)
        writeString(remark)
        writeString(realName)
        writeString(cleanerName)
        writeString(cleanerPhone)
        writeString(dateAdded)
        writeString(checkinTime)
        writeString(cleanPrice)
        writeString(checkoutDate)
        writeString(checkinDate)
        writeString(id)
        writeString(mobileNum)
        writeString(gender)
        writeString(platformPrice)
        writeString(price)
        // Each typed list is written as a size followed by each element's own writeToParcel
        // output. The constructor rebuilds the list with the matching element CREATOR, so the
        // element type written here must match the type read there.
        writeTypedList(extraPrice)
        writeTypedList(extraCost)
        writeTypedList(other_guests)
        writeString(isCleaner)
        writeString(income)
        writeString(hasReviewFromOther)
        writeString(commentScore)
        writeString(citizenship)
        // writeParcelable records the object's class name before its contents, and readParcelable
        // uses the supplied class loader to resolve that name. A null payee is written as a null
        // marker and read back as null.
        writeParcelable(room, 0)
        writeParcelable(payee, 0)
        writeString(pricePayDate)
        writeString(priceRemark)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderDetail> = object : Parcelable.Creator<OrderDetail> {
            // Delegates to the Parcel constructor, so any change to the field order only needs to
            // be kept consistent between that constructor and writeToParcel.
            override fun createFromParcel(source: Parcel): OrderDetail = OrderDetail(source)
            // Returns an array of nulls of the requested size for the framework to fill with
            // unparcelled orders.
            override fun newArray(size: Int): Array<OrderDetail?> = arrayOfNulls(size)
        }
    }
}
