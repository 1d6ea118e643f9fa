/*
 * Shows a list of places and marks the one whose placeId equals checkedID with dark text and a
 * visible check icon, while the other rows get grey text and no icon. Tapping a row makes it the
 * checked one, redraws every row so the old mark disappears, then reports the place through
 * itemClick.
 */
package com.qs.bnb.ui.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.qs.bnb.R
import com.qs.bnb.bean.Place
import kotlinx.android.synthetic.main.item_switch_city.view.*

class SwitchCityAdapter(var context: Context, var list: ArrayList<Place>, var checkedID: Long) : RecyclerView.Adapter<SwitchCityAdapter.SwitchCityHolder>() {


    var itemClick: OnCityClick? = null

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): SwitchCityHolder {
        return SwitchCityHolder(LayoutInflater.from(context).inflate(R.layout.item_switch_city, parent, false))
    }

    override fun onBindViewHolder(holder: SwitchCityHolder?, position: Int) {
        val place = list[position]
        holder?.itemView?.tv_city_name?.text = place.placeName
        // 根据id判断是否选中
        if (place.placeId == checkedID) {
            holder?.itemView?.tv_city_name?.setTextColor(ContextCompat.getColor(context, R.color.color_22222B))
            holder?.itemView?.iv_check_icon?.visibility = View.VISIBLE
        } else {
            holder?.itemView?.tv_city_name?.setTextColor(ContextCompat.getColor(context, R.color.color_909BA7))
            holder?.itemView?.iv_check_icon?.visibility = View.GONE
        }
        holder?.itemView?.setOnClickListener {
            // notifyDataSetChanged is needed because the previously checked row, wherever it is in
            // the list, must be rebound to lose its mark.
            checkedID = place.placeId
            notifyDataSetChanged()
            // Uses the position captured at bind time; no callback fires when itemClick is null.
            itemClick?.cityClick(list[position])

        }
    }

    inner class SwitchCityHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    interface OnCityClick {
        fun cityClick(place: Place)
    }
}
