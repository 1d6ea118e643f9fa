/*
 * Shows house photos as square thumbnails in a grid with two per row, loaded through
 * FrescoManager. The side length itemSize is computed once per adapter from the screen width. Each
 * PhotoHolder forces its container and image view to that square when it is created, and binding
 * loads the medium photo URL into the image view or the default placeholder image when the URL is
 * empty. Tapping a thumbnail opens LargePhotoActivity with the whole list and the tapped position.
 */
package com.qs.bnb.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.qs.bnb.R
import com.qs.bnb.bean.Photo
import com.qs.bnb.net.FrescoManager
import com.qs.bnb.ui.activity.LargePhotoActivity
import com.qs.bnb.util.dpToPx
import com.qs.bnb.util.screenWidth

class HousePhotoListAdapter(var context: Context, mList: ArrayList<Photo>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var mList: ArrayList<Photo> = mList

    /**
     * Subtracts 40dp and 5dp from the screen width and halves the rest; on a 1080px screen at
     * density 3 that is (1080 - 120 - 15) / 2 = 472px.
     */
    private val itemSize = (screenWidth - dpToPx(40f) - dpToPx(5f)) / 2

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        onBindPhotoHolder(holder as PhotoHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createPhotoHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    fun onBindPhotoHolder(holder: PhotoHolder?, position: Int) {
        val photo = mList[position]

        if (holder != null) {
            holder.itemView.findViewById<SimpleDraweeView>(R.id.sdv_house_photo)?.let {
                it.setOnClickListener {
                    // Passes the full list and this position so the large view can start at the
                    // tapped photo.
                    LargePhotoActivity.start(context, mList, position)
                }
            }
            // An empty photoUrlM loads the placeholder drawable itself, so the thumbnail keeps the
            // same size, crop and corners as a real photo.
            if (!TextUtils.isEmpty(photo.photoUrlM)) {
                // Requesting itemSize on both sides matches the square set in PhotoHolder; the 5dp
                // corner radius is turned to a float as cornerRadius takes it.
                FrescoManager.load(photo.photoUrlM)
                        .size(itemSize, itemSize)
                        .placeholder(R.drawable.img_default_holder)
                        .failure(R.drawable.img_default_holder)
                        .scaleType(ScalingUtils.ScaleType.CENTER_CROP)
                        .cornerRadius(dpToPx(5f).toFloat())
                        .into(holder.itemView.findViewById<SimpleDraweeView>(R.id.sdv_house_photo))
            } else {
                FrescoManager.load(R.drawable.img_default_holder)
                        .size(itemSize, itemSize)
                        .placeholder(R.drawable.img_default_holder)
                        .failure(R.drawable.img_default_holder)
                        .scaleType(ScalingUtils.ScaleType.CENTER_CROP)
                        .cornerRadius(dpToPx(5f).toFloat())
                        .into(holder.itemView.findViewById<SimpleDraweeView>(R.id.sdv_house_photo))
            }
        }
    }

    fun createPhotoHolder(group: ViewGroup?, viewType: Int): PhotoHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_house_photo, group, false)
        return PhotoHolder(view)
    }

    /**
     * Sizing happens once when the holder is created, not on each bind, as itemSize does not
     * change for the adapter's life.
     */
    inner class PhotoHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            var params = view.findViewById<RelativeLayout>(R.id.layout_house_photo)?.layoutParams
            params?.let {
                it.width = itemSize
                it.height = itemSize
            }
            // The changed params are assigned back so the view picks up the new width and height.
            view.findViewById<RelativeLayout>(R.id.layout_house_photo)?.layoutParams = params

            // The same params variable is reused for the image view, which is sized to the same
            // square as its container.
            params = view.findViewById<SimpleDraweeView>(R.id.sdv_house_photo)?.layoutParams
            params?.let {
                it.width = itemSize
                it.height = itemSize
            }
            view.findViewById<SimpleDraweeView>(R.id.sdv_house_photo)?.layoutParams = params
        }
    }

}
