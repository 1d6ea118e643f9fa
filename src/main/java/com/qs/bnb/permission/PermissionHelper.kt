/*
 * Runs the permission request that a PermissionBuilder describes. It filters out permissions
 * already granted, asks the system for the rest through the builder's Activity or support
 * Fragment, and reports straight to the listener when nothing needs asking. It also opens the app
 * details and unknown-sources settings screens for PermissionManager, passing the shared settings
 * request code. Results of a system request do not pass through here; they return to the target's
 * onRequestPermissionsResult.
 */
package com.qs.bnb.permission

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import com.qs.bnb.util.DisplayUtils
import com.qs.bnb.util.appPackageName

class PermissionHelper private constructor() {

    companion object {
        /**
         * Prefix joined with appPackageName to form the package URI that both settings intents
         * carry.
         */
        private val packageUrlSchemeLazy = lazy {
            "package:"
        }
        /**
         * Request code for both settings screens, so their results reach the target's
         * onActivityResult rather than the listener.
         */
        private val settingsRequestCode = 9527

        internal fun getPackageUrlSchemeLazy(): Lazy<String> {
            return packageUrlSchemeLazy
        }

        fun getSettingsRequestCode(): Int {
            return settingsRequestCode
        }

        fun getPackageUrlScheme():String{
            return getPackageUrlSchemeLazy().value
        }

        fun dispatchResult(builder: PermissionBuilder, requestCode: Int, resultCode: Int) {
            // With no listener set, the result is dropped silently.
            builder.permissionListener?.onPermissionResult(requestCode, resultCode)
        }

        /**
         * Adds permission to deniedPermissions when it is not granted, and returns true only if it
         * is denied and no rationale should be shown; targets other than an Activity or support
         * Fragment add nothing and return false.
         */
        private fun collectDeniedPermission(
            target: Any,
            deniedPermissions: ArrayList<String>,
            permission: String
        ): Boolean {
            if (target is Activity) {
                val checkSelfPermission: Int =
                    ContextCompat.checkSelfPermission(target, permission)
                if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission)
                    return !ActivityCompat.shouldShowRequestPermissionRationale(target, permission)
                }
                return false
            } else if (target is Fragment) {
                val checkSelfPermission = ContextCompat.checkSelfPermission(
                    target.activity,
                    permission
                )
                if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission)
                    return !target.shouldShowRequestPermissionRationale(permission)
                }
                return false
            }
            return false
        }

        fun requestPermissions(permissionBuilder: PermissionBuilder) {
            val target = permissionBuilder.target
            val permissions = permissionBuilder.pmermissions
            // No permissions means no request and no callback.
            if (permissions == null || permissions.isEmpty()) {
                return
            }

            // Below API 23 permissions are granted at install, so the granted code is reported at
            // once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                dispatchResult(permissionBuilder, permissionBuilder.requestCode, PermissionManager.getGrantedCode())
                return
            }

            //拒绝的集合
            val deniedPermissions = ArrayList<String>()
            //拒绝了不再询问的集合
            val neverAskPermissions = ArrayList<String>()

            for (permission in (permissions)) {
                if (collectDeniedPermission(target, deniedPermissions, permission)) {
                    neverAskPermissions.add(permission)
                }
            }

            // With showDialog on and any denied permission lacking a rationale, it returns without
            // requesting or calling the listener.
            if (neverAskPermissions.size > 0) {
                if (permissionBuilder.showDialog) {
                    return
                }
            }

            // Drops the install-packages permission once the package manager reports that installs
            // are already allowed, so it is neither requested nor counted as denied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && deniedPermissions.contains("android.permission.REQUEST_INSTALL_PACKAGES")
                && DisplayUtils.getPackageManager().canRequestPackageInstalls()
            ) {
                deniedPermissions.remove("android.permission.REQUEST_INSTALL_PACKAGES")
            }

            // An empty list after filtering reports the granted code; a target that is neither an
            // Activity nor a Fragment gets neither a request nor a callback.
            if (deniedPermissions.size > 0) {
                if (target is Activity) {
                    ActivityCompat.requestPermissions(target, deniedPermissions.toTypedArray(), permissionBuilder.requestCode)
                } else if (target is Fragment) {
                    target.requestPermissions(deniedPermissions.toTypedArray(), permissionBuilder.requestCode)
                }
            } else {
                dispatchResult(permissionBuilder, permissionBuilder.requestCode, PermissionManager.getGrantedCode())
            }
        }

        /**
         * Both branches build the same app details intent; only the object calling
         * startActivityForResult differs.
         */
        fun startAppSettings(target: Any) {
            if (target is Activity) {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.parse(getPackageUrlScheme() + appPackageName)
                intent.data = uri
                target.startActivityForResult(intent, getSettingsRequestCode())
            } else if (target is Fragment) {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.parse(getPackageUrlScheme() + appPackageName)
                intent.data = uri
                target.startActivityForResult(intent, getSettingsRequestCode())
            }
        }

        /**
         * Opens the screen for allowing installs from this app, an action that exists from API 26
         * on.
         */
        fun startInstallAppSettings(target:Any){
            if (target is Activity) {
                val intent = Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse(
                        getPackageUrlScheme() + appPackageName))
                target.startActivityForResult(intent, getSettingsRequestCode())
            } else if (target is Fragment) {
                val intent = Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse(
                        getPackageUrlScheme() + appPackageName))
                target.startActivityForResult(intent, getSettingsRequestCode())
            }
        }
    }
}
