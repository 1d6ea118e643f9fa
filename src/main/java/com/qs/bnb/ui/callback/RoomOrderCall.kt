/*
 * Callback for two price clicks, each carrying a calendar day, plus an order action.
 */
package com.qs.bnb.ui.callback

import com.qs.bnb.bean.PriceCalendarDayMondel

interface RoomOrderCall {
    fun onAirbnbPriceClick(calendar: PriceCalendarDayMondel)

    fun onTujiaPriceClick(calendar: PriceCalendarDayMondel)

    fun onOrderAction()
}
