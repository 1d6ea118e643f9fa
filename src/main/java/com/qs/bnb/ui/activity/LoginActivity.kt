/*
 * Shows a full-screen email and password form, enables the login button only when both trimmed
 * fields are non-empty, and posts the credentials through a Retrofit UserApi call. On a successful
 * response with status 0 and a user, it stores a "Bearer"-prefixed token and permission data
 * through Preference-delegated properties, saves a UserInfoField row through UserInfoOperator,
 * then opens MainActivity and finishes. The email field is prefilled from the "email" intent
 * extra, or else from the first stored user row. The text watchers, the click listener and the
 * request callbacks all share canLogin: it is cleared when a request starts and set again when it
 * ends.
 */
package com.qs.bnb.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import com.qs.bnb.R
import com.qs.bnb.bean.LoginData
import com.qs.bnb.db.table.UserInfoField
import com.qs.bnb.db.table.UserInfoOperator
import com.qs.bnb.net.ApiService
import com.qs.bnb.net.HttpBaseModel
import com.qs.bnb.net.api.UserApi
import com.qs.bnb.net.bean.User
import com.qs.bnb.util.Preference
import com.qs.bnb.util.showToast
import kotlinx.android.synthetic.main.activity_login.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : BaseActivity() {

    /**
     * 用户名
     */
    private var email: String? = ""
    /**
     * 是否可登录
     */
    private var canLogin = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_login)
        // The intent extra takes precedence, and the stored row is read only when the extra is
        // null or empty.
        email = intent.getStringExtra("email")
        if (TextUtils.isEmpty(email)) {
            loadLastEmail()
        }
        // Must run after email is resolved, because bindTextWatchers puts email into the field
        // once the email watcher is attached.
        bindTextWatchers()
        bindClickListeners()
        // The button starts unclickable, and a watcher enables it once both fields have text.
        btn_login.isClickable = false
    }
    /**
     * 监听输入框内容变化，更新登录按钮和删除图标
     */
    private fun bindTextWatchers() {
        et_login_email.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                if (null != editable) {
                    val pwd = et_password_login.text.toString().trim()
                    // Both values are trimmed, so the email "a@b" with the password "   " gives
                    // false.
                    canLogin = !(TextUtils.isEmpty(editable.trim()) || TextUtils.isEmpty(pwd))
                    btn_login.isClickable = canLogin
                    if (canLogin) {
                        btn_login.setBackgroundResource(R.drawable.btn_login_selector)
                    } else {
                        btn_login.setBackgroundResource(R.drawable.btn_login_unclick)
                    }
                }
                // This check uses the untrimmed text, so a field holding only spaces still shows
                // the delete icon.
                if (TextUtils.isEmpty(editable)) {
                    iv_emial_delete.visibility = View.INVISIBLE
                } else {
                    iv_emial_delete.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // Set after the watcher is attached, so the watcher runs once and updates the delete icon
        // for the prefilled email.
        if (!TextUtils.isEmpty(email)) {
            et_login_email.setText(email)
        }
        // Mirrors the email watcher, with the roles of the two fields swapped.
        et_password_login.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(editable: Editable?) {
                if (null != editable) {
                    val email = et_login_email.text.toString().trim()
                    canLogin = !(TextUtils.isEmpty(email) || TextUtils.isEmpty(editable.trim()))
                    btn_login.isClickable = canLogin
                    if (canLogin) {
                        btn_login.setBackgroundResource(R.drawable.btn_login_selector)
                    } else {
                        btn_login.setBackgroundResource(R.drawable.btn_login_unclick)
                    }
                }
                if (TextUtils.isEmpty(editable)){
                    iv_password_delete.visibility = View.INVISIBLE
                }else{
                    iv_password_delete.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

    }

    /**
     * Each property is delegated to Preference with a key and a default, and the save methods
     * below write through these delegates.
     */
    private var token by Preference("authkey", "")
    private var permissionReport by Preference("permission_report_key", false)
    private var permissionUser by Preference("permission_user", "")
    /**
     * 绑定点击事件
     */
    private fun bindClickListeners() {
        iv_emial_delete.setOnClickListener {
            et_login_email.setText(null)
        }
        iv_password_delete.setOnClickListener {
            et_password_login.setText(null)
        }
        btn_login.setOnClickListener {
            // Also checked here because doLogin clears canLogin, so taps while a request is
            // pending start no second request.
            if (canLogin) {
                doLogin()
            }
        }
    }

    /**
     * 尝试登陆
     */
    private fun doLogin() {
        val username = et_login_email.text.toString().trim()
        val password = et_password_login.text.toString().trim()

        val service: UserApi = ApiService.create(UserApi::class.java)
        val call: Call<HttpBaseModel<LoginData>> = service.login(username, password)
        canLogin = false

        call.enqueue(object : Callback<HttpBaseModel<LoginData>> {
            override fun onResponse(call: Call<HttpBaseModel<LoginData>>?, response: Response<HttpBaseModel<LoginData>>) {
                canLogin = true
                // A non-2xx reply or a nonzero status shows the error toast; a status of 0 with no
                // user does nothing beyond re-enabling login.
                if (response.isSuccessful && (response.body()?.status == 0)) {
                    val user = response.body()?.data?.user
                    if (user != null) {
                        val token = response.body()?.data?.token
                        // For example, the token "abc" is stored as "Bearer abc".
                        saveToken("Bearer ${token!!}")
                        saveUser(user)
                        // Clears the full-screen flag set in onCreate before MainActivity is
                        // opened.
                        this@LoginActivity.window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                        startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                        finish()
                    }
                } else {
                    this@LoginActivity.showToast(getString(R.string.account_pwd_error))
                }
            }

            override fun onFailure(call: Call<HttpBaseModel<LoginData>>?, t: Throwable?) {
                // A network failure only re-enables login and shows no message.
                canLogin = true
            }
        })
    }

    internal fun saveUser(user: User) {
        val info = UserInfoField()
        info.id = user.id
        info.name = user.username
        info.realName = user.realName ?: ""
        info.email = user.email
        info.place = "1"
        info.placeName = "北京"
        // Each code is followed by a comma, so [11, 12] becomes "11,12," and an empty list becomes
        // "".
        var code = StringBuffer()
        for (type in user.permissionList) {
            code.append(type)
            code.append(",")
        }
        savePermissionUser(code.toString())
        // 11: 房东权限
        if (user.permissionList.contains(11)) {
            info.landlord = 1
        } else {
            info.landlord = 0
        }
        // 12: 报表权限. Written on every login, so a user without code 12 does not keep an earlier
        // user's report rights.
        savePermissionReport(user.permissionList.contains(12))
        // Persisted after the permission preferences, so loadLastEmail can later read this row's
        // email or name.
        UserInfoOperator.instance.save(info)
    }

    private fun loadLastEmail() {
        val info = UserInfoOperator.instance.queryFirst()
        email = info?.email
        if (TextUtils.isEmpty(email)) {
            // Falls back to the stored username when the row has no email or there is no row.
            email = info?.name
        }
    }

    /**
     * Internal rather than private so TestLoginObserver can call it together with saveUser.
     */
    internal fun saveToken(token: String) {
        this.token = token
    }

    private fun savePermissionReport(permission: Boolean) {
        this.permissionReport = permission
    }

    private fun savePermissionUser(permission: String) {
        this.permissionUser = permission
    }
}
