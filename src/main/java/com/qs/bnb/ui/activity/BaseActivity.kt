/*
 * Base for the app's activities. onCreate sets the status bar color from getStatusBarColor, which
 * is white unless a subclass overrides it. setLightStatusBar switches the bar to dark icons.
 */
package com.qs.bnb.ui.activity

import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View

import com.qs.bnb.R
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

open class BaseActivity : RxAppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyStatusBarColor()
    }

    /**
     * 更改状态栏颜色
     */
    private fun applyStatusBarColor() {
        if (Build.VERSION.SDK_INT >= 21)
            // The status bar color can only be set from API 21, so older devices keep their
            // default color.
            window.statusBarColor = getStatusBarColor()
    }

    /**
     * 该方法可由子类重写，更改后面我们的系统StatusBar颜色
     */
    open fun getStatusBarColor(): Int {
        return ContextCompat.getColor(this, R.color.color_white)
    }

    /**
     * 设置状态栏为亮色模式（字体颜色为黑色）<p>
     * Android api < M不做任何工作
     */
    protected fun setLightStatusBar() {
        if (Build.VERSION.SDK_INT >= 23) {
            val decorView = window.decorView
            val systemUiVis = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            // Assigning replaces any other visibility flags, leaving only this one.
            decorView.systemUiVisibility = systemUiVis
        }
    }
}
