/*
 * Shows room search results in a RecyclerView and highlights each literal occurrence of the search
 * word in red, once in the room's name and once in its title. The caller builds the adapter with a
 * context and optional rooms, then sets the search word, the landlord mode and a click listener.
 * updateData swaps in new results and clearData empties them, and both make every row rebind. When
 * bound, a row copies its room's name and title into styled text, switches the third-party flag by
 * the management type and reports the room id when tapped.
 */
package com.qs.bnb.ui.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qs.bnb.R
import com.qs.bnb.net.bean.Room
import java.util.regex.Pattern

class OrderSearchAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private var context: Context

    private val roomList by lazy { ArrayList<Room>() }

    /**
     * Starts empty, and setPatternWord does not notify, so a new word only shows up in rows bound
     * after the change, for example after updateData.
     */
    private var patternWord: String

    var listener: OnItemClickListener? = null

    /**
     * When true, the third-party flags stay hidden whatever the management type. Like the search
     * word, changing it needs a later rebind before it shows.
     */
    private var landlord = false

    /**
     * A null list leaves the adapter empty. The rooms are added to the adapter's own list, so
     * later changes to the caller's list are not seen until updateData.
     */
    constructor(context: Context, list: ArrayList<Room>?) : super() {
        this.context = context
        this.patternWord = ""
        list?.let {
            roomList.addAll(it)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        bindHolder(holder as OrderSearchHolder?, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    interface OnItemClickListener {
        fun onItemClick(roomId: String)
    }

    /**
     * The context is used only to inflate item_order_search rows in createHolder.
     */
    fun setContext(context: Context) {
        this.context = context
    }

    fun setPatternWord(patternWord: String) {
        this.patternWord = patternWord
    }

    fun setLandlord(landlord: Boolean) {
        this.landlord = landlord
    }

    fun updateData(list: ArrayList<Room>) {
        roomList.clear()
        roomList.addAll(list)
        notifyDataSetChanged()
    }

    fun clearData() {
        roomList.clear()
        notifyDataSetChanged()
    }

    private fun createHolder(parent: ViewGroup?, viewType: Int): OrderSearchHolder {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.item_order_search, parent, false)
        return OrderSearchHolder(view)
    }

    /**
     * Every branch below sets both the text and the flag visibility, because holders are recycled.
     * A row that once showed a flag would otherwise keep it for a room that should not have one.
     */
    private fun bindHolder(holder: OrderSearchHolder?, position: Int) {
        holder?.let {
            val room = roomList[position]
            // When the name is empty the title fills the name row too, so both rows can show the
            // same text. When both are empty the name row is cleared.
            var name = room.name
            if (TextUtils.isEmpty(name)) {
                name = room.title
            }
            if (!TextUtils.isEmpty(name)) {
                val style = SpannableString(name)
                // The search word is matched literally, so regex characters it holds match
                // themselves.
                val matcher = Pattern.compile(Pattern.quote(patternWord)).matcher(style)
                // Each match gets its own span. For example, the word "ab" in "abcab" colours
                // characters 0 to 2 and 3 to 5.
                while (matcher.find()) {
                    val start = matcher.start()
                    val end = matcher.end()
                    val span = ForegroundColorSpan(Color.RED)
                    style.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                // For example, management type "2" with landlord false shows the flag, while type
                // "1", or landlord true, hides it.
                if (!TextUtils.isEmpty(room.management_type)) {
                    // management type 2 shows the third-party flag, except for landlords
                    if (room.management_type != null && 2 == room.management_type?.toInt() && landlord == false) {
                        holder.itemView.findViewById<TextView>(R.id.room_name).text = style
                        holder.itemView.findViewById<TextView>(R.id.tv_third_flag_name).visibility = View.VISIBLE
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.room_name).text = style
                        holder.itemView.findViewById<TextView>(R.id.tv_third_flag_name).visibility = View.GONE
                    }
                } else {
                    holder.itemView.findViewById<TextView>(R.id.room_name).text = style
                    holder.itemView.findViewById<TextView>(R.id.tv_third_flag_name).visibility = View.GONE
                }
            } else {
                holder.itemView.findViewById<TextView>(R.id.room_name).text = ""
                holder.itemView.findViewById<TextView>(R.id.tv_third_flag_name).visibility = View.GONE
            }
            // The title row is highlighted the same way, and its own flag follows the same
            // management-type rule separately from the name row.
            if (!TextUtils.isEmpty(room.title)) {
                val style = SpannableString(room.title)
                val matcher = Pattern.compile(Pattern.quote(patternWord)).matcher(style)
                while (matcher.find()) {
                    val start = matcher.start()
                    val end = matcher.end()
                    val span = ForegroundColorSpan(Color.RED)
                    style.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                if (!TextUtils.isEmpty(room.management_type)) {
                    if (room.management_type != null && 2 == room.management_type?.toInt() && landlord == false) {
                        holder.itemView.findViewById<TextView>(R.id.room_title).text = style
                        holder.itemView.findViewById<TextView>(R.id.tv_third_flag_title).visibility = View.VISIBLE
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.room_title).text = style
                        holder.itemView.findViewById<TextView>(R.id.tv_third_flag_title).visibility = View.GONE
                    }
                } else {
                    holder.itemView.findViewById<TextView>(R.id.room_title).text = style
                    holder.itemView.findViewById<TextView>(R.id.tv_third_flag_title).visibility = View.GONE
                }
            } else {
                holder.itemView.findViewById<TextView>(R.id.room_title).text = ""
                holder.itemView.findViewById<TextView>(R.id.tv_third_flag_title).visibility = View.GONE
            }
            // The divider is hidden only under the last row. With 5 rooms, position 4 hides it and
            // positions 0 to 3 show it. A full rebind from updateData keeps this right when the
            // size changes.
            if (position == itemCount - 1) {
                holder.itemView.findViewById<View>(R.id.search_words_divider).visibility = View.GONE
            } else {
                holder.itemView.findViewById<View>(R.id.search_words_divider).visibility = View.VISIBLE
            }
            // The click reports the room captured at bind time, and a null id is sent as an empty
            // string.
            holder?.itemView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    listener?.onItemClick(room.id ?: "")
                }
            })
        }
    }

    override fun getItemCount() = roomList.size

    /**
     * The holder keeps no view references, so bindHolder looks up each view by id every time.
     */
    inner class OrderSearchHolder : RecyclerView.ViewHolder {

        constructor(itemView: View) : super(itemView)
    }
}
