/*
 * Turns the system's permission results for the request started through createBuilder into a
 * listener callback or a follow-up dialog. One shared instance holds the target, the last builder
 * and both tip texts. withTarget must run before createBuilder, and createBuilder before results
 * arrive, because processResults reads target and builder with non-null assertions. Denials with
 * no rationale lead to a dialog offering system settings, denials that all have a rationale lead
 * to a dialog that asks again through PermissionHelper, and no denial reports the granted code.
 */
package com.qs.bnb.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import com.qs.bnb.application.BnbApplication

class PermissionManager private constructor(){
    companion object {
        /**
         * Result codes handed to PermissionListener: 0 granted, -1 denied, -2 sent after the user
         * chose to open settings.
         */
        private const val GRANTED_CODE = 0
        private const val DENIED_CODE = -1
        private const val NEVER_ASK_CODE = -2


        fun getGrantedCode() = GRANTED_CODE


        fun getDeniedCode() = DENIED_CODE


        fun getNeverAskCode() = NEVER_ASK_CODE

        val instance: PermissionManager
            get() = Holder.instance

        /**
         * grantResults must line up with permissions index by index and be at least as long. It
         * takes a list of boxed Int, not IntArray.
         */
        fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: List<Int>
        ) = instance.processResults(requestCode, permissions, grantResults)

    }

    /**
     * Created on first access of instance, giving one manager shared across the process.
     */
    private object Holder{
        val instance = PermissionManager()
    }

    private var target: Any? = null
    /**
     * Replaced by each createBuilder call; every dispatch goes to the newest builder whatever the
     * requestCode.
     */
    private var builder: PermissionBuilder? = null

    /**
     * Message for the ask-again dialog; settingsTips is for the settings dialog and may be
     * overwritten by processResults.
     */
    private var tips: String = ""
    private var settingsTips: String = ""
    /**
     * Accepts only an Activity, so a builder created here always targets an Activity.
     */
    fun withTarget(target: Activity) : PermissionManager{
        this.target = target
        return this
    }

    fun withTips(tips: String) : PermissionManager{
        this.tips = tips
        return this
    }


    fun withSettingsTips(tips: String) : PermissionManager{
        this.settingsTips = tips
        return this
    }


    /**
     * Throws if withTarget was never called; the builder is also stored so processResults can
     * reach its listener.
     */
    fun createBuilder(): PermissionBuilder {
        val permissionBuilder = PermissionBuilder(target!!)
        builder = permissionBuilder
        return permissionBuilder
    }

    /**
     * 是否应该动态权限会话
     * @param target Activity or Fragment
     * @param permission 权限
     * @return true 允许  false 不允许
     */
    private fun shouldShowRationale(target: Any, permission: String): Boolean {
        return if (target is Activity) {
            ActivityCompat.shouldShowRequestPermissionRationale(target, permission)
        } else if (target is Fragment) {
            target.shouldShowRequestPermissionRationale(permission)
        } else false
    }

    /**
     * 结果处理
     * @param requestCode 请求码
     * @param permissions 权限列表
     * @param grantResults 结果列表
     */
    private fun processResults(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: List<Int>
    ) {
        //拒绝的权限
        val deniedPermissions = ArrayList<String>()
        //拒绝但可再次询问的权限
        val askAgainPermissions = ArrayList<String>()

        // Maps each denied permission to its rationale flag; repeated names keep one entry, and
        // only whether any flag is false matters below.
        val map = HashMap<String, Boolean>()

        for (i in permissions.indices) {
            // Indexes grantResults by position; for example, permissions [CAMERA, RECORD_AUDIO]
            // with results [0, -1] record only RECORD_AUDIO as denied.
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                val permission = permissions[i]
                //权限允许提示
                val shouldShowRationale = shouldShowRationale(target!!, permission)
                //记录
                map[permission] = shouldShowRationale
                //添加到拒绝的集合
                deniedPermissions.add(permission)
                //添加到可再次询问的集合
                if (shouldShowRationale) {
                    askAgainPermissions.add(permission)
                }
            }
        }

        if (deniedPermissions.size != 0) {
            //这里我们只考虑了请求安装应用的权限
            //对于未知来源应用权限的提示一设置的方式进行提示
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && deniedPermissions.size == 1 && deniedPermissions[0] == "android.permission.REQUEST_INSTALL_PACKAGES") {
                // Assigned to the field, so the text stays for later calls on this shared
                // instance.
                settingsTips =
                    "为了正常升级示例APP,请允许示例安装未知来源应用权限,本权限只限用于版本升级"
            }
            //拒绝且不在询问
            for ((_, value) in map) {
                // The first entry with no rationale shows the settings dialog and returns, so one
                // such denial outweighs any that could be asked again.
                if (!value) {
                    val context = resolveContext(target!!)
                    val tips = PermissionTips(context).withTitle("系统设置权限").withMessage(
                        settingsTips
                    ).withDoubleListener(object : PermissionTips.DoubleListener {
                        override fun onCancel() {
                            PermissionHelper.dispatchResult(builder!!, requestCode, getDeniedCode())
                        }

                        override fun onConfirm() {
                            // Several denials go to the app details screen; a single
                            // install-packages denial goes to the unknown-sources screen instead.
                            if (deniedPermissions.size > 1) {
                                PermissionHelper.startAppSettings(target!!)
                            } else if (deniedPermissions[0] == "android.permission.REQUEST_INSTALL_PACKAGES") {
                                PermissionHelper.startInstallAppSettings(target!!)
                            } else {
                                PermissionHelper.startAppSettings(target!!)
                            }
                            // Reported right after the settings screen is launched, before the
                            // user changes anything there.
                            PermissionHelper.dispatchResult(builder!!, requestCode, getNeverAskCode())
                        }
                    })
                    tips.show()
                    return
                }
            }

            //拒绝但可询问
            val context = resolveContext(target!!)

            // Reached only when every denial has a rationale.
            val tips = PermissionTips(context).withTitle("权限").withMessage(this.tips)
                .withDoubleListener(object : PermissionTips.DoubleListener{
                    override fun onCancel() {
                        PermissionHelper.dispatchResult(builder!!, requestCode, getDeniedCode())
                    }

                    // Every denial here has a rationale, so askAgainPermissions holds all of
                    // them. They are asked again with showDialog off under the same requestCode.
                    override fun onConfirm() {
                        builder!!.requestCode = requestCode
                        builder!!.withPermissions(askAgainPermissions.toTypedArray())
                            .withShowDialog(
                            false
                        )
                        PermissionHelper.requestPermissions(builder!!)
                    }
                })

            tips.show()
            return
        }

        // Reached when no permission was denied, including when the arrays are empty.
        PermissionHelper.dispatchResult(builder!!, requestCode, GRANTED_CODE);
    }

    /**
     * 根据target获取上下文
     */
    private fun resolveContext(target: Any): Context {
        // Falls back to the application object when target is neither an Activity nor a support
        // Fragment.
        return when (target) {
            is Activity -> target
            is Fragment -> target.activity
            else -> BnbApplication.instance
        }
    }
}
