/*
 * Holds one permission request's settings (target, request code, permissions, dialog flag,
 * listener) through chained setters, and hands itself to PermissionHelper when request is called.
 */
package com.qs.bnb.permission

class PermissionBuilder(val target: Any) {
    /**
     * Returned unchanged to the listener and used for the system request; defaults to 0.
     */
    var requestCode = 0
    var pmermissions: Array<out String>? = null
    var showDialog = false
    var permissionListener: PermissionListener? = null

    fun withPermissions(list: Array<out String>) :PermissionBuilder{
        this.pmermissions = list
        return this
    }

    fun withShowDialog(showDialog: Boolean):PermissionBuilder {
        this.showDialog = showDialog
        return this
    }

    fun withListener(listener: PermissionListener) :PermissionBuilder{
        permissionListener = listener
        return this
    }

    fun request() {
        PermissionHelper.requestPermissions(this)
    }
}
