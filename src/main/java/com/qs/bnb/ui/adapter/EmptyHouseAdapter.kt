/*
 * Binds EmptyHouse records to cards that show a name, a cover image, a rent type label and a list
 * of availability dates. categoryMap, set through setCategory, turns a house's rentType into a
 * label. landlord decides whether third-party houses get a marker after their name.
 * mCollapsedStatus and the row position are passed to etv_expand on every bind. Tapping a card
 * opens HouseDetailActivity for that house.
 */
package com.qs.bnb.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.drawable.ScalingUtils
import com.qs.bnb.R
import com.qs.bnb.bean.EmptyHouse
import com.qs.bnb.net.FrescoManager
import com.qs.bnb.ui.activity.HouseDetailActivity
import com.qs.bnb.util.dpToPx
import kotlinx.android.synthetic.main.item_empty_house.view.*

class EmptyHouseAdapter(var context: Context, var mList:ArrayList<EmptyHouse>):RecyclerView.Adapter<EmptyHouseAdapter.EmptyHouseHolder>() {

    // Maps rentType codes to labels. While it is null, the rent type text is set to null.
    var categoryMap:HashMap<Int,String>? = null

    // When true, houses with managementType 2 show their plain name with no marker.
    var landlord:Boolean = false

    // Shared by every etv_expand bind and dereferenced with !!, so onBindViewHolder needs it to be
    // non-null.
    var mCollapsedStatus: SparseBooleanArray? = SparseBooleanArray()

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): EmptyHouseHolder {
        val root = LayoutInflater.from(context).inflate(R.layout.item_empty_house,parent,false)
        return EmptyHouseHolder(root)
    }

    override fun getItemCount() = mList.size

    // Appends to mList and refreshes every row, not just the newly added range.
    fun addData(list: ArrayList<EmptyHouse>){
        mList.addAll(list)
        notifyDataSetChanged()
    }

    fun setCategory(categoryMap:HashMap<Int,String>?){
        this.categoryMap = categoryMap
    }

    override fun onBindViewHolder(holder: EmptyHouseHolder?, position: Int){
        val house = mList[position]
        if (holder!=null){
            // title is used only when name is empty and title is not; otherwise name is used, even
            // when it is empty.
            val houseName = if(TextUtils.isEmpty(house.name) && !TextUtils.isEmpty(house.title)) house.title!! else house.name
            // A null managementType counts as 0, so the name is set on every bind.
            (house.managementType?:0).let {
                // managementType 2 marks a third-party house. For a non-landlord, a house named A
                // shows as A【第三方】.
                if(it == 2 && !landlord){
                    holder.itemView.findViewById<TextView>(R.id.tv_house_name).text = "${houseName}【第三方】"
                }else{
                    holder.itemView.findViewById<TextView>(R.id.tv_house_name).text = houseName
                }
            }
            when{
                // With no medium cover URL, the default drawable is loaded. Unlike the remote
                // branch, it gets no corner radius.
                TextUtils.isEmpty(house.coverUrlM) ->
                    FrescoManager.load(R.drawable.img_default_holder)
                            .size(dpToPx(120f), dpToPx(100f))
                            .error(R.drawable.img_default_holder)
                            .placeholder(R.drawable.img_default_holder)
                            .scaleType(ScalingUtils.ScaleType.CENTER_CROP)
                            .into(holder.itemView.sdv_house_cover)
                else ->  FrescoManager.load(house.coverUrlM)
                        .size(dpToPx(120f), dpToPx(100f))
                        .error(R.drawable.img_default_holder)
                        .placeholder(R.drawable.img_default_holder)
                        .scaleType(ScalingUtils.ScaleType.CENTER_CROP)
                        .cornerRadius(dpToPx(5f).toFloat())
                        .into(holder.itemView.sdv_house_cover)
            }

            if(!TextUtils.isEmpty(house.rentType)){
                // rentType is a string, so it is turned into an Int to key categoryMap; a code
                // with no entry gives null text.
                holder.itemView.findViewById<TextView>(R.id.tv_rent_type).text = categoryMap?.get(house.rentType?.toInt())
            }

            holder.itemView.setOnClickListener {
                // A null or empty name is passed as an empty string, and the id is passed in its
                // string form.
                HouseDetailActivity.start(context,house.id.toString(), when {
                    house.name.isNullOrEmpty() -> ""
                    else -> house.name!!
                })
            }

            // Houses managed by a third party cannot be opened
            holder.itemView.isClickable = (house.managementType?:0) != 2
        }

        // Each date is followed by a newline. For two dates d1 and d2, the text becomes d1,
        // newline, d2 once the trailing break is dropped.
        if (house.availability_date_list != null && house.availability_date_list!!.isNotEmpty()) {
            val dateStr = StringBuffer()
            house.availability_date_list?.map {
                dateStr.append(it).append("\n")
            }
            // Drop the trailing line break
            if (dateStr.isNotEmpty() && dateStr.contains("\n")){
                dateStr.replace(dateStr.length - 1, dateStr.length, "")
            }
            holder?.itemView?.etv_expand?.let {
                it.bindText(dateStr.toString(),mCollapsedStatus!!,position)
            }
        } else {
            // Without dates the text is cleared, as the holder may come from another house.
            holder?.itemView?.etv_expand?.bindText("",mCollapsedStatus!!,position)
        }
    }

    inner class EmptyHouseHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
