/*
 * Collects a guest's name and optional identity number and hands them back to the calling activity
 * as an OtherGuest. Callers launch it through the companion functions, which pass a title and,
 * when editing, an existing guest and its list index. onCreate fills the fields from that guest.
 * The save handler checks the input, writes the result into the launching intent and finishes with
 * RESULT_OK.
 */
package com.qs.bnb.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.qs.bnb.R
import com.qs.bnb.bean.OtherGuest
import com.qs.bnb.util.showToast
import kotlinx.android.synthetic.main.activity_add_customer.*

class AddCustomerActivity : BaseActivity() {

    companion object {
        /**
         * Request code 8803 is for adding a guest; no index is passed, so the result carries index
         * 0.
         */
        fun start(activity: Activity, title: String) {
            val intent = Intent(activity, AddCustomerActivity::class.java)
            intent.putExtra("title", title)
            activity.startActivityForResult(intent, 8803)

        }

        /**
         * Request code 8804 is for editing; index tells the caller which guest to replace.
         */
        fun startWithGuest(activity: Activity, title: String, index: Int, guest: OtherGuest) {
            val intent = Intent(activity, AddCustomerActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("key_guest", guest)
            intent.putExtra("change_customer_index", index)
            activity.startActivityForResult(intent, 8804)

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_customer)
        setLightStatusBar()
        backBtn.setOnClickListener { finish() }
        val title = intent.getStringExtra("title")
        mTitle.text = title

        // Null when launched through start, which leaves both fields empty.
        val guest = intent.getParcelableExtra<OtherGuest>("key_guest")
        if (guest != null) {
            editCustomerName.setText(guest.name)
            if (!TextUtils.isEmpty(guest.identity_num)) {
                eidt_identify_num.setText(guest.identity_num)
            }
        }

        save.setOnClickListener {
            val customerName = editCustomerName.text.toString()
            if (TextUtils.isEmpty(customerName)) {
                showToast(getString(R.string.toast_customer_name))
                return@setOnClickListener
            } else if (!TextUtils.isEmpty(eidt_identify_num.text)) {
                // An identity number, when given, must have 18 characters
                if (eidt_identify_num.text.length != 18) {
                    showToast(getString(R.string.input_correct_identify_num))
                    return@setOnClickListener
                }
            }

            // An empty identity number passes the checks and is stored as an empty string.
            val num = eidt_identify_num.text.toString()
            val guest = OtherGuest(customerName, num)

            // The launching intent is reused as the result, so its title and key_guest extras are
            // returned as well.
            intent.putExtra("add_customer_data_key", guest)
            // Writes the index back, defaulting to 0 when start supplied none.
            intent.putExtra("change_customer_index", intent.getIntExtra("change_customer_index", 0))
            setResult(Activity.RESULT_OK, intent)

            finish()
        }

    }
}
