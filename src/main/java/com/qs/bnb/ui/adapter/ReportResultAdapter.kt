/*
 * Pages ReportResultFragment instances by type in the same way as ReportMonthAdapter: 0 over
 * data.years, 1 over data.months, 2 over BnbConfig.periodTypes, and no pages otherwise. Every page
 * is scoped either by room or by keyword. A positive roomId selects the roomId overloads;
 * otherwise keyWord is passed. Titles follow the same year, month and period rules, and getItem,
 * getCount and getPageTitle must keep the same type branches.
 */
package com.qs.bnb.ui.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.qs.bnb.bean.ReportData
import com.qs.bnb.config.BnbConfig
import com.qs.bnb.ui.fragment.ReportResultFragment
import com.qs.bnb.util.getCurrentYear

class ReportResultAdapter(
        fm: FragmentManager,
        var data: ReportData,
        var type: Int,
        var keyWord: String,
        var roomId: Long)
    : FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        val fragment: ReportResultFragment
        if (type == 1) {
            val month = data.months[position]
            // The last month page also carries the whole ReportData. A roomId of 0 or less falls
            // back to keyWord, so roomId takes priority whenever it is positive.
            fragment = if (count > 0 && position == count - 1) {
                if (roomId > 0) ReportResultFragment.newInstance("4", month, roomId, data)
                else ReportResultFragment.newInstance("4", month, keyWord, data)
            } else {
                if (roomId > 0) ReportResultFragment.newInstance("4", month, roomId)
                else ReportResultFragment.newInstance("4", month, keyWord)
            }
        } else if (type == 0) {
            val year = data.years[position]
            fragment = if (roomId > 0) {
                ReportResultFragment.newInstance("3", year, roomId)
            } else {
                ReportResultFragment.newInstance("3", year, keyWord)
            }
        } else {
            // In period mode, page 0 requests "2" and all later pages request "1", each with an
            // empty value string and the same room-or-keyword choice.
            fragment = if (position == 0) {
                if (roomId > 0) {
                    ReportResultFragment.newInstance("2", "", roomId)
                } else {
                    ReportResultFragment.newInstance("2", "", keyWord)
                }
            } else {
                if (roomId > 0) {
                    ReportResultFragment.newInstance("1", "", roomId)
                } else {
                    ReportResultFragment.newInstance("1", "", keyWord)
                }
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
                // A month in the current year shows only its month part and 月; any other year puts
                // the year part and 年 before it.
                if (list[0] == getCurrentYear()) "${list[1]}月" else "${list[0]}年${list[1]}月"
            }
            2 -> "${BnbConfig.periodTypes[position]}"
            else -> super.getPageTitle(position)
        }
    }
}
