/*
 * Turns a list of year-month strings into pager pages. Each entry gets one RentListFragment and a
 * title built by splitting the entry on "-".
 */
package com.qs.bnb.ui.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.qs.bnb.ui.fragment.RentListFragment
import com.qs.bnb.util.getCurrentYear

class RentPagerAdapter(
        fm: FragmentManager,
        private val months: ArrayList<String>
) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        val month = months[position]
        return RentListFragment.newInstance(month)
    }

    override fun getCount() = months.size

    override fun getPageTitle(position: Int): CharSequence {
        val month = months[position]
        val list = month.split("-")
        // A year part equal to getCurrentYear() is dropped, leaving the month part plus 月; other
        // years get the year part plus 年 in front. An entry without "-" has no list[1] and throws.
        return if (list[0] == getCurrentYear()) "${list[1]}月" else "${list[0]}年${list[1]}月"
    }
}
