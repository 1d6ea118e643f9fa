/*
 * Application subclass that exposes itself through a companion singleton, starts the Fresco image
 * pipeline on create, and turns a lazily built ExtraInfo into JSON.
 */
package com.qs.bnb.application

import android.app.Application
import android.content.Context

import com.google.gson.Gson
import com.qs.bnb.bean.ExtraInfo
import com.qs.bnb.net.FrescoManager

import kotlin.properties.Delegates

open class BnbApplication : Application() {
    companion object {
        var instance by Delegates.notNull<BnbApplication>()
    }

    val extraInfo: ExtraInfo by lazy { ExtraInfo(1) }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Set here rather than in onCreate so that code running before onCreate can already read
        // instance; reading it before this point throws IllegalStateException.
        instance = this
    }

    override fun onCreate() {
        super.onCreate()
        //初始化Fresco
        FrescoManager.initFrescoWithOkHttpPieline(instance)
    }

    fun getExtraInfoJson(): String {
        return Gson().toJson(extraInfo)
    }
}
