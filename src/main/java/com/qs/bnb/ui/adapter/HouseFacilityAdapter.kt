/*
 * Lists facility categories, one row each, showing the category name with an icon at its left and
 * a text below it. The icon comes from BnbConfig.categoryIcons keyed by category_id, and img_other
 * is used when no entry exists.
 */
package com.qs.bnb.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.qs.bnb.R
import com.qs.bnb.bean.FacilityData
import com.qs.bnb.config.BnbConfig
import com.qs.bnb.util.dpToPx
import kotlinx.android.synthetic.main.item_house_facility.view.*

class HouseFacilityAdapter(var context: Context, var mList: ArrayList<FacilityData>) :
    RecyclerView.Adapter<HouseFacilityAdapter.FacilityHolder>() {
    override fun onBindViewHolder(holder: FacilityHolder?, position: Int) {
        val data = mList[position]
        // A null holder is skipped and nothing is bound.
        if (holder != null) {
            holder.itemView.tv_facility_title.text = data.category

            // Any category_id absent from the map keeps img_other, and the containsKey check runs
            // before the non-null assertion.
            var resId = R.drawable.img_other
            if (BnbConfig.categoryIcons.containsKey(data.category_id)) {
                resId = BnbConfig.categoryIcons[data.category_id]!!
            }
            val resource = context.resources.getDrawable(resId)
            // setCompoundDrawables draws a drawable only within its bounds, so the icon gets
            // bounds at its minimum size first.
            resource.setBounds(0, 0, resource.minimumWidth, resource.minimumHeight)
            holder.itemView.tv_facility_title.setCompoundDrawables(
                resource,
                null,
                null,
                null
            )
            // dpToPx(9f) turns 9 dp into pixels for the gap between icon and title.
            holder.itemView.tv_facility_title.compoundDrawablePadding = dpToPx(9f)

            holder.itemView.tv_facility_content.text = data.categoryConetn
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): FacilityHolder {
        // Inflates with the adapter's context rather than the parent's, and attachToRoot is false.
        val convertView =
            LayoutInflater.from(context).inflate(R.layout.item_house_facility, parent, false)
        return FacilityHolder(convertView)
    }

    override fun getItemCount(): Int = mList.size

    inner class FacilityHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
