/*
 * Builds Retrofit service proxies from one shared builder that uses the bnb.api system property as
 * the base URL, the client built by OkHttpManager, Gson conversion and RxJava2 call adapters.
 */
package com.qs.bnb.net

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiService {

    companion object {
        private val retrofitBuilder: Retrofit.Builder = Retrofit.Builder()
                .baseUrl(System.getProperty("bnb.api", "https://api.lodging.example"))
                .client(OkHttpManager.getInstance().build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())

        fun <T> create(clazz: Class<T>): T {
            return retrofitBuilder.build().create(clazz)
        }
    }

}
