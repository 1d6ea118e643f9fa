/*
 * Shows a house's details as five swipeable tab pages, each a fragment built from the same room id
 * passed in by start. start puts the id and the display name in the intent. onCreate reads the
 * name for the header, builds the fragment list in a fixed order, and hands it to an inner pager
 * adapter. The tab layout then mirrors that adapter. Tab titles come from a string array resource
 * and are matched to pages by position.
 */
package com.qs.bnb.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.text.TextUtils

import com.qs.bnb.R
import com.qs.bnb.application.BnbApplication
import com.qs.bnb.ui.fragment.HouseBaseInfoFragment
import com.qs.bnb.ui.fragment.HouseFAQFragment
import com.qs.bnb.ui.fragment.HouseFacilityFragment
import com.qs.bnb.ui.fragment.HouseImageFragment
import com.qs.bnb.ui.fragment.HousePriceFragment
import com.qs.bnb.ui.fragment.LazyBaseFragment
import kotlinx.android.synthetic.main.activity_house_detail.*

class HouseDetailActivity : BaseActivity() {
    companion object {
        fun start(context: Context,id:String,name:String){
            val intent= Intent(context, HouseDetailActivity::class.java)
            intent.putExtra("roomid",id)
            intent.putExtra("houseName",name)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_house_detail)
        setLightStatusBar()

        val houseName = intent.getStringExtra("houseName")
        // An empty or missing name is replaced by a fixed placeholder title.
        tv_house_name.text = if (TextUtils.isEmpty(houseName)) "无房源标题" else houseName

        tl_house_detail_tab.tabMode = TabLayout.MODE_SCROLLABLE
        tl_house_detail_tab.tabGravity = TabLayout.GRAVITY_FILL
        iv_back.setOnClickListener{finish()}
        val list= ArrayList<LazyBaseFragment>()
        list.add(HouseBaseInfoFragment.newInstance(intent.getStringExtra("roomid")))
        list.add(HouseFacilityFragment.newInstance(intent.getStringExtra("roomid")))
        list.add(HousePriceFragment.newInstance(intent.getStringExtra("roomid")))
        list.add(HouseFAQFragment.newInstance(intent.getStringExtra("roomid")))
        list.add(HouseImageFragment.newInstance(intent.getStringExtra("roomid")))
        val adapter= HouseDetailAdapter(supportFragmentManager,list)
        vp_house_detail.adapter=adapter
        // With five pages and a limit of five, every page lies within the limit of the current
        // one. All five fragments are therefore kept alive instead of being destroyed and rebuilt
        // while swiping.
        vp_house_detail.setOffscreenPageLimit(5)
        // Passing true makes the tabs rebuild from the adapter whenever its data set changes.
        tl_house_detail_tab.setupWithViewPager(vp_house_detail,true)


    }

    override fun getStatusBarColor(): Int {
       return  ContextCompat.getColor(this, R.color.color_white)
    }

    // Serves the given fragments by position, so the list order must match the order of the title
    // array.
    inner class HouseDetailAdapter(fm:FragmentManager?, var mList:ArrayList<LazyBaseFragment>)
        :FragmentPagerAdapter(fm){
        private  val titles: Array<String>? = BnbApplication.instance.resources.getStringArray(R.array.house_detail_tab)

        override fun getItem(position: Int): Fragment {
           return  mList[position]
        }

        override fun getCount(): Int {
         return   mList.size
        }

        /**
         * The title array needs at least as many entries as the list has fragments; position 2,
         * for example, takes the third string.
         */
        override fun getPageTitle(position: Int): CharSequence {
          return    titles?.get(position) as String
        }

    }

}
