/*
 * Lists rooms by name in a RecyclerView. Tapping a row opens ReportSearchResultActivity with that
 * room's id and name.
 */
package com.qs.bnb.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.qs.bnb.R
import com.qs.bnb.net.bean.Room
import com.qs.bnb.ui.activity.ReportSearchResultActivity

class ReportSearchAdapter(

        var context: Context,
        roomList: ArrayList<Room>) : RecyclerView.Adapter<ReportSearchAdapter.ReportSearchHolder>() {

    /**
     * Starts empty, and init copies the constructor's rooms into it, so later changes to the
     * caller's list are not seen here. The list setter instead adopts the given list itself, and
     * callers must call notifyDataSetChanged afterwards.
     */
    private var roomList: ArrayList<Room> = arrayListOf()

    var list: ArrayList<Room>
        get() = roomList
        set(list) {
            this.roomList = list
        }

    init {
        this.roomList.addAll(roomList)
    }

    override fun onBindViewHolder(holder: ReportSearchHolder?, position: Int) {
        holder?.apply {
            val room = roomList[position]
            val tvName = itemView.findViewById<TextView>(R.id.roomName)
            tvName.text = room.name
            itemView.setOnClickListener {
                // A room with a null id does nothing when tapped. A null name is passed on as an
                // empty string.
                room.id?.let { id ->
                    ReportSearchResultActivity.launchWithId(context, id.toLong(), room.name ?: "")
                }
            }
        }
    }

    override fun onCreateViewHolder(group: ViewGroup?, viewType: Int): ReportSearchHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_report_search_words, group, false)
        return ReportSearchHolder(view)
    }

    override fun getItemCount() = roomList.size

    inner class ReportSearchHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
