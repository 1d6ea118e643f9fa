/*
 * Pages one BillListFragment per entry in months, in list order, and the list size is the page
 * count. FragmentStatePagerAdapter creates each page through getItem.
 */
package com.qs.bnb.ui.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.qs.bnb.ui.fragment.BillListFragment
import com.qs.bnb.util.getCurrentYear

class BillPagerAdapter(fm:FragmentManager,private val months:ArrayList<String>) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return BillListFragment.newInstance(months[position])
    }

    override fun getCount() = months.size

    /**
     * Each entry is split on "-". The first part is compared with getCurrentYear, and the second
     * part becomes the month label.
     */
    override fun getPageTitle(position: Int): CharSequence {
        val itemMonth = months[position]
        val split = itemMonth.split("-")
        // The year is only shown for months outside the current year
        return if(split[0] == getCurrentYear()){
            "${split[1]}月"
        }else{
            "${split[0]}年${split[1]}月"
        }
    }
}
