/*
 * Shows bills as a pager with one page per month string and a scrollable tab strip. onCreate
 * parses each "yyyy-MM" string to pick the starting page, sets the adapter, jumps to that page and
 * then links the tabs to the pager.
 */
package com.qs.bnb.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout

import com.qs.bnb.R
import com.qs.bnb.ui.adapter.BillPagerAdapter
import com.qs.bnb.util.getTodayStartDate

import kotlinx.android.synthetic.main.activity_landlord_bill.*

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class LandlordBillActivity: BaseActivity() {
    companion object {
        fun start(context: Context, months: ArrayList<String>) {
            val intent = Intent(context, LandlordBillActivity::class.java)
            intent.putStringArrayListExtra("months", months)
            context.startActivity(intent)
        }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_landlord_bill)
        setLightStatusBar()
        val months = intent.getStringArrayListExtra("months")
        // This is the fallback. For example, if all three months in a list begin before today, no
        // index matches and currentPos stays 2.
        var currentPos = months.size-1
        val today = getTodayStartDate()
        // Select the first month that starts on or after today, else the last one
        run loop@{
            months.forEachIndexed { index, month ->
                val monthDate = parseMonth(month)
                // A parsed month is the first day of that month at midnight. The check therefore
                // matches only months whose first day is at or after today's date.
                if (today.time == monthDate.time || today.time < monthDate.time) {
                    currentPos = index
                    // Leaving through the run label keeps the earliest matching index, so later
                    // months cannot overwrite it.
                    return@loop
                }
            }
        }
        tl_bill_table.tabMode = TabLayout.MODE_SCROLLABLE
        tl_bill_table.tabGravity = TabLayout.GRAVITY_FILL
        vp_bill.adapter = BillPagerAdapter(supportFragmentManager, months)
        // Passing false skips the scroll animation.
        vp_bill.setCurrentItem(currentPos, false)
        tl_bill_table.setupWithViewPager(vp_bill, true)
        iv_back.setOnClickListener {
            finish()
        }
    }

    @SuppressLint("SimpleDateFormat")
    fun parseMonth(str: String): Date {
        val format = SimpleDateFormat("yyyy-MM")
        return format.parse(str)
    }

}
