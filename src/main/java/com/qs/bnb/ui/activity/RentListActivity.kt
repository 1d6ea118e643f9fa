package com.qs.bnb.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import com.qs.bnb.R
import com.qs.bnb.ui.adapter.RentPagerAdapter
import com.qs.bnb.util.getTodayStartDate
import kotlinx.android.synthetic.main.activity_rent_list.*
import java.text.SimpleDateFormat
import java.util.Date

class RentListActivity : BaseActivity() {

    companion object{

        fun launch(context: Context,months:ArrayList<String>){
            val intent = Intent(context,RentListActivity::class.java)
            intent.putStringArrayListExtra("months",months)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rent_list)
        setLightStatusBar()
        val currentTime = parseMonth(SimpleDateFormat("yyyy-MM").format(getTodayStartDate()))
        val months = intent.getStringArrayListExtra("months")
        // Default is the last tab, used when every month lies before this month.
        var pos = months.size-1
        // first month that is not before this month, else the last one
        for ((index, month) in months.withIndex()) {
            val time = parseMonth(month)
            // Months and the current month parse to their first day at midnight, so this picks
            // the current month or the first one after it.
            if(currentTime.time== time.time||currentTime.time<time.time){
                pos = index
                break
            }
        }
        tl_rent_table.tabMode = TabLayout.MODE_SCROLLABLE
        tl_rent_table.tabGravity = TabLayout.GRAVITY_FILL
        vp_rent_room.adapter = RentPagerAdapter(supportFragmentManager,months)
        vp_rent_room.setCurrentItem(pos,false)
        tl_rent_table.setupWithViewPager(vp_rent_room,true)
        iv_rent_back.setOnClickListener {
            finish()
        }
    }

    fun parseMonth(str:String):Date{
        val sdf = SimpleDateFormat("yyyy-MM")
        // Text not in "yyyy-MM" form makes parse throw and onCreate fails.
        return sdf.parse(str)
    }
}
