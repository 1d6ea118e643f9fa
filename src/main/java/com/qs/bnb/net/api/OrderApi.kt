/*
 * Describes the order endpoints as a Retrofit interface keyed by a room order id in the path:
 * read, delete, cancel, fetch a QR code, and send or list messages. Each returns a Call wrapping
 * HttpBaseModel, so no request goes out until the caller executes or enqueues it.
 */
package com.qs.bnb.net.api

import com.qs.bnb.bean.MessageData
import com.qs.bnb.bean.OrderDetail
import com.qs.bnb.bean.QRBean
import com.qs.bnb.net.HttpBaseModel
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface OrderApi {

    @GET("/orders/{room_order_id}/")
    fun getOrderDetail(@Path("room_order_id") roomOrderId: String): Call<HttpBaseModel<OrderDetail>>

    @DELETE("/orders/{room_order_id}/")
    fun deleteOrder(@Path("room_order_id") roomOrderId: String): Call<HttpBaseModel<Any>>

    /**
     * Posts to the same path that getOrderDetail reads and deleteOrder deletes. Kotlin callers may
     * omit cancleOrder, and the form field is then sent as 1.
     */
    @POST("/orders/{room_order_id}/")
    @FormUrlEncoded
    fun cancelOrder(@Path("room_order_id") roomOrderId: String,
        @Field("cancle_order") cancleOrder: Int = 1
    ): Call<HttpBaseModel<Any>>

    @GET("/orders/{room_order_id}/secret_qrcode/")
    fun getSecretQrCode(@Path("room_order_id") roomOrderId: String): Call<HttpBaseModel<QRBean>>

    /**
     * 发送信息
     */
    @POST("/orders/{room_order_id}/send_message/")
    @FormUrlEncoded
    fun sendMessage(
        @Path("room_order_id") roomOrderId: String,
        @Field("mobile_num") mobileNum: String,
        @Field("content") content: String,
        @Field("key") key: String?,
        @Field("schedule") schedule: String
    ): Call<HttpBaseModel<Any>>

    /**
     * 获取发送的信息
     */
    @GET("/orders/{room_order_id}/send_message/")
    fun getMessages(@Path("room_order_id") roomOrderId: String): Call<HttpBaseModel<MessageData>>
}
