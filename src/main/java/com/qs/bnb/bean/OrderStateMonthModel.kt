package com.qs.bnb.bean

import com.qs.bnb.ui.custom.calendar.CalendarMonth
import com.qs.bnb.util.buildCalendar
import com.qs.bnb.util.getToday

import java.util.Calendar

/**
 *预订状态月份数据
 */
class OrderStateMonthModel : CalendarMonth {

    constructor(year: Int, month: Int) : super() {
        val today = getToday(this)
        this.calendar = getMyCalendar(year, month, 1)
        // The maximum of Calendar.DAY_OF_MONTH is the number of days in the month, e.g. 29 for
        // February 2024. A null calendar gives 0 and leaves days empty.
        this.monthDaysCount = this.calendar?.getActualMaximum(Calendar.DAY_OF_MONTH) ?: 0
        this.year = year
        this.month = month
        this.days = ArrayList()

        for (index in 1..this.monthDaysCount) {
            val dayCalendar = buildCalendar(this, year, month, index)

            // Builds a second Calendar for the same day, separate from dayCalendar, which is used
            // only for comparing with today.
            val dayModel = OrderStateDayModel(buildCalendar(this, year, month, index))
            dayModel.year = year
            dayModel.month = month
            dayModel.day = index

            when {
                // Uses equals on Calendar, which also compares the time zone and lenient settings,
                // not only the instant. Exactly one of isToday, isInThePast or isInTheFuture is
                // set.
                today == dayCalendar -> dayModel.isToday = true
                today.after(dayCalendar) -> dayModel.isInThePast = true
                else -> dayModel.isInTheFuture = true
            }

            this.days?.add(dayModel)
        }
    }

    /**
     * 根据屏蔽日数据构建一个月份的数据
     * @param[year]  年
     * @param[month]  月份
     * @param[shieldList]  屏蔽日的数据
     */
    constructor(year: Int, month: Int,
                shieldList: HashMap<String, DateShield>) : super() {
        val today = getToday(this)
        this.calendar = getMyCalendar(year, month, 1)
        this.monthDaysCount = this.calendar?.getActualMaximum(Calendar.DAY_OF_MONTH) ?: 0
        this.year = year
        this.month = month
        this.days = ArrayList()
        //遍历每一日
        for (index in 1..this.monthDaysCount) {
            val dayCalendar = buildCalendar(this, year, month, index)
            // Unlike the other constructor, this one reuses dayCalendar for the day model.
            val dayModel = OrderStateDayModel(dayCalendar)
            dayModel.year = year
            dayModel.month = month
            dayModel.day = index

            // Keys must match the getTimeFormat() output for the day. Days with no entry keep the
            // defaults: not shielded, empty remark, and affecting occupancy.
            if (shieldList.containsKey(dayModel.timeFormat)) {
                val shieldInfo = shieldList[dayModel.timeFormat]
                dayModel.isShield = shieldInfo?.isShield ?: false  //为当前日期判断是否已在屏蔽中
                dayModel.remark = shieldInfo?.remark ?: ""
                dayModel.isAffectedOccupancyRate = shieldInfo?.isAffectedOccupancyRate ?: true //根据接口的返回的参数是否影响入住率
            }

            when {
                today == dayCalendar -> dayModel.isToday = true    //判断当前天数是否为今天
                today.after(dayCalendar) -> dayModel.isInThePast = true  //判断当前天数是否已过期
                else -> dayModel.isInTheFuture = true   // 将来天数
            }

            // Only this constructor copies the month length into each day. The other one leaves it
            // at 0.
            dayModel.monthDaysCount = monthDaysCount

            this.days?.add(dayModel)
        }
    }

}
