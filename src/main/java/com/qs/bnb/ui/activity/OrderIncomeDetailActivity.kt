/*
 * Shows one payee entry read-only: start packs an optional payee plus date and remark strings into
 * the Intent, and onCreate inflates the layout, copies those extras into three text views, then
 * makes the close icon finish the screen.
 */
package com.qs.bnb.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.qs.bnb.R
import com.qs.bnb.bean.ExtraPricePayee

class OrderIncomeDetailActivity : BaseActivity(){

    companion object {
        fun start(context: Context, payee: ExtraPricePayee?, date: String, remark: String) {
            val intent = Intent(context, OrderIncomeDetailActivity::class.java)
            // Leaving the payee out is allowed; initData then reads null, so the name view gets
            // null text and shows blank.
            if (payee != null) {
                intent.putExtra("payee", payee)
            }
            intent.putExtra("date", date)
            intent.putExtra("remark", remark)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_income_detail)
        initData()
        initListener()
    }


    private fun initData() {
        val payee = intent.getParcelableExtra<ExtraPricePayee?>("payee")
        val date = intent.getStringExtra("date")
        val remark = intent.getStringExtra("remark")

        findViewById<TextView>(R.id.tv_payee_name).text = payee?.realName
        findViewById<TextView>(R.id.tv_payee_date).text = date
        findViewById<TextView>(R.id.et_payee_remark).text = remark


    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(object: android.view.View.OnClickListener {
            override fun onClick(view: android.view.View?) {
                finish()
            }
        })
    }
}
