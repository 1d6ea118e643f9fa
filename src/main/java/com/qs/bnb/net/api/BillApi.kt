/*
 * Declares three Retrofit endpoints for bills: confirming bills through a form POST that carries
 * them as one string, listing income bills for a month, and fetching a contract's payable bills
 * between two dates. The first two return Calls that the caller executes or enqueues. The third
 * returns an RxJava Observable.
 */
package com.qs.bnb.net.api

import com.qs.bnb.bean.BillDetailData
import com.qs.bnb.bean.BillItem
import com.qs.bnb.bean.IncomeBillData
import com.qs.bnb.net.HttpBaseModel
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface BillApi {

    @POST("/finance/bills/confirms/")
    @FormUrlEncoded
    fun confirmBills(@Field("bills_to_confirm") billsToConfirm: String): Call<HttpBaseModel<BillItem>>

    @GET("/contract/cost_item_list/")
    fun getIncomeBills(@Query("bill_month") billMonth: String): Call<HttpBaseModel<IncomeBillData>>

    @GET("/contract/payable_bills/{contract_id}/")
    fun getPayableBills(
        @Path("contract_id") contract_id: Long,
        @Query("from_date") from_date: String,
        @Query("to_date") to_date: String
    ): Observable<HttpBaseModel<BillDetailData>>
}
