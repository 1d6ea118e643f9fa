/*
 * Shows TitleContent entries in one of two row layouts: title only when content is empty, and
 * title plus content otherwise. getItemViewType picks the type from the entry, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder asks for the type again so its cast matches
 * the holder made for that type. data is a public list that the adapter never notifies about, so
 * callers must call a notify method after changing it.
 */
package com.qs.bnb.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qs.bnb.R
import com.qs.bnb.bean.TitleContent

class TitleContentAdapter(private val context: Context):RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var data:ArrayList<TitleContent> = ArrayList()

    companion object Type {
        private const val TYPE_TITLE_ONLY = 0
        private var TYPE_TITLE_CONTENT = 1
    }

    /**
     * getItemViewType returns only the two declared types, so the else branches here and in
     * binding are not reached.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            TYPE_TITLE_ONLY -> TitleHolder(LayoutInflater.from(context).inflate(R.layout.title_layout, parent, false))
            TYPE_TITLE_CONTENT -> TitleContentHolder(LayoutInflater.from(context).inflate(R.layout.title_content_layout, parent, false))
            else -> TitleContentHolder(LayoutInflater.from(context).inflate(R.layout.title_layout, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {

        when(getItemViewType(position)) {
            TYPE_TITLE_ONLY -> {
                (holder as TitleHolder).itemView.findViewById<TextView>(R.id.titleOnly).text = data[position].title
            }
            TYPE_TITLE_CONTENT -> {
                (holder as TitleContentHolder).itemView.findViewById<TextView>(R.id.title).text = data[position].title
                holder.itemView.findViewById<TextView>(R.id.content).text = data[position].content
            }
            else -> {
                (holder as TitleHolder).itemView.findViewById<TextView>(R.id.titleOnly).text = data[position].title
            }
        }

    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * TextUtils.isEmpty counts both null and "" as empty; e.g. content "" gives TYPE_TITLE_ONLY,
     * and content "x" gives TYPE_TITLE_CONTENT.
     */
    override fun getItemViewType(position: Int): Int {
        return if (TextUtils.isEmpty(data[position].content)) TYPE_TITLE_ONLY else TYPE_TITLE_CONTENT
    }

    /**
     * Neither holder caches its views, so each bind looks them up again with findViewById.
     */
    inner class TitleContentHolder(view: View?) : RecyclerView.ViewHolder(view)
    inner class TitleHolder(view: View?) : RecyclerView.ViewHolder(view)

}
