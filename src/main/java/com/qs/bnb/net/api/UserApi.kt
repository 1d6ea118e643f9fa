/*
 * Declares login and logout calls. Login POSTs username and password as form fields; logout is a
 * GET with no arguments. Both return Calls for the caller to execute.
 */
package com.qs.bnb.net.api

import com.qs.bnb.bean.LoginData
import com.qs.bnb.net.HttpBaseModel
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface UserApi {
    @FormUrlEncoded
    @POST("/accounts/login/")
    fun login(@Field("username") username: String,
        @Field("password") password: String
    ): Call<HttpBaseModel<LoginData>>

    @GET("/accounts/logout/")
    fun logout(): Call<HttpBaseModel<Any>>
}
