/*
 * Shows a dropdown popup under a given view with the account name and a logout row. Tapping the
 * row calls accountLogout, which sends the logout request through ApiService asynchronously. Only
 * after a successful HTTP response whose body status is 0 does it delete the stored authkey
 * preference and hand the account name to handleLogout.
 */
package com.qs.bnb.ui.custom

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.qs.bnb.R
import com.qs.bnb.net.ApiService
import com.qs.bnb.net.HttpBaseModel
import com.qs.bnb.net.api.UserApi
import com.qs.bnb.util.Preference
import com.qs.bnb.util.handleLogout
import com.qs.bnb.util.dpToPx
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserInfoPop {
    companion object {
        fun showPop(context: Context, parent: View, account_name: String?) {
            val view = LayoutInflater.from(context).inflate(R.layout.pop_user_info, null)
            val tv_account_name = view.findViewById<TextView>(R.id.tv_account_name)
            tv_account_name.text = account_name
            val layout_logout = view.findViewById<LinearLayout>(R.id.layout_logout)
            layout_logout.setOnClickListener {
                accountLogout(account_name)
            }
            // The final argument true makes the window focusable from construction, so it receives
            // key and back events while shown.
            val popupWindow = PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true)
            // 设置可以获得焦点
            popupWindow.setFocusable(true)
            // 设置点击外部可使其消失
            popupWindow.setOutsideTouchable(true)
            // Older Android versions only dismiss a PopupWindow on an outside touch when a
            // background is set, so an empty BitmapDrawable is supplied.
            popupWindow.setBackgroundDrawable(BitmapDrawable())
            // Offsets are in pixels. With a 400px-wide anchor and 132dp equal to 264px, x is 200 -
            // 264 = -64, which moves the window left, and the negative y raises it by 5dp.
            popupWindow.showAsDropDown(parent, parent.width / 2 - dpToPx(132f), -dpToPx(5f))
        }

        private fun accountLogout(account_name: String?) {
            ApiService.create(UserApi::class.java).logout()
                    .enqueue(object : Callback<HttpBaseModel<Any>>{
                        override fun onResponse(call: Call<HttpBaseModel<Any>>?, response: Response<HttpBaseModel<Any>>?) {
                            if (response != null && response.isSuccessful) {
                                val body = response.body()
                                if (body != null && body.status == 0) {
                                    Preference<Any>().delete("authkey")
                                    // account_name must be non-null at this point, because the !!
                                    // throws otherwise.
                                    handleLogout(account_name!!)
                                }
                            }

                        }

                        override fun onFailure(call: Call<HttpBaseModel<Any>>?, t: Throwable?) {

                        }
                    })
        }
    }
}
