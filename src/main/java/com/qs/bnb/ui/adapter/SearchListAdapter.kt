/*
 * Shows rooms as search-result rows and colours every literal occurrence of the current search
 * word red in the room name, title and landlord real name. Each bind compiles one pattern from
 * patternWord and reuses it for all three texts. Tapping a row finishes the hosting activity, then
 * opens the detail screen for that room if it has an id. patternWord and homeRoomList are plain
 * fields, so whoever changes them must notify the adapter to get a redraw.
 */
package com.qs.bnb.ui.adapter

import android.app.Activity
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
import com.qs.bnb.ui.activity.HouseDetailActivity
import java.util.regex.Pattern

class SearchListAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Quoted before it is compiled, so characters such as "." or "*" in the search word only match
     * themselves.
     */
    var patternWord:String =""


     var homeRoomList:ArrayList<Room> = ArrayList<Room>()

    override fun getItemCount(): Int {
        return homeRoomList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_search_words,parent,false)
        return SearchWordsHolder(view)
    }

    /**
     * Only SearchWordsHolder rows are bound; any other holder type is left untouched.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if(holder is SearchWordsHolder){
             val room = homeRoomList[position]
            //房源名称
            val ss = SpannableString(room.name?:"")
            // the search word is matched literally
            val pattern=Pattern.compile(Pattern.quote(patternWord))
            val matcher = pattern.matcher(ss)
            // Each find() resumes after the previous match, so matches never overlap: searching
            // "aa" in "aaa" colours only characters 0 to 1.
            while (matcher.find()) {
                val start: Int = matcher.start()
                val end:Int=  matcher.end()
                val redSpan = ForegroundColorSpan(Color.RED)
                ss.setSpan(redSpan, start, end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            holder.nameView.text = ss

            // A null or empty title clears the view, so a recycled row never shows the previous
            // room's title.
            if(TextUtils.isEmpty(room.title)) {
                (holder.itemView.findViewById(R.id.room_title) as TextView).text = ""
            }else {
                if (room.title != null) {
                    (holder.itemView.findViewById(R.id.room_title) as TextView).text = SpannableString(room.title).also { ss->

                        val matcher = pattern.matcher(ss)
                        while (matcher.find()) {
                            val start: Int = matcher.start()
                            val end: Int = matcher.end()
                            val redSpan = ForegroundColorSpan(Color.RED)
                            ss.setSpan(redSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }


                    }
                }
            }

            (holder.itemView.findViewById(R.id.tv_user_name )as TextView).text =SpannableString(room.landlord?.realName?:"").also { ss->

                val matcher = pattern.matcher(ss)
                while (matcher.find()) {
                    val start: Int = matcher.start()
                    val end:Int=  matcher.end()
                    val redSpan = ForegroundColorSpan(Color.RED)
                    ss.setSpan(redSpan, start, end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }


            }

            // The last row hides its divider; the else branch restores it when a recycled view
            // moves off the end.
            if(position ==itemCount-1){
                holder.dividerView.visibility = View.GONE
            }else{
                holder.dividerView.visibility = View.VISIBLE
            }
            // The cast needs the adapter to be built with an Activity context, or the click
            // throws. A room with a null id only finishes the activity.
            holder.itemView.setOnClickListener {
                (context as Activity).finish()
                homeRoomList[position].id?.let{houseId->
                   HouseDetailActivity.start(context,houseId,homeRoomList[position].name?:"")
                }



            }

        }


    }


    /**
     * Caches only the name and divider views; the title and landlord views are looked up again on
     * every bind.
     */
    inner class SearchWordsHolder(view: View):RecyclerView.ViewHolder(view) {
        val nameView:TextView = view.findViewById(R.id.tv_house_name)

        val dividerView: View = view.findViewById(R.id.v_divider_head)
    }



}
