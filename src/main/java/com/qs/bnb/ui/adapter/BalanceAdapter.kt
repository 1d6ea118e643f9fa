/*
 * Feeds a pager with one BalanceListFragment per page, chosen by dateType: years when 0, months
 * when 1, configured period types when 3 or 4. Each fragment gets the room, name and balance type
 * plus a period code and value derived from dateType and position. refreshData swaps in new data,
 * and since getItemPosition reports POSITION_NONE, the pager then rebuilds its pages.
 */
package com.qs.bnb.ui.adapter

import android.support.annotation.RestrictTo
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.qs.bnb.bean.BalanceData
import com.qs.bnb.config.BnbConfig
import com.qs.bnb.ui.fragment.BalanceListFragment
import com.qs.bnb.util.getCurrentYear

class BalanceAdapter(
    var fm: FragmentManager,
    var roomId: Long,
    var name: String,
    var balanceType: String,
    var dateType: Int,
    var data: BalanceData) : FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return when (dateType) {
            1 -> BalanceListFragment.newInstance(roomId, name, balanceType, "4", data.months[position])
            0 -> BalanceListFragment.newInstance(roomId, name, balanceType, "3", data.years[position])
            else -> if (position == 0)
                BalanceListFragment.newInstance(roomId, name, balanceType, "2", "")
            else
                BalanceListFragment.newInstance(roomId, name, balanceType, "1", "")
        }
    }

    override fun getCount(): Int {
        return when(dateType) {
            0 -> data.years?.size ?: 0
            1 -> data.months?.size ?: 0
            3, 4 -> BnbConfig.periodTypes.size
            else -> 0
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when (dateType) {
            0 -> data.years[position] + "年"
            1 -> {
                val month = data.months[position]
                // Months are expected as year and month joined by "-"; "Y-05" shows "05月" when Y
                // is the current year, else "Y年05月".
                val split = (month).split("-")

                if (split[0] == getCurrentYear()) { //当前年不显示
                    split[1] + "月"
                } else {
                    "${split[0]}年${split[1]}月"
                }
            }
            3, 4 -> BnbConfig.periodTypes[position].toString()
            else -> super.getPageTitle(position)
        }
    }

    override fun getItemPosition(`object`: Any?): Int {
        // Marks every existing page as stale so notifyDataSetChanged recreates them instead of
        // keeping fragments built from old data.
        return POSITION_NONE
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    fun refreshData(newBalanceType: String, newData: BalanceData) {
        val beginTransaction = fm.beginTransaction()
        for (fragment in fm.fragments) {
            if (null != fragment && fragment is BalanceListFragment) {
                beginTransaction.remove(fragment)
            }
        }

        // Allowing state loss lets this commit run even after the host's state is saved; old
        // fragments go before the swap so none built with the previous balanceType stays in the
        // manager.
        beginTransaction.commitAllowingStateLoss()

        data = newData
        balanceType = newBalanceType
        notifyDataSetChanged()
    }
}
