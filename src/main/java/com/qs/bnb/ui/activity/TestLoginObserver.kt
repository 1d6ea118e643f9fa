/*
 * An RxJava Observer that repeats LoginActivity's post-login steps for each emitted result. When
 * the data carries a user, it saves the Bearer token and the user through the activity, clears
 * full screen, opens MainActivity and finishes. It checks no status, and it ignores completion,
 * subscription and errors.
 */
package com.qs.bnb.ui.activity

import android.content.Intent
import android.view.WindowManager
import com.qs.bnb.bean.LoginData
import com.qs.bnb.net.HttpBaseModel
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class TestLoginObserver(activity: LoginActivity) : Observer<HttpBaseModel<LoginData>> {
    private var activity : LoginActivity = activity
    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: HttpBaseModel<LoginData>) {
        val user = t.data.user
        if (user != null) {
            activity.saveToken("Bearer ${t.data.token}")
            activity.saveUser(user)
            activity.window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            activity.startActivity(Intent(activity, MainActivity::class.java))
            activity.finish()

        }
    }

    override fun onError(e: Throwable) {

    }

}
