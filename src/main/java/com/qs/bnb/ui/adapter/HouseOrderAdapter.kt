/*
 * Feeds a list of houses to a CalendarAdapter. Each row shows an occupancy line and a colored
 * progress bar, a read-only thumbnail calendar, and the house name with status tags, and a tap
 * opens RoomAllOrderActivity for that room. The superclass gets the row layout from getLayoutId
 * and a draw format from setupMonthView. refresh replaces every row and updateItem replaces one.
 * landlord changes the name suffix, so set it before rows bind.
 */
package com.qs.bnb.ui.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import com.qs.bnb.R
import com.qs.bnb.bean.NewThumData
import com.qs.bnb.config.BnbConfig
import com.qs.bnb.ui.activity.RoomAllOrderActivity
import com.qs.bnb.ui.custom.calendar.CalendarAdapter
import com.qs.bnb.ui.custom.calendar.CalendarView
import com.qs.bnb.ui.custom.calendar.ThumTextDrawFormat
import kotlinx.android.synthetic.main.item_order_thum.view.*

class HouseOrderAdapter(context: Context, var mList: ArrayList<NewThumData>) :
    CalendarAdapter(context) {

    //是否房东视角
    var landlord = false

    // Refills the same list object rather than swapping it, then redraws every row.
    fun refresh(list: ArrayList<NewThumData>) {
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }

    //数据刷新一项
    fun updateItem(data: NewThumData, index: Int) {
        // index must lie in 0 until mList.size; removing then inserting at the same index keeps
        // the order of the other rows.
        mList.removeAt(index)
        mList.add(index, data)
        notifyItemChanged(index)
    }

    //为日历添加绘制格式
    override fun setupMonthView(
        calendarView: CalendarView
    ) {
        // Each month view gets a ThumTextDrawFormat added to its draw formats.
        calendarView.addDrawFormat(ThumTextDrawFormat())
    }

    override fun getLayoutId(): Int = R.layout.item_order_thum

    override fun onBindViewHolder(holder: CalendarViewHolder?, position: Int) {
        val data = mList[position]
        // rate drives both the bar color and its progress, and stays 0 when a status label is
        // shown.
        var rate = 0
        holder?.let {
            with(it.itemView) {
                //入住率
                if (data.occupancyDescription !in BnbConfig.statusLabels) {
                    // When occupancyDescription is not one of BnbConfig.statusLabels, the number
                    // is shown, so 75 gives "入住率：75%"; otherwise the label replaces it and the bar
                    // drops to 0.
                    rate = data.rate
                    tv_occupancy_rate.text = "入住率：${data.rate}%"
                } else {
                    rate = 0
                    tv_occupancy_rate.text = data.occupancyDescription
                }
                //入住率进度颜色
                when {
                    // Bands: 81 or more uses rate_progress_bg, 71 to 80 the middle drawable, and
                    // 70 or less, including 0, the low one.
                    rate > 80 -> pb_occupancy_percent.progressDrawable =
                        ContextCompat.getDrawable(this@HouseOrderAdapter.context, R.drawable.rate_progress_bg)
                    rate in 71..80 -> pb_occupancy_percent.progressDrawable =
                        ContextCompat.getDrawable(this@HouseOrderAdapter.context, R.drawable.rate_progress_bg_middle)
                    else -> pb_occupancy_percent.progressDrawable =
                        ContextCompat.getDrawable(this@HouseOrderAdapter.context, R.drawable.rate_progress_bg_low)
                }
                // Progress is set after the drawable is swapped, in every case.
                pb_occupancy_percent.progress = rate

                //日历数据
                item_thum_order.setShowDate(data.calendarModel!!)

                item_thum_order.setCanTouch(false)

                //房源名称
                var name = data.name
                // Falls back to houseTitle only when name is empty and houseTitle is not.
                if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(data.houseTitle)) {
                    name = data.houseTitle
                }
                // Status 3 greys the name and prefixes "[已下线]". managementType 2 seen by a
                // non-landlord appends "【第三方】", so name "A" gives "[已下线] A【第三方】".
                if (data.houseStatus == 3) {
                    //已下线房源
                    tv_room_name.setTextColor(ContextCompat.getColor(this@HouseOrderAdapter.context, R.color.color_80474d53))
                    if (data.managementType == 2 && !landlord) {
                        tv_room_name.text = "[已下线] $name【第三方】"
                    } else {
                        tv_room_name.text = "[已下线] $name"
                    }
                } else {
                    // The color is set in both branches because a reused holder may keep the grey
                    // from an offline row.
                    tv_room_name.setTextColor(ContextCompat.getColor(this@HouseOrderAdapter.context, R.color.color_474d53))
                    if (data.managementType == 2 && !landlord) {
                        //第三方房源，名称后显示【第三方】
                        tv_room_name.text = "$name【第三方】"
                    } else {
                        tv_room_name.text = name
                    }
                }

                setOnClickListener {
                    // Passes the name after the houseTitle fallback, an empty string if it is
                    // still null, and whether managementType is 2.
                    RoomAllOrderActivity.start(this@HouseOrderAdapter.context, data.roomId, name ?: "", data.managementType == 2)
                }
            }
        }
    }

    override fun getItemCount(): Int = mList.size
}
