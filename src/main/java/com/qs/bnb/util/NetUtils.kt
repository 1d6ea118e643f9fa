package com.qs.bnb.util

import android.content.Context
import android.net.ConnectivityManager
import com.qs.bnb.application.BnbApplication
import org.json.JSONException
import org.json.JSONObject

/**
 * The `status` of a JSON response body, or -1 when the body is missing or not a JSON object
 * with a status.
 */
fun resultCode(body: String?): Int {
    if (body.isNullOrEmpty()) {
        return -1
    }
    return try {
        JSONObject(body).optInt("status", -1)
    } catch (e: JSONException) {
        -1
    }
}

/**
 * The Authorization value "Bearer <token>" from a token refresh response
 * `{"status":0,"message":"","data":{"token":"..."}}`, or "" when the body carries no token.
 */
fun parseToken(body: String?): String {
    // A status of 0 means the body already parsed as a JSON object, so the JSONObject(body) below
    // cannot throw.
    if (body == null || resultCode(body) != 0) {
        return ""
    }
    // A token that is not a JSON string, such as a number, counts as missing.
    val token = JSONObject(body).optJSONObject("data")?.opt("token") as? String
    return if (token.isNullOrEmpty()) "" else "Bearer $token"
}

fun isNetworkAvailable(): Boolean = isNetworkAvailable(BnbApplication.instance)

fun isNetworkAvailable(context: Context): Boolean {
    // Without a ConnectivityManager, the device counts as offline.
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
    @Suppress("DEPRECATION")
    return manager.activeNetworkInfo?.isConnected == true
}
