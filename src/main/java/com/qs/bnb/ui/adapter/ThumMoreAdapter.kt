/*
 * Binds each NewThumData entry in mList to one calendar-style row showing an occupancy label and
 * coloured progress bar, a non-touchable month calendar, the room name with status markers, and a
 * sync button. Callers share mList and change it through addMoreData, replaceItem or updateData,
 * each of which notifies the adapter so rows rebind. Tapping sync marks that entry as
 * synchronizing, rebinds the row so it shows the in-progress label, and passes the position and
 * roomId to listener. Tapping a row opens RoomAllOrderActivity with the host activity's current
 * date range, but only when the host is an OrderThumActivity.
 */
package com.qs.bnb.ui.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.qs.bnb.R
import com.qs.bnb.bean.NewThumData
import com.qs.bnb.config.BnbConfig
import com.qs.bnb.ui.activity.OrderThumActivity
import com.qs.bnb.ui.activity.RoomAllOrderActivity
import com.qs.bnb.ui.custom.RoundBackGround
import com.qs.bnb.ui.custom.calendar.CalendarAdapter
import com.qs.bnb.ui.custom.calendar.CalendarMonthView
import com.qs.bnb.ui.custom.calendar.CalendarView
import com.qs.bnb.ui.custom.calendar.ThumTextDrawFormat

class ThumMoreAdapter(context: Context, mList: ArrayList<NewThumData>,private val readOnly: Boolean)
    : CalendarAdapter(context) {
    private val hostContext: Context = context
    /**
     * Public and reassignable; assigning a new list here does not notify the adapter, unlike the
     * three mutators below.
     */
    var mList: ArrayList<NewThumData> = mList
    var listener: ItemClickListener? = null

    fun addMoreData(list: ArrayList<NewThumData>) {
        mList.addAll(list)
        notifyDataSetChanged()
    }
    /**
     * index must be in 0 until mList.size or removeAt throws; only that one row is rebound.
     */
    fun replaceItem(data: NewThumData, index: Int) {
        mList.removeAt(index)
        mList.add(index, data)
        notifyItemChanged(index)
    }

    fun updateData(list: ArrayList<NewThumData>) {
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }

    override fun setupMonthView(calendarView: CalendarView) {
        calendarView.addDrawFormat(ThumTextDrawFormat())
    }

    override fun getLayoutId(): Int {
        return R.layout.item_thum_more
    }


    override fun onBindViewHolder(holder: CalendarAdapter.CalendarViewHolder?, position: Int) {
        val item: NewThumData = mList[position]
        var rate: Int = 0
        if (holder != null) {
            // A description found in BnbConfig.statusLabels replaces the percentage text and
            // leaves rate at 0, so the bar is empty and takes the low drawable.
            if (!BnbConfig.statusLabels.contains(item.occupancyDescription)) {
                rate = item.rate
                holder.itemView.findViewById<TextView>(R.id.tv_occupancy_rate).text = "入住率：${item.rate}%"
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_occupancy_rate).text = item.occupancyDescription
            }
            // Bands: above 80 uses the high drawable, 70 to 80 inclusive the middle one, and
            // anything lower, including 0, the low one; e.g. 80 gives middle, 81 gives high.
            if (rate > 80) {
                holder.itemView.findViewById<ProgressBar>(R.id.pb_occupancy_percent).progressDrawable =
                        ContextCompat.getDrawable(context, R.drawable.rate_progress_bg)
            } else if (70 <= rate && 80 >= rate) {
                holder.itemView.findViewById<ProgressBar>(R.id.pb_occupancy_percent).progressDrawable =
                        ContextCompat.getDrawable(context, R.drawable.rate_progress_bg_middle)
            } else {
                holder.itemView.findViewById<ProgressBar>(R.id.pb_occupancy_percent).progressDrawable =
                        ContextCompat.getDrawable(context, R.drawable.rate_progress_bg_low)
            }
            holder.itemView.findViewById<ProgressBar>(R.id.pb_occupancy_percent).progress = rate
            // calendarModel must be non-null, or binding throws.
            holder.itemView.findViewById<CalendarMonthView>(R.id.item_thum_order).setShowDate(item.calendarModel!!)
            holder.itemView.findViewById<CalendarMonthView>(R.id.item_thum_order).canTouch = false
            // Falls back to houseTitle only when name is empty and houseTitle is not; if both are
            // empty, name stays empty or null.
            var name = item.name
            if (TextUtils.isEmpty(item.name) && !TextUtils.isEmpty(item.houseTitle)) {
                name = item.houseTitle
            }
            // For houseStatus 3 the sync button is hidden even when not readOnly, and the name is
            // dimmed and prefixed.
            if (item.houseStatus == 3) {
                holder.itemView.findViewById<RoundBackGround>(R.id.tv_synchronize).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv_room_name).setTextColor(ContextCompat.getColor(context, R.color.color_80474d53))
                // The third-party suffix appears only for managementType 2 and only when the
                // adapter is not readOnly.
                if (item.managementType != null && item.managementType == 2 && !readOnly) {
                    holder.itemView.findViewById<TextView>(R.id.tv_room_name).text = "[已下线] $name" + "【第三方】"
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_room_name).text = "[已下线] $name"
                }
            } else {
                if (readOnly) {
                    holder.itemView.findViewById<RoundBackGround>(R.id.tv_synchronize).visibility = View.GONE
                } else {
                    holder.itemView.findViewById<RoundBackGround>(R.id.tv_synchronize).visibility = View.VISIBLE

                }
                holder.itemView.findViewById<TextView>(R.id.tv_room_name).setTextColor(ContextCompat.getColor(context, R.color.color_474d53))
                if (item.managementType != null && item.managementType == 2 && !readOnly) {
                    holder.itemView.findViewById<TextView>(R.id.tv_room_name).text = name + "【第三方】"
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_room_name).text = name
                }
            }
            // The label is set even when the button is hidden, so it stays correct once the button
            // shows again.
            if (item.synchronizing) {
                holder.itemView.findViewById<RoundBackGround>(R.id.tv_synchronize).text = "同步中..."
            } else {
                holder.itemView.findViewById<RoundBackGround>(R.id.tv_synchronize).text = "同步"
            }

            // The listener captures position and item from this bind. It sets the flag on the list
            // entry and rebinds the row before calling listener, which may be null.
            holder.itemView.run {
                holder.itemView.findViewById<RoundBackGround>(R.id.tv_synchronize).setOnClickListener {
                    mList[position].synchronizing = true
                    notifyItemChanged(position)
                    listener?.onItemClick(position, item.roomId)
                }
            }

            // hostContext is a private val, so the is-check smart-casts it for reading
            // currentStartDate and currentEndDate; under any other host the click does nothing.
            holder.itemView.setOnClickListener {
                if (hostContext is OrderThumActivity) {
                    RoomAllOrderActivity.startWithRange(hostContext, item.roomId, name?:""
                            , hostContext.currentStartDate, hostContext.currentEndDate
                            ,item.managementType != null && item.managementType == 2)
                }

            }
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Receives the row position and roomId of a sync tap.
     */
    interface ItemClickListener {
        fun onItemClick(position: Int, roomId: Long)

    }
}
