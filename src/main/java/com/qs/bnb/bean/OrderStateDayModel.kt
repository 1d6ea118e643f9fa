/*
 * Extends a calendar day with the booking, shield, cleaning and remark state that a booking-status
 * calendar shows for one date. OrderStateMonthModel creates one per day and fills the shield
 * fields from DateShield data. checkDayModel then turns orderInfo into the inherited selection
 * flags.
 */
package com.qs.bnb.bean

import com.qs.bnb.ui.custom.calendar.CalendarDay

import java.text.SimpleDateFormat
import java.util.Calendar

class OrderStateDayModel(calendar: Calendar): CalendarDay(calendar){
    /**
     * 订单的简要信息
     */
    var orderInfo: OrderInfo? = null
    /**
     * 前一天的订单信息
     */
    var preOrderInfo: OrderInfo? = null
    /**
     * 是否属于第三方平台的订单, 默认为false
     */
    var  isThirdPart = false
    /**
     * 当前月份的有多少天
     */
    var monthDaysCount = 0

    /**
     * 下一天是否为已选中的离店日, 默认为false
     */
    var nextDayIsSelectedEndDay = false

    /**
     * 当前日期是否已在屏蔽之中,默认为false
     */
    var isShield = false

    /**
     * 是否被选中为要屏蔽的日期, 默认为false
     */
    var isChooseShield = false

    /**
     * 说明,默认为空字符串
     */
    var remark = ""

    /**
     * 是否影响入住率, 默认为true（影响）
     */
    var isAffectedOccupancyRate = true

    /**
     * 是否清洁完成， 默认true
     */
    var isClean = true



    /**
     * 根据订单数据设置选中状态：无订单则取消选中；
     * 入住日设置为选中入住日，若同时入住离店则也设置为选中离店日；
     * 离店日设置为选中离店日，若同时入住离店则也设置为选中入住日；
     * 其余日期设置为入住与离店之间
     */
    fun checkDayModel() {
        // Only the null branch clears selection. The other branches only set flags to true, so
        // flags that were set earlier stay set.
        when {
            orderInfo == null -> unSelected()

            // The day is formatted as a zero-padded yyyy-MM-dd string, so day 5 gives "05", and it
            // is compared as text with checkin_date. Both sides must use the same format to match.
            SimpleDateFormat("yyyy-MM-dd").format(calendar?.time) ==  orderInfo?.checkin_date  ->{
                isSelectedStartDay = true
                if (orderInfo?.checkinAndout!!) {
                    isSelectedEndDay = true
                }
            }
            SimpleDateFormat("yyyy-MM-dd").format(calendar?.time) ==  orderInfo?.checkout_date ->{
                isSelectedEndDay = true
                if (orderInfo?.checkinAndout!!) {
                    isSelectedStartDay = true
                }
            }
            else -> isBetweenStartAndEndSelected = true
        }
    }
}
