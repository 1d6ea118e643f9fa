/*
 * Rewrites each request passing through it with the stored authkey as Authorization, a generated
 * User-Agent and an extra_info query parameter, then reads the result code from the response body.
 * On code 10005 it calls the token refresh endpoint and, if that returns a non-empty token,
 * replays the original request once with it. A failed refresh or an empty token calls luanchLogin,
 * as do codes 10010 and 10011. The final response's Set-Cookie headers are copied into the WebView
 * CookieManager before the response is returned.
 */
package com.qs.bnb.net

import android.os.Build
import android.text.TextUtils
import android.webkit.CookieManager
import android.webkit.CookieSyncManager

import com.qs.bnb.application.BnbApplication
import com.qs.bnb.util.EncodeUtils
import com.qs.bnb.util.Preference
import com.qs.bnb.util.getVersionCode
import com.qs.bnb.util.luanchLogin
import com.qs.bnb.util.parseToken
import com.qs.bnb.util.resultCode

import java.io.IOException
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.Locale

import okhttp3.Cookie
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * 网络相关的拦截器
 */
class HttpInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        //持久化的authkey
        var auth by Preference("authkey", "")
        //根据服务器需求向请求数据中添加extra_info,使用原始method，url和body
        val extraInfo = BnbApplication.instance.getExtraInfoJson()
        // Braces in the extra_info JSON are replaced by their percent-encoded forms, so { becomes
        // %7B and } becomes %7D, before the value replaces any existing extra_info parameter.
        var extra_info_url = request.url()
                .newBuilder()
                .setQueryParameter("extra_info", extraInfo.replace("{",
                        URLEncoder.encode("{", "UTF-8"))
                        .replace("}", URLEncoder.encode("}", "UTF-8")))
                .build()

        val authorizedRequest = request.newBuilder()
                .header("Authorization", auth)
                .header("User-Agent", buildUserAgent())
                .url(extra_info_url)
                .method(request.method(), request.body())
                .build()
        //重新处理请求和返回数据
        var response = chain.proceed(authorizedRequest)
        // The code comes from a cloned buffer of the body, so the caller can still read the
        // response; codes not listed here fall through unchanged.
        when (parseResultCode(response)) {
            10005 -> {//10005是服务器的Authkey过期,延续状态
                //从authkey剔除'Bearer '
                val token = auth.replace("Bearer ", "")
                val token_apply_url = System.getProperty("bnb.api", "https://api.lodging.example") + "/accounts/api_token_refresh/?token=$token"
                val tokenApplyRequest = request.newBuilder().
                        header("User-Agent", buildUserAgent())
                        .header("Authorization", auth)
                        .url(token_apply_url)
                        .method("GET", null)
                        .build()
                val token_apply_response = chain.proceed(tokenApplyRequest)
                if (token_apply_response.isSuccessful) {
                    // Assigning auth goes through the Preference delegate for the authkey key; a
                    // null body passes null to parseToken.
                    auth = parseToken(token_apply_response.body()?.string())
                    //authkey过期之后,同步刷新
                    if(!TextUtils.isEmpty(auth)){
                        val retryRequest = request.newBuilder().
                                header("User-Agent", buildUserAgent())
                                .header("Authorization", auth)
                                .url(extra_info_url)
                                .method(request.method(), request.body())
                                .build()
                        // The retry reuses the original body. A one-shot request body cannot be
                        // sent twice. The first 10005 response is closed before it is replaced.
                        response.close()
                        // The retried response is returned as it is; its result code is not
                        // checked again, so a second 10005 triggers no second refresh.
                        response = chain.proceed(retryRequest)
                    }else{
                        //Token刷新失败
                        luanchLogin()
                    }
                } else {
                    //Token刷新失败
                    luanchLogin()
                }
            }

            10010, 10011 -> {//10010/10011 跳到登录页面，(失败)
                luanchLogin()
            }
        }
        // Cookies are matched against the authorizedRequest URL, which the retry shares.
        updateCookies(authorizedRequest, response)
        return response
    }

    /**
     * 更新cookies
     */
    private fun updateCookies(request: Request, response: Response) {
        val headers = response.headers()
        // When no valid Set-Cookie header is present, CookieManager is left untouched.
        val cookies = Cookie.parseAll(request.url(), headers)
        if (!cookies.isEmpty()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                @Suppress("DEPRECATION")
                CookieSyncManager.createInstance(BnbApplication.instance)
            }
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            for (cookie: Cookie in cookies) {
                cookieManager.setCookie(cookie.domain(), cookie.toString())
            }
        }
    }

    @Throws(IOException::class)
    private fun parseResultCode(response: Response): Int {
        var charset = Charset.forName("UTF-8")
        val responseBody = response.body()
        val source = responseBody?.source()
        // Requesting Long.MAX_VALUE bytes buffers the whole body; reading a clone of that buffer
        // leaves the original bytes in place for the caller.
        source?.request(java.lang.Long.MAX_VALUE)
        val buffer = source?.buffer()
        val contentType = responseBody?.contentType()
        // The charset from Content-Type is used when present, and UTF-8 otherwise.
        if (contentType != null) {
            charset = contentType.charset(charset)
        }
        val respnseText = buffer?.clone()?.readString(charset)
        return resultCode(respnseText)
    }


    /**
     * For version code 12, language en, release 9, device x1, model M and brand B, this gives
     * qsbnb/android/12/en/ (android os9)x1 (M,B).
     */
    private fun buildUserAgent(): String {
        //Build.MODEL 机型型号
        var modeld: String = if (!TextUtils.isEmpty(Build.MODEL)) {
            if (EncodeUtils.isSpecialChar(Build.MODEL)) {
                EncodeUtils.encodeSpecialChar(Build.MODEL)
            } else {
                Build.MODEL
            }
        } else {
            Build.MODEL
        }
        //Build.BRAND 品牌
        var barnd: String = if (!TextUtils.isEmpty(Build.BRAND)) {
            if (EncodeUtils.isSpecialChar(Build.BRAND)) {
                EncodeUtils.encodeSpecialChar(Build.BRAND)
            } else {
                Build.BRAND
            }
        } else {
            Build.BRAND
        }
        //Build.DEVICE 设备名
        var device: String = if (!TextUtils.isEmpty(Build.DEVICE)) {
            if (EncodeUtils.isSpecialChar(Build.DEVICE)) {
                EncodeUtils.encodeSpecialChar(Build.DEVICE)
            } else {
                Build.DEVICE
            }
        } else {
            Build.DEVICE
        }
        val versionCode = getVersionCode()
        val local = Locale.getDefault()
        return "qsbnb/android/$versionCode/${local.language}/ (android os${Build.VERSION.RELEASE})$device ($modeld,$barnd)"
    }

}
