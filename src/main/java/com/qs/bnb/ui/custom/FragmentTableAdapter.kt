/*
 * Maps three fixed tab positions to newly created fragments and their label strings for a tab
 * navigator. The third tab picks between two statistics screens from the first stored user record,
 * read once and then cached for this adapter's lifetime. getCount() and getTabName() both read the
 * same three-entry name array, so positions 0 to 2 are the only valid ones.
 */
package com.qs.bnb.ui.custom

import android.support.v4.app.Fragment
import com.qs.bnb.db.table.UserInfoOperator
import com.qs.bnb.ui.fragment.CalendarFragment
import com.qs.bnb.ui.fragment.HouseFragment
import com.qs.bnb.ui.fragment.LandlordStatisticsFragment
import com.qs.bnb.ui.fragment.StatisticalFragment

class FragmentTableAdapter : FragmentNavigatorAdapter {
    override fun getFragment(position: Int): Fragment =
            when (position) {
                0 -> {
                    CalendarFragment.newInstance()
                }
                1 -> {
                    HouseFragment.newInstance("",false)
                }
                2 -> {
                    if (isLandlord) {
                        LandlordStatisticsFragment.newInstance()
                    } else {
                        StatisticalFragment.newInstance()
                    }
                }
                else -> {
                    // Any position outside 0..2 throws a NullPointerException here, so callers
                    // must stay below getCount().
                    null!!
                }
            }

    /**
     * 这里是获取tab标签的文字
     */
    override fun getTabName(position: Int): String {
        // Throws ArrayIndexOutOfBoundsException for positions outside 0..2.
        return tabNames[position]
    }

    override fun getCount(): Int = tabNames.size


    /**
     * True only when a user record exists and its landlord field equals 1; the database is queried
     * on first access only, so later changes to the record do not switch tab 2.
     */
    private val isLandlord:Boolean by lazy{
        val userInfo=UserInfoOperator.instance.queryFirst()
        userInfo !=null && userInfo.landlord ==1
    }

    companion object {
        private val tabNames = arrayOf("calendar", "house", "statistical")
    }

}
