/*
 * Gathers the room, calendar, pricing and order-creation endpoints into one Retrofit interface.
 * Several methods target one path with different parameter sets: two room list variants share the
 * public list path, three calendar queries share the orders calendar path, and three shield
 * setters share one shield date path. All but one method return a Call; getIdentityCollectionUrl
 * returns an Observable. Every POST here is form-encoded, and the reads pass filters as query
 * strings, with the list calls mostly paging by cursor and count.
 */
package com.qs.bnb.net.api

import com.qs.bnb.bean.CalendarIndexData
import com.qs.bnb.bean.CategoryData
import com.qs.bnb.bean.ChangePwdResult
import com.qs.bnb.bean.CheckinLink
import com.qs.bnb.bean.DirectPriceData
import com.qs.bnb.bean.EmptyHouseData
import com.qs.bnb.bean.FAQListData
import com.qs.bnb.bean.FacilityLlistData
import com.qs.bnb.bean.HomeRoomList
import com.qs.bnb.bean.HouseImageData
import com.qs.bnb.bean.HousePlaceData
import com.qs.bnb.bean.HousePriceData
import com.qs.bnb.bean.OperatorList
import com.qs.bnb.bean.OrderStateInfo
import com.qs.bnb.bean.PriceList
import com.qs.bnb.bean.RegionData
import com.qs.bnb.bean.RoomBaseInfo
import com.qs.bnb.bean.RoomList
import com.qs.bnb.net.HttpBaseModel
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths start with a slash, so Retrofit resolves them against the host of the base URL and
 * discards any path the base URL carries. In the form-encoded methods, a nullable field passed as
 * null is left out of the body, but an empty string is still sent. For createOrder, this means
 * optional guest details such as identity_num or remark can be skipped by passing null. Values
 * such as dates, extra_prices or other_guests are typed as single strings, so the caller must
 * build any list content into one string before the call.
 */
interface RoomApi {

    /**
     * Paging is driven by cursor, passed as a string. count defaults to "10" and status to an
     * empty string, and both defaults go on the wire because Retrofit omits a query only for null.
     * search has no default, so a caller wanting no filter must pass something like an empty
     * string, which becomes search= in the URL.
     */
    @GET("/rooms/list/")
    fun getRoomList(
        @Query("cursor") cursor: String,
        @Query("search") search: String,
        @Query("count") count: String = "10",
        @Query("status") status: String = ""
    ): Call<HttpBaseModel<HomeRoomList>>

    /**
     * Pages the same way as getRoomList, but against the public list path.
     * exclude_management_types is required, while public_api_type defaults to an empty string. A
     * call that supplies only cursor, search and excludeManagementTypes also sends count=10,
     * status= and public_api_type= with them.
     */
    @GET("/rooms/list_public/")
    fun getRoomPublicList(
        @Query("cursor") cursor: String,
        @Query("search") search: String,
        @Query("count") count: String = "10",
        @Query("status") status: String = "",
        @Query("exclude_management_types") excludeManagementTypes: String,
        @Query("public_api_type") publicApiType: String = ""
    ): Call<HttpBaseModel<HomeRoomList>>

    /**
     * Targets the same public list path as getRoomPublicList but never sends
     * exclude_management_types. None of its parameters has a default, so a request from it carries
     * exactly the five values the caller gives.
     */
    @GET("/rooms/list_public/")
    fun getRoomPublicListByType(
        @Query("cursor") cursor: String,
        @Query("search") search: String,
        @Query("count") count: String,
        @Query("status") status: String,
        @Query("public_api_type") publicApiType: String
    ): Call<HttpBaseModel<HomeRoomList>>

    /**
     * Retrofit URL-encodes the room id into the path segment. The id is a String here, while the
     * price calendar and order state calls take it as a Long query value.
     */
    @GET("/rooms/{room_id}/")
    fun getRoomInfo(@Path("room_id") roomId: String): Call<HttpBaseModel<RoomBaseInfo>>

    /**
     * This call and the place and region lists below take no arguments. A Retrofit Call can be
     * executed only once, so reloading needs a new call from the interface or Call.clone().
     */
    @GET("/common/category_list/")
    fun getCategoryList(): Call<HttpBaseModel<CategoryData>>

    @GET("/common/place_list/")
    fun getPlaceList(): Call<HttpBaseModel<HousePlaceData>>

    @GET("/rooms/business_region_list/")
    fun getRegionList(): Call<HttpBaseModel<RegionData>>

