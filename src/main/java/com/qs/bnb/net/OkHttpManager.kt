/*
 * Lazily builds one OkHttpClient with a 15 s connect timeout and 20 s read and write timeouts, and
 * returns that same instance to every caller.
 */
package com.qs.bnb.net

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * The app's one OkHttp client; every request goes through HttpInterceptor.
 */
class OkHttpManager private constructor() {
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(HttpInterceptor())
                .build()
    }

    fun build(): OkHttpClient {
        return client
    }

    /**
     * The holder object is initialised on the first getInstance call. JVM class initialisation
     * makes this creation lazy and thread-safe without explicit locks.
     */
    private object ClassHolder {
        val instance = OkHttpManager()
    }

    companion object {
        fun getInstance(): OkHttpManager {
            return ClassHolder.instance
        }
    }
}
