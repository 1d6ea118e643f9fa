/*
 * Serves ReportMonthFragment pages in one of three modes chosen by type: 0 pages over data.years,
 * 1 over data.months, and 2 over BnbConfig.periodTypes. Any other type gives a count of 0.
 * getItem, getCount and getPageTitle all branch on the same type, so they agree on how many pages
 * exist and what each holds. updateData removes the existing report fragments before swapping in
 * new data. Because getItemPosition returns POSITION_NONE, the following notifyDataSetChanged
 * makes the pager rebuild every page.
 */
package com.qs.bnb.ui.adapter

import android.support.annotation.RestrictTo
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter

import com.qs.bnb.bean.ReportData
import com.qs.bnb.config.BnbConfig
import com.qs.bnb.ui.fragment.ReportMonthFragment
import com.qs.bnb.util.getCurrentYear

class ReportMonthAdapter(
        var fm: FragmentManager,
        var data: ReportData,
        var type: Int) : FragmentStatePagerAdapter(fm) {

    @RestrictTo
    fun updateData(newData: ReportData) {
        // Removes each ReportMonthFragment the manager currently holds before the data is
        // replaced. commitAllowingStateLoss lets the transaction commit even after the host's
        // state has been saved.
        val ft = fm.beginTransaction()
        for (fragment in fm.fragments) {
            if (fragment != null) {
                if (fragment is ReportMonthFragment)
                    ft.remove(fragment)
            }
        }
        ft.commitAllowingStateLoss()
        data = newData
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment {
        val fragment: ReportMonthFragment
        if (type == 1) {
            val month = data.months[position]
            // In month mode only the last page gets the whole ReportData passed in. For example,
            // with 3 months, page 2 is built with newInstanceWithData and pages 0 and 1 get only
            // their month.
            fragment = if (count > 0 && position == count - 1) {
                ReportMonthFragment.newInstanceWithData("4", month, data)
            } else {
                ReportMonthFragment.newInstance("4", month)
            }
        } else if (type == 0) {
            val year = data.years[position]
            fragment = ReportMonthFragment.newInstance("3", year)
        } else {
            // Period mode gives page 0 the type "2" and every later page "1", both with an empty
            // value string.
            fragment = if (position == 0) {
                ReportMonthFragment.newInstance("2", "")
            } else {
                ReportMonthFragment.newInstance("1", "")
            }
        }
        return fragment
    }

    override fun getCount() =
            when (type) {
                0 -> data.years.size
                1 -> data.months.size
                2 -> BnbConfig.periodTypes.size
                else -> 0
            }

    override fun getPageTitle(position: Int): CharSequence {
        return when (type) {
            0 -> "${data.years[position]}年"
            1 -> {
                val month = data.months[position]
                val list = month.split("-")
                if (list[0] == getCurrentYear()) "${list[1]}月" else "${list[0]}年${list[1]}月"
            }
            2 -> "${BnbConfig.periodTypes[position]}"
            else -> super.getPageTitle(position)
        }
    }

    /**
     * when call notifyDataSetChange, this method is called to check if the created fragment is changed.
     * @return POSITION_NONE, the current fragment created will be destroyed, and a new fragment will be created.
     */
    override fun getItemPosition(item: Any?) = PagerAdapter.POSITION_NONE
}
