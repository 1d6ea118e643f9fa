/*
 * Shows a bottom dialog that lists extra guests. The constructor inflates the layout, wires the
 * close button and fills a vertical RecyclerView through MoreGuestAdapter, which binds each
 * OtherGuest into a MoreGuestHolder. show() builds the Dialog on its first call and reuses it
 * afterwards, so the close button does nothing until show() has run.
 */
package com.qs.bnb.ui.custom

import android.app.Dialog
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.qs.bnb.R
import com.qs.bnb.bean.OtherGuest
import com.qs.bnb.util.DisplayUtils

class DialogMoreGuest(var context: Context, guests: ArrayList<OtherGuest>) {

    private var dialog: Dialog? = null

    private var view: View = LayoutInflater.from(context).inflate(R.layout.dialog_more_guest, null)

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: MoreGuestAdapter

    init {
        view.findViewById<RelativeLayout>(R.id.closeMoreGuest).setOnClickListener {
            dialog?.dismiss()
        }
        this.recyclerView = view.findViewById(R.id.recyclerView)
        this.recyclerView.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        this.adapter = MoreGuestAdapter(context)
        this.recyclerView.adapter = adapter
        // The guest references are added to the adapter's own list, so later changes to the passed
        // list do not appear. notifyDataSetChanged is called because the list is filled after the
        // adapter is attached.
        this.adapter.dataList.addAll(guests)
        this.adapter.notifyDataSetChanged()
    }

    fun show() {
        if (dialog == null) {
            // Half the screen height, truncated: a 1920 px screen gives 960 px. It is computed
            // only when the dialog is first built.
            val ph = (DisplayUtils.getScreenHeight(context) * 0.5f).toInt()
            dialog = Dialog(context, R.style.dialog_lock).apply {
                setContentView(view)
                setCancelable(true)
                window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ph)
                window.setGravity(Gravity.BOTTOM)
            }
        }
        dialog?.show()
    }

    class MoreGuestAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * This list is public and mutable, so callers that change it must notify the adapter
         * themselves.
         */
        var dataList = arrayListOf<OtherGuest>()

        override fun getItemCount(): Int {
            return dataList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            return MoreGuestHolder(LayoutInflater.from(context).inflate(R.layout.item_dialog_more_guest, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            if (holder is MoreGuestHolder) {
                val guest = dataList[position]
                // Numbering starts at 2: position 0 shows the roomer string followed by 2, and
                // position 1 shows it followed by 3.
                holder.guestTitle.text = context.getString(R.string.roomer) + (position + 2)
                holder.guestName.text = guest.name
                holder.identify.text = guest.identity_num
            }
        }

    }

    class MoreGuestHolder(view: View?) : RecyclerView.ViewHolder(view) {
        /**
         * Throws if the item view is null or any of these ids is missing from it.
         */
        val guestTitle: TextView = view?.findViewById<TextView>(R.id.guestTitle)!!
        val guestName: TextView = view?.findViewById<TextView>(R.id.tvGuestName)!!
        val identify: TextView = view?.findViewById<TextView>(R.id.tvIdentify)!!
    }

}
