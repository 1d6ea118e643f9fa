package com.qs.bnb.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.qs.bnb.R
import com.qs.bnb.ui.fragment.StatisticalFragment

/**
 * Hosts a StatisticalFragment in "bill" mode.
 */
class OperatingStatementActivity : BaseActivity() {

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, OperatingStatementActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_operating_statement)
        setLightStatusBar()

        // The fragment is added on the first create only; after a configuration change or process
        // death the fragment manager restores the one added before.
        if (savedInstanceState == null) {
            val transaction = supportFragmentManager.beginTransaction()
            val fragment = StatisticalFragment.newInstanceWithTag("bill")
            transaction.add(R.id.fragment_container, fragment)
            transaction.commit()
        }
    }
}
