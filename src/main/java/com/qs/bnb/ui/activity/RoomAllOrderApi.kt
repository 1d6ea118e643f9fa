package com.qs.bnb.ui.activity

import com.qs.bnb.net.ApiService
import com.qs.bnb.net.api.RoomApi

/**
 * Holds a lambda, so each invocation asks ApiService for a service.
 */
private val roomAllOrderApi = {
    ApiService.create(RoomApi::class.java)
}
