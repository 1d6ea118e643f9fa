/*
 * Lists report and finance queries as a Retrofit interface. Four methods call the same overview
 * path and differ only in the query parameters they send: a plain filter with paging, the same
 * with a room name search, a single room by id, and a reactive variant returning an Observable.
 * The rest fetch landlord statistics, income and cost lists, finance type lists and monthly rent
 * bills.
 */
package com.qs.bnb.net.api

import com.qs.bnb.bean.BalanceData
import com.qs.bnb.bean.BalanceDetailList
import com.qs.bnb.bean.LandlordStatistic
import com.qs.bnb.bean.RentListData
import com.qs.bnb.bean.ReportData
import com.qs.bnb.bean.SiftingData
import com.qs.bnb.net.HttpBaseModel
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Parameters with defaults are still sent. A Kotlin caller that omits filter_by_contract_type or
 * order_by_type sends them with empty values and sends cursor as 0, because Retrofit drops a query
 * only when its value is null.
 */
interface ReportApi {

    /**
     * 总览（房源）
     */
    @GET("/finance/cost/overview/")
    fun getAllReport(
        @Query("filter_date_type") filter_date_type: String,
        @Query("filter_date_value") filter_date_value: String,
        @Query("cursor") cursor: Int = 0,
        @Query("filter_by_contract_type") filter_by_contract_type: String = "",
        @Query("order_by_type") order_by_type: String = ""
    ): Call<HttpBaseModel<ReportData>>

    /**
     *搜索的总览（房源）
     */
    @GET("/finance/cost/overview/")
    fun getAllReportByWord(
        @Query("search_room_name") search_room_name: String,
        @Query("filter_date_type") filter_date_type: String,
        @Query("filter_date_value") filter_date_value: String,
        @Query("cursor") cursor: Int = 0,
        @Query("filter_by_contract_type") filter_by_contract_type: String = "",
        @Query("order_by_type") order_by_type: String = ""
    ): Call<HttpBaseModel<ReportData>>

    /**
     * 房源详情总览
     */
    @GET("/finance/cost/overview/")
    fun getCostOverview(
        @Query("room_id") room_id: Long,
        @Query("filter_date_type") filter_date_type: String,
        @Query("filter_date_value") filter_date_value: String
    ): Call<HttpBaseModel<ReportData>>

    /**
     * Unlike the other overview calls, this one is cold through RxJava: the request is sent when
     * the Observable is subscribed. That requires an RxJava call adapter on the Retrofit instance.
     */
    @GET("/finance/cost/overview/")
    fun getAllStatisReport(
        @Query("filter_date_type") filter_date_type: String,
        @Query("filter_date_value") filter_date_value: String,
        @Query("cursor") cursor: Int = 0
    ):  Observable<HttpBaseModel<ReportData>>

    @GET("/contract/stats/overviews/")
    fun getLandlordStatistic(): Observable<HttpBaseModel<LandlordStatistic>>

    /**
     * 账单
     */
    @GET("/finance/income_cost/list/")
    fun getIncomeCostList(
        @Query("room_id") room_id: Long,
        @Query("type") type: String,
        @Query("filter_date_type") filter_date_type: String,
        @Query("filter_date_value") filter_date_value: String
    ): Call<HttpBaseModel<BalanceData>>

    /**
     * 获取入账或出账的单个类别列表数据
     */
    @GET("/finance/income_cost/list/single_type/")
    fun getIncomeCostSingleType(
        @Query("cursor") cursor: String,
        @Query("room_id") room_id: String,
        @Query("type") type: String,
        @Query("filter_date_type") filter_date_type: String,
        @Query("filter_date_value") filter_date_value: String
    ): Call<HttpBaseModel<BalanceDetailList>>

    /**
     * 入账或出账其他的类别列表
     */
    @GET("/common/finance_type_list/")
    fun getFinanceTypes(): Call<HttpBaseModel<SiftingData>>

    /**
     * 租金管理
     */
    @GET("/contract/rent_room_bills/")
    fun getRentRoomBills(@Query("pay_month") pay_month: String): Call<HttpBaseModel<RentListData>>
}