    /**
     * @param otherGuests 其他入住人员信息
     */
    @POST("/orders/list/")
    @FormUrlEncoded
    fun createOrder(
        @Field("room") room: String,
        @Field("platform") platform: String,
        @Field("third_party_id") thirdPartyId: String,
        @Field("real_name") realName: String,
        @Field("country_num") countryNum: String,
        @Field("mobile_num") mobileNum: String,
        @Field("identity_num") identityNum: String?,
        @Field("checkin_date") checkinDate: String,
        @Field("checkout_date") checkoutDate: String,
        @Field("checkin_time") checkinTime: String?,
        @Field("checkout_time") checkoutTime: String?,
        @Field("people_count") peopleCount: String?,
        @Field("gender") gender: String?,
        @Field("has_review_from_other") hasReviewFromOther: String?,
        @Field("citizenship") citizenship: String?,
        @Field("remark") remark: String?,
        @Field("comment_score") commentScore: String?,
        @Field("price") price: String?,
        @Field("income") income: String?,
        @Field("extra_prices") extraPrices: String?,
        @Field("extra_costs") extraCosts: String?,
        @Field("other_guests") otherGuests: String?,
        @Field("id") id: String?,
        @Field("payee") payee: String,
        @Field("price_pay_date") pricePayDate: String,
        @Field("price_remark") priceRemark: String
    ): Call<HttpBaseModel<Any>>

    /**
     * 订单日历（房源状态）
     */
    @GET("/rooms/state/")
    fun getRoomStates(
        @Query("date") date: String,
        @Query("count") count: Int,
        @Query("cursor") cursor: Int
    ): Call<HttpBaseModel<CalendarIndexData>>

    /**
     * 订单日历
     */
    @GET("/orders/calendar/")
    fun getOrderCalendar(
        @Query("start_date") startDate: String,
        @Query("end_date") endDate: String,
        @Query("count") count: Int,
        @Query("cursor") cursor: Int
    ): Call<HttpBaseModel<RoomList>>

    /**
     * 订单日历（按房源id获取订单）
     */
    @GET("/orders/calendar/")
    fun getOrderCalendarByRoom(
        @Query("start_date") start_date: String,
        @Query("end_date") end_date: String,
        @Query("room_id") room_id: String
    ): Call<HttpBaseModel<RoomList>>

    /**
     * 订单日历 (按房源名称进行搜索订单日历列表)
     */
    @GET("/orders/calendar/")
    fun searchOrderCalendar(
        @Query("start_date") startDate: String,
        @Query("end_date") endDate: String,
        @Query("search") search: String,
        @Query("count") count: Int,
        @Query("cursor") cursor: Int
    ): Call<HttpBaseModel<RoomList>>

    /**
     * 空房查询（根据时间，获取指定的房间列表）
     */
    @GET("/rooms/availability_search/")
    fun getAvailableRooms(
        @Query("start_date") startDate: String,
        @Query("end_date") endDate: String,
        @Query("count") count: Int,
        @Query("cursor") cursor: Int
    ): Call<HttpBaseModel<EmptyHouseData>>

    /**
     * SAAS 房屏蔽
     */
    @POST("/rooms/{room_id}/shield_date_list/v2/")
    @FormUrlEncoded
    fun setShieldDates(
        @Path("room_id") room_id: String,
        @Field("dates") dates: String,
        @Field("remark") remark: String,
        @Field("is_affected_occupancy_rate") is_affected_occupancy_rate: Boolean
    ): Call<HttpBaseModel<Any>>

    /**
     * 房屏蔽日历（长租）
     */
    @POST("/rooms/{room_id}/shield_date_list/v2/")
    @FormUrlEncoded
    fun setShieldDatesWithRemark(
        @Path("room_id") room_id: String,
        @Field("dates") dates: String,
        @Field("is_shield") is_shield: Boolean,
        @Field("remark") remark: String,
        @Field("is_affected_occupancy_rate") is_affected_occupancy_rate: Boolean
    ): Call<HttpBaseModel<Any>>

    /**
     * 房屏蔽日历（长租）
     */
    @POST("/rooms/{room_id}/shield_date_list/v2/")
    @FormUrlEncoded
    fun setShieldDatesWithoutRemark(
        @Path("room_id") room_id: String,
        @Field("dates") dates: String,
        @Field("is_shield") is_shield: Boolean,
        @Field("is_affected_occupancy_rate") is_affected_occupancy_rate: Boolean
    ): Call<HttpBaseModel<Any>>

