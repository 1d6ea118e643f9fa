/*
 * Plays a splash animation, then routes the user onward. A ValueAnimator drives the Lottie view's
 * progress from 0 to 1 over 1500 ms, and once progress reaches 0.8 the logo and slogan are shown
 * and faded in. When the animation ends, a task delayed by another 1500 ms opens LoginActivity if
 * the stored "authkey" token is empty, or MainActivity otherwise, and then finishes this activity.
 */
package com.qs.bnb.ui.activity

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.qs.bnb.R
import com.qs.bnb.util.Preference

class SplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )//隐藏状态栏
        setContentView(R.layout.activity_splash)
        // token is a delegated property backed by Preference under "authkey" with an empty
        // default, so its getter runs when the delayed task reads it, not at this line.
        var token by Preference("authkey", "")

        // The update listener fires on every frame after progress passes 0.8, so this flag keeps
        // the reveal and fade-in to a single run.
        var isFirst = true
        var animator =
            findViewById<LottieAnimationView>(R.id.lottie_splash).let { lottie_splash ->
                lottie_splash.progress = 0f
                ValueAnimator.ofFloat(0f, 1f).apply {
                    duration = 1500L
                    addUpdateListener {
                        animation ->
                        var curProgress = animation.animatedValue as Float
                        if (animation.animatedValue as Float >= 0.8f && isFirst) {
                            isFirst = false
                            findViewById<ImageView>(R.id.iv_splash_logo).visibility = View.VISIBLE//展示
                            findViewById<TextView>(R.id.tv_slogan).visibility = View.VISIBLE
                            showLogo()
                            showSlogan()
                        }

                        // The Lottie view's own playback is not used; its frame follows the
                        // animator, so the animation length is the 1500 ms set above.
                        findViewById<LottieAnimationView>(R.id.lottie_splash).progress = curProgress

                    }

                }
            }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                // The delay keeps the finished splash on screen 1500 ms more, so the whole splash
                // lasts about 3 seconds before routing.
                Handler().postDelayed(
                    {
                       if(TextUtils.isEmpty(token)){
                           startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                       }else{
                           // Clears the fullscreen state set in onCreate on this window before
                           // MainActivity starts.
                           window.setFlags(
                               WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                               WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                           )//显示状态栏
                           startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                       }
                        // Runs on both routes, so the splash is removed and Back from the next
                        // screen does not return to it.
                        finish()
                    },
                    1500L
                )
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {

            }

        })
        animator.start()

    }


    private fun showLogo() {

        // Fades the logo from transparent to opaque over 500 ms; showSlogan does the same for the
        // slogan.
        var animator =
            ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_splash_logo), "alpha", 0f, 1.0f)
        animator.duration = 500L
        animator.start()

    }

    private fun showSlogan() {
        var animator =
            ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tv_slogan), "alpha", 0f, 1.0f)
        animator.duration = 500L
        animator.start()

    }

    /**
     * Left empty so Back does nothing while the splash is showing.
     */
    override fun onBackPressed() {

    }


}
