package com.qs.bnb.util

import android.content.Intent
import com.qs.bnb.application.BnbApplication
import com.qs.bnb.ui.activity.LoginActivity

private fun loginIntent(): Intent {
    val intent = Intent(BnbApplication.instance, LoginActivity::class.java)
    // NEW_TASK is required when starting from the application context. CLEAR_TASK drops every
    // screen of the old task, so Back cannot return to them.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    return intent
}

/**
 * Opens the login screen as a fresh task, e.g. when the server rejects the token.
 */
fun luanchLogin() {
    BnbApplication.instance.startActivity(loginIntent())
}

/**
 * Opens the login screen as a fresh task with the account [name] prefilled.
 */
fun handleLogout(name: String) {
    val intent = loginIntent()
    intent.putExtra("email", name)
    BnbApplication.instance.startActivity(intent)
}
