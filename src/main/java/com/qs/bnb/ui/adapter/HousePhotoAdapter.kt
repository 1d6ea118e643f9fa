/*
 * Lists house photo categories, one row per HousePhoto in mList, showing the category name.
 * Tapping a row's more area opens HousePhotoActivity with that category's photos and name. Holders
 * are always created as PhotoHolder by createPhotoHolder, which is what lets onBindViewHolder cast
 * to it.
 */
package com.qs.bnb.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.qs.bnb.R
import com.qs.bnb.bean.HousePhoto
import com.qs.bnb.ui.activity.HousePhotoActivity

class HousePhotoAdapter(var context: Context, mList: ArrayList<HousePhoto>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var mList: ArrayList<HousePhoto> = mList

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast relies on onCreateViewHolder only ever returning PhotoHolder.
        onBindPhotoHolder(holder as PhotoHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createPhotoHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    fun onBindPhotoHolder(holder: PhotoHolder?, position: Int) {
        val housePhoto = mList[position]

        // Missing views are skipped through the safe calls rather than failing the bind.
        holder?.itemView?.findViewById<TextView>(R.id.tv_photo_type_name)?.let {
            it.text = housePhoto.categoryName
        }
        holder?.itemView?.findViewById<RelativeLayout>(R.id.layout_photo_more)?.let {
            // The listener captures this position's housePhoto, so a rebind after list changes
            // replaces it with the new item.
            it.setOnClickListener {
                HousePhotoActivity.start(context, housePhoto.photos, housePhoto.categoryName)
            }
        }
    }

    fun createPhotoHolder(group: ViewGroup?, viewType: Int): PhotoHolder {
        // Passing the parent with attachToRoot false gives the row its layout params while leaving
        // attachment to the RecyclerView.
        val view = LayoutInflater.from(context).inflate(R.layout.item_house_photo_type, group, false)
        return PhotoHolder(view)
    }

    inner class PhotoHolder(view: View) : RecyclerView.ViewHolder(view)

}