    /**
     * FAQ
     */
    @GET("/rooms/{room_id}/faq/")
    fun getFaqList(@Path("room_id") room_id: String): Call<HttpBaseModel<FAQListData>>

    /**
     * 城家价格
     */
    @GET("/orders/cityhome_price_calendar/")
    fun getCityHomePriceCalendar(
        @Query("start_date") startDate: String,
        @Query("end_date") endDate: String,
        @Query("room_id") roomId: Long
    ): Call<HttpBaseModel<HousePriceData>>

    /**
     * 设置城家价格
     */
    @FormUrlEncoded
    @POST("/orders/cityhome_price_calendar/")
    fun setCityHomePrice(
        @Field("room_id") roomId: String,
        @Field("price") price: String,
        @Field("dates") dates: String
    ): Call<HttpBaseModel<Any>>

    /**
     * 修改房源可售状态
     */
    @POST("/platformhub/tujia/rooms/{room_id}/calendar_range/")
    @FormUrlEncoded
    fun setRoomCalendarRange(
        @Path("room_id") roomId: String,
        @Field("start_date") startDate: String,
        @Field("end_date") endDate: String,
        @Field("price") price: Int
    ): Call<HttpBaseModel<Any>>

    /**
     * 房源设置（基础设置，时间段价格设置）
     */
    @POST("/platformhub/rooms/{room_id}/calendar_range/")
    @FormUrlEncoded
    fun setCalendarRangeData(
        @Path("room_id") roomId: String,
        @Field("start_date") startDate: String,
        @Field("end_date") endDate: String,
        @Field("datas") datas: String
    ): Call<HttpBaseModel<Any>>

    /**
     * 直租价格
     */
    @GET("/platformhub/tujia/price_calendar/")
    fun getTujiaPriceCalendar(
        @Query("start_date") startDate: String,
        @Query("end_date") endDate: String,
        @Query("room_id") roomId: Long
    ): Call<HttpBaseModel<DirectPriceData>>

    /**
     * 直租价格
     */
    @GET("/platformhub/airbnb/price_calendar/")
    fun getAirbnbPriceCalendar(
        @Query("start_date") startDate: String,
        @Query("end_date") endDate: String,
        @Query("room_id") roomId: Long
    ): Call<HttpBaseModel<DirectPriceData>>

    /**
     * 获取房源图片列表
     */
    @GET("/rooms/{room_id}/photo_list/")
    fun getRoomPhotos(@Path("room_id") roomId: String): Call<HttpBaseModel<HouseImageData>>

    /**
     * 获取房源设施列表
     */
    @GET("/rooms/{room_id}/facility_list/")
    fun getFacilityList(@Path("room_id") roomId: String): Call<HttpBaseModel<FacilityLlistData>>

    /**
     * 获取默认价格列表
     */
    @GET("/rooms/{room_id}/price_rules/")
    fun getPriceRules(@Path("room_id") roomId: String): Call<HttpBaseModel<PriceList>>

    /**
     * Uses GET with the room id as a query value rather than a path segment, unlike the other
     * per-room calls in this interface. The payload type is Any, so callers get the HttpBaseModel
     * envelope with an untyped body.
     */
    @GET("/rooms/import_airbnb_calendar/")
    fun importAirbnbCalendar(@Query("room_id") roomId: String): Call<HttpBaseModel<Any>>

    /**
     * 订单状态
     */
    @GET("/orders/all/")
    fun getOrderStates(
        @Query("start_date") start_date: String,
        @Query("end_date") end_date: String,
        @Query("room_id") roomId: Long
    ): Call<HttpBaseModel<OrderStateInfo>>

    /**
     * 操作合作伙伴选择
     */
    @GET("/rooms/operator_list_public/")
    fun getOperatorList(@Query("count") count: String = "1000"): Call<HttpBaseModel<OperatorList>>

    /**
     * 修改房源的密码
     */
    @FormUrlEncoded
    @POST("/rooms/{room_id}/change_door_password/")
    fun changeDoorPassword(
        @Path("room_id") roomId: String,
        @Field("password") password: String
    ): Call<HttpBaseModel<ChangePwdResult>>

    /**
     * 生成订单的身份证收集链接
     * @param room_order_id 订单
     * @return 收集链接
     */
    @GET("/orders/{room_order_id}/generate_identity_collection_url/")
    fun getIdentityCollectionUrl(@Path("room_order_id") room_order_id: String): Observable<HttpBaseModel<CheckinLink>>
}
