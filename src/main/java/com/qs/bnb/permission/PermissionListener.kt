/*
 * Callback receiving a request code and a PermissionManager result code.
 */
package com.qs.bnb.permission

interface PermissionListener {

    fun onPermissionResult(requestCode: Int, resultCode: Int)
}
