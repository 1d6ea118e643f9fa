/*
 * Shows FAQ items in a RecyclerView, each with a title, an answer panel that opens and closes, and
 * an arrow image that matches the panel. Each FAQData keeps its own isExpand flag. Binding reads
 * the flag to set the arrow and panel. A click on the header flips the flag and updates the same
 * views directly, so the state outlives view recycling without notifying the adapter.
 */
package com.qs.bnb.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import com.qs.bnb.R
import com.qs.bnb.bean.FAQData
import kotlinx.android.synthetic.main.item_house_faq.view.*

class HouseFAQAdapter(var context: Context, var mList: ArrayList<FAQData>) :
    RecyclerView.Adapter<HouseFAQAdapter.FAQHolder>() {
    override fun onBindViewHolder(holder: FAQHolder?, position: Int) {
        // position indexes mList directly, so the list must not shrink between a notify call and
        // the bind that follows it.
        val data = mList[position]
        holder?.let {
            with(it.itemView) {
                tv_faq_title.text = data.title

                tv_faq_content.text = data.content

                // A new OvershootInterpolator is set on every bind, so the panel's motion passes
                // its end point and settles back.
                layout_expand_faq.setInterpolator(OvershootInterpolator())
                // The arrow and panel follow the item's flag on every bind, as the holder may come
                // from another item.
                if (data.isExpand) {
                    iv_expand_arrow.setImageResource(R.drawable.img_expand_arrow)
                    layout_expand_faq.expand()
                } else {
                    iv_expand_arrow.setImageResource(R.drawable.img_collapsed_arrow)
                    layout_expand_faq.collapse(false)
                }
                // The listener captures this bind's data, and the next bind replaces it, so a
                // recycled row never toggles its former item.
                layout_faq_expand.setOnClickListener {
                    // The flag and the views change together, so a later rebind shows the same
                    // state the click left.
                    if (data.isExpand) {
                        data.isExpand = false
                        iv_expand_arrow.setImageResource(R.drawable.img_collapsed_arrow)
                        layout_expand_faq.collapse(false)
                    } else {
                        data.isExpand = true
                        iv_expand_arrow.setImageResource(R.drawable.img_expand_arrow)
                        layout_expand_faq.expand()
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): FAQHolder {
        // attachToRoot is false, so the parent supplies layout params and the RecyclerView adds
        // the view itself.
        val convertView =
            LayoutInflater.from(parent?.context).inflate(R.layout.item_house_faq, parent, false)
        return FAQHolder(convertView)
    }

    override fun getItemCount(): Int = mList.size

    inner class FAQHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
