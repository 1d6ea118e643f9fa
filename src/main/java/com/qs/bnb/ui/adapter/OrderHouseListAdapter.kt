/*
 * Adapter for a RecyclerView that shows one row per house, with the house's check-in order, its
 * checkout order, a room-name line styled by room status, and contact actions: dial, SMS and a
 * cleaner dialog. Rows come in through the constructor, refreshDate or addMoreData into mList.
 * onBindViewHolder passes each row to bindView, which rewrites every view in the row. Tap handlers
 * share lastPosition, selectedPosition and visiblePosition. When a contact popup opens on one row,
 * these fields make the row opened before it rebind and hide its popups. hideContact, fixed at
 * construction, hides the contact icons and the 【第三方】 suffix.
 */
package com.qs.bnb.ui.adapter

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.qs.bnb.R
import com.qs.bnb.bean.HouseData
import com.qs.bnb.ui.activity.SendMessageActivity
import com.qs.bnb.ui.custom.DialDialog
import com.qs.bnb.util.getCountryLabel

/**
 * The caller's list is copied element by element into mList, so later changes to that list show up
 * only after refreshDate or addMoreData.
 */
class OrderHouseListAdapter(var context: Context, list: ArrayList<HouseData>, hideContact: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The initial true is always replaced in init by the constructor argument, and nothing else
     * writes it, so it stays fixed for the adapter's lifetime.
     */
    private var hideContact = true
    /**
     * The adapter's own row storage; getItemCount and every bind read it, and only the three
     * methods that fill it change it.
     */
    private val mList: ArrayList<HouseData> by lazy {
        ArrayList<HouseData>()
    }

    /**
     * Position of the row whose contact popup was opened most recently, or -1 before any popup has
     * been opened.
     */
    private var lastPosition = -1
    /**
     * Holds the previous value of lastPosition, copied just before lastPosition is overwritten in
     * a popup tap handler.
     */
    private var selectedPosition = -1
    /**
     * Position whose next bind must hide both popups; it is never reset, so every later bind of
     * that position hides them until another value is assigned.
     */
    private var visiblePosition = -1

    /**
     * One dialog shared by all rows; each cleaner tap refills it with that row's cleaner before
     * showing it.
     */
    private var dialDialog: DialDialog? = DialDialog(context)

    init {
        this.hideContact = hideContact
        mList.addAll(list)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The cast holds because createHolder is the only source of holders and always builds an
        // OrderHouseHolder.
        bindView(holder as OrderHouseHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    fun refreshDate(list: ArrayList<HouseData>) {
        // Clearing first makes this a full replacement; notifyDataSetChanged then rebinds every
        // visible row.
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }

    fun addMoreData(list: ArrayList<HouseData>) {
        // Appends after the existing rows but still notifies the whole data set, so every visible
        // row is rebound.
        mList.addAll(list)
        notifyDataSetChanged()
    }


    /**
     * Holders are recycled, so each section writes both its filled state and its empty state; a
     * branch that set only one would leave values from an earlier house in the row.
     */
    fun bindView(holder: OrderHouseHolder?, position: Int) {
        // There is no matching branch that makes these icons visible; because hideContact never
        // changes, no recycled holder needs them restored.
        if (hideContact) {
            holder?.itemView?.findViewById<ImageView>(R.id.tv_guest_phone)?.visibility = View.INVISIBLE
            holder?.itemView?.findViewById<ImageView>(R.id.iv_checkin_contact)?.visibility = View.INVISIBLE
        }
        val house = mList[position]

        if (holder != null) {
            var name = house.name
            // The title replaces the name only when the name is empty and the title is not; for
            // example, name "" with title "A" shows "A", and with both empty the empty name is
            // kept.
            if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(house.title)) {
                name = house.title!!
            }

            // The check-in order decides the room line when present; the checkout order is used
            // only when there is no check-in order, and with neither the plain name is shown.
            // Status 3 gets the "[已下线]" prefix and a dimmed colour.
            if(house.checkin_order != null) {
                if (house.checkin_order.room.status == 3) {
                    holder.itemView.findViewById<TextView>(R.id.tv_room_name).setTextColor(ContextCompat.getColor(context, R.color.color_80474d53))
                    // The suffix needs managementType 2 and visible contacts. Example: name "Sea",
                    // status 3, managementType 2, hideContact false gives "[已下线] Sea【第三方】" in the
                    // dimmed colour.
                    if (house.checkin_order.room.managementType == 2 && !hideContact) {
                        holder.itemView.findViewById<TextView>(R.id.tv_room_name).text = "[已下线] $name【第三方】"
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tv_room_name).text = "[已下线] $name"
                    }
                }else{
                    holder.itemView.findViewById<TextView>(R.id.tv_room_name).setTextColor(ContextCompat.getColor(context, R.color.color_474d53))
                    if (house.checkin_order.room.managementType == 2 && !hideContact) {
                        holder.itemView.findViewById<TextView>(R.id.tv_room_name).text = "$name【第三方】"
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tv_room_name).text = name
                    }
                }
            }else if (house.checkout_order != null){
                // Same rules as the check-in branch, but reading the checkout order's room.
                if (house.checkout_order.room.status == 3) {
                    holder.itemView.findViewById<TextView>(R.id.tv_room_name).setTextColor(ContextCompat.getColor(context, R.color.color_80474d53))
                    if (house.checkout_order.room.managementType == 2 && !hideContact) {
                        holder.itemView.findViewById<TextView>(R.id.tv_room_name).text = "[已下线] $name【第三方】"
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tv_room_name).text = "[已下线] $name"
                    }
                }else {
                    holder.itemView.findViewById<TextView>(R.id.tv_room_name).setTextColor(ContextCompat.getColor(context, R.color.color_474d53))
                    if (house.checkout_order.room.managementType == 2 && !hideContact) {
                        holder.itemView.findViewById<TextView>(R.id.tv_room_name).text = "$name【第三方】"
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tv_room_name).text = name
                    }
                }
            }else{
                // The normal colour is set again here because a recycled holder may still carry
                // the dimmed colour.
                holder.itemView.findViewById<TextView>(R.id.tv_room_name).setTextColor(ContextCompat.getColor(context, R.color.color_474d53))
                holder.itemView.findViewById<TextView>(R.id.tv_room_name).text = name
            }
        }
        if (house.checkout_order != null) {
            holder?.itemView?.findViewById<TextView>(R.id.tv_no_checkout)?.visibility = View.INVISIBLE
            // Visibility set here is overwritten below by the managementType check.
            holder?.itemView?.findViewById<TextView>(R.id.tv_clean)?.visibility = View.VISIBLE
            holder?.itemView?.findViewById<TextView>(R.id.tv_checkout_time)?.text = house.checkout_order.checkout_time
            holder?.itemView?.findViewById<TextView>(R.id.tv_guest_name)?.text = house.checkout_order.real_name
            holder?.itemView?.findViewById<TextView>(R.id.tv_citizenship)?.text = getCountryLabel(this,house.checkout_order.citizenship)
            // Reached when this row was the earlier popup row and notifyItemChanged rebound it;
            // both popups close.
            if (position == visiblePosition) {
                holder?.itemView?.findViewById<RelativeLayout>(R.id.layout_contact_pop)?.visibility = View.INVISIBLE
                holder?.itemView?.findViewById<RelativeLayout>(R.id.layout_checkin_contact_pop)?.visibility = View.INVISIBLE
            }

            // 保洁预约
            holder?.itemView?.findViewById<TextView>(R.id.tv_clean)?.setOnClickListener {
                // The listener is installed on every bind, but it does something only when a
                // cleaner is booked; the dialog gets this row's cleaner name and phone on each
                // tap.
                if (house.checkout_order.is_cleaner) {
                    dialDialog?.updateInfo(house.checkout_order.cleaner_name, house.checkout_order.cleaner_phone)
                    dialDialog?.show()
                }
            }
            // GONE under managementType 2 frees the button's space. Otherwise the text and colour
            // follow is_cleaner. isClickable is set after setOnClickListener because Android's
            // setOnClickListener makes the view clickable again.
            if (house.checkout_order.room.managementType == 2) {
                holder?.itemView?.findViewById<TextView>(R.id.tv_clean)?.visibility = View.GONE
            }else{
                holder?.itemView?.findViewById<TextView>(R.id.tv_clean)?.visibility = View.VISIBLE
                if (house.checkout_order.is_cleaner) {
                    holder?.itemView?.findViewById<TextView>(R.id.tv_clean)?.setTextColor(context.resources.getColor(R.color.color_22222B))
                    holder?.itemView?.findViewById<TextView>(R.id.tv_clean)?.text = context.getString(R.string.contact_clean)
                    holder?.itemView?.findViewById<TextView>(R.id.tv_clean)?.isClickable = true
                } else {
                    holder?.itemView?.findViewById<TextView>(R.id.tv_clean)?.setTextColor(context.resources.getColor(R.color.color_EA5B55))
                    holder?.itemView?.findViewById<TextView>(R.id.tv_clean)?.text = context.getString(R.string.not_subscribe_clean)
                    holder?.itemView?.findViewById<TextView>(R.id.tv_clean)?.isClickable = false
                }
            }

            // 打电话
            holder?.itemView?.findViewById<TextView>(R.id.layout_call_phone)?.setOnClickListener {
                // The popup is closed before the dialer opens, so it is gone when the user
                // returns.
                holder.itemView.findViewById<RelativeLayout>(R.id.layout_contact_pop)?.visibility = View.INVISIBLE
                // ACTION_DIAL only fills the number into the dialer and places no call.
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed when context is not an Activity.
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + house.checkout_order.mobile_num))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }

            // 发短信
            holder?.itemView?.findViewById<TextView>(R.id.layout_send_sms)?.setOnClickListener {
                holder.itemView.findViewById<RelativeLayout>(R.id.layout_contact_pop)?.visibility = View.INVISIBLE
                // Only the checkout order's id is passed; the message screen works from that id.
                SendMessageActivity.start(context, house.checkout_order.id)
            }
            // Greyed and made non-clickable under managementType 2; this comes after the listener
            // above for the same clickability reason as the cleaner button.
            if (house.checkout_order.room.managementType == 2) {
                holder?.itemView?.findViewById<TextView>(R.id.layout_send_sms)?.setTextColor(ContextCompat.getColor(context, R.color.color_D7D7D7))
                holder?.itemView?.findViewById<TextView>(R.id.layout_send_sms)?.isClickable = false
            } else {
                holder?.itemView?.findViewById<TextView>(R.id.layout_send_sms)?.setTextColor(ContextCompat.getColor(context, R.color.color_22222B))
                holder?.itemView?.findViewById<TextView>(R.id.layout_send_sms)?.isClickable = true
            }

            holder?.itemView?.findViewById<ImageView>(R.id.tv_guest_phone)?.setOnClickListener {
                // A second tap on the icon only closes the open popup and leaves the position
                // fields alone.
                if (holder.itemView.findViewById<RelativeLayout>(R.id.layout_contact_pop).isShown) {
                    holder.itemView.findViewById<RelativeLayout>(R.id.layout_contact_pop).visibility = View.INVISIBLE
                } else {
                    // Example: open on row 2 first gives selected -1 and last 2, with no notify. A
                    // later open on row 5 gives selected 2, last 5 and visible 2, and rebinding
                    // row 2 closes its popups.
                    selectedPosition = lastPosition
                    lastPosition = position
                    if (selectedPosition != -1) {
                        if (selectedPosition != position) {
                            visiblePosition = selectedPosition
                            notifyItemChanged(selectedPosition)
                        }
                    }
                    holder.itemView.findViewById<RelativeLayout>(R.id.layout_contact_pop).visibility = View.VISIBLE
                    // Only one of the row's two popups is open at a time.
                    holder.itemView.findViewById<RelativeLayout>(R.id.layout_checkin_contact_pop).visibility = View.INVISIBLE
                    slideInView(holder.itemView.findViewById<RelativeLayout>(R.id.layout_contact_pop))
                }
            }
        } else {
            // With no checkout order, the placeholder text is shown and the cleaning button is
            // hidden but keeps its space. The guest line and the contact popup of a house this
            // holder showed before are cleared.
            holder?.itemView?.findViewById<TextView>(R.id.tv_no_checkout)?.visibility = View.VISIBLE
            holder?.itemView?.findViewById<TextView>(R.id.tv_clean)?.visibility = View.INVISIBLE
            holder?.itemView?.findViewById<TextView>(R.id.tv_checkout_time)?.text = ""
            holder?.itemView?.findViewById<TextView>(R.id.tv_guest_name)?.text = ""
            holder?.itemView?.findViewById<TextView>(R.id.tv_citizenship)?.text = ""
            holder?.itemView?.findViewById<RelativeLayout>(R.id.layout_contact_pop)?.visibility = View.INVISIBLE
        }

        if (house.checkin_order != null) {
            holder?.itemView?.findViewById<TextView>(R.id.tv_not_checkin)?.visibility = View.INVISIBLE
            holder?.itemView?.findViewById<TextView>(R.id.tv_checkin_time)?.text = house.checkin_order.checkin_time
            holder?.itemView?.findViewById<TextView>(R.id.tv_guest_name_in)?.text = house.checkin_order.real_name
            holder?.itemView?.findViewById<TextView>(R.id.tv_citizenship_in)?.text = getCountryLabel(this,house.checkin_order.citizenship)
            // This is the same visiblePosition check as in the checkout section, so a row with
            // both orders closes its popups here as well.
            if (position == visiblePosition) {
                holder?.itemView?.findViewById<RelativeLayout>(R.id.layout_contact_pop)?.visibility = View.INVISIBLE
                holder?.itemView?.findViewById<RelativeLayout>(R.id.layout_checkin_contact_pop)?.visibility = View.INVISIBLE
            }

            // 未离店联系客人
            holder?.itemView?.findViewById<ImageView>(R.id.iv_checkin_contact)?.setOnClickListener {
                // Toggles the check-in popup with the same bookkeeping as the checkout icon. Both
                // kinds share lastPosition, so opening either kind on another row closes whichever
                // one was open before.
                if (holder.itemView.findViewById<RelativeLayout>(R.id.layout_checkin_contact_pop).isShown) {
                    holder.itemView.findViewById<RelativeLayout>(R.id.layout_checkin_contact_pop).visibility = View.INVISIBLE
                } else {
                    selectedPosition = lastPosition
                    lastPosition = position
                    if (selectedPosition != -1) {
                        if (selectedPosition != position) {
                            visiblePosition = selectedPosition
                            notifyItemChanged(selectedPosition)
                        }
                    }
                    holder.itemView.findViewById<RelativeLayout>(R.id.layout_checkin_contact_pop).visibility = View.VISIBLE
                    holder.itemView.findViewById<RelativeLayout>(R.id.layout_contact_pop).visibility = View.INVISIBLE
                    slideInView(holder.itemView.findViewById<RelativeLayout>(R.id.layout_checkin_contact_pop))
                }
            }

            // 未离店打电话
            holder?.itemView?.findViewById<TextView>(R.id.layout_checkin_call_phone)?.setOnClickListener {
                holder.itemView.findViewById<RelativeLayout>(R.id.layout_checkin_contact_pop)?.visibility = View.INVISIBLE
                // Dials the check-in guest's number, with the same flag and dialer-only behaviour
                // as the checkout dial.
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + house.checkin_order.mobile_num))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }

            // 未离店发短信
            holder?.itemView?.findViewById<TextView>(R.id.layout_checkin_send_msg)?.setOnClickListener {
                holder.itemView.findViewById<RelativeLayout>(R.id.layout_checkin_contact_pop)?.visibility = View.INVISIBLE
                SendMessageActivity.start(context, house.checkin_order.id)
            }
            // managementType 2 greys out SMS for the check-in guest too, set after the listener so
            // the flag is not overridden.
            if (house.checkin_order.room.managementType == 2) {
                holder?.itemView?.findViewById<TextView>(R.id.layout_checkin_send_msg)?.setTextColor(ContextCompat.getColor(context, R.color.color_D7D7D7))
                holder?.itemView?.findViewById<TextView>(R.id.layout_checkin_send_msg)?.isClickable = false
            } else {
                holder?.itemView?.findViewById<TextView>(R.id.layout_checkin_send_msg)?.setTextColor(ContextCompat.getColor(context, R.color.color_22222B))
                holder?.itemView?.findViewById<TextView>(R.id.layout_checkin_send_msg)?.isClickable = true
            }
        } else {
            // Empty check-in state: placeholder shown, guest fields blanked, and the check-in
            // popup closed so a recycled row cannot keep one open.
            holder?.itemView?.findViewById<TextView>(R.id.tv_not_checkin)?.visibility = View.VISIBLE
            holder?.itemView?.findViewById<TextView>(R.id.tv_checkin_time)?.text = ""
            holder?.itemView?.findViewById<TextView>(R.id.tv_guest_name_in)?.text = ""
            holder?.itemView?.findViewById<TextView>(R.id.tv_citizenship_in)?.text = ""
            holder?.itemView?.findViewById<RelativeLayout>(R.id.layout_checkin_contact_pop)?.visibility = View.INVISIBLE
        }

        // Any touch event reaching the row closes both of its popups. It also rebinds the last
        // popup row with visiblePosition set to it, so that row closes too. This runs for each
        // down, move and up event. Returning false leaves the event unconsumed, so the row's own
        // handling still runs.
        holder?.itemView?.setOnTouchListener { v, event ->
            holder.itemView.findViewById<RelativeLayout>(R.id.layout_contact_pop).visibility = View.INVISIBLE
            holder.itemView.findViewById<RelativeLayout>(R.id.layout_checkin_contact_pop).visibility = View.INVISIBLE
            if (lastPosition != -1) {
                visiblePosition = lastPosition
                notifyItemChanged(lastPosition)
            }
            false
        }
    }

    private fun slideInView(view: View) {
        // Starts the view one full width to the right and moves it back to translationX 0 over 100
        // ms; for a width of 240 px it slides in from +240 to 0.
        ObjectAnimator.ofFloat(view, "translationX", view.width.toFloat(), 0f)
                .setDuration(100).start()
    }

    fun createHolder(parent: ViewGroup?, viewType: Int): OrderHouseHolder {
        val inflater = LayoutInflater.from(context)
        // attachToRoot is false because RecyclerView attaches item views itself; viewType is
        // ignored since every row uses the same layout.
        return OrderHouseHolder(inflater.inflate(R.layout.item_order_house, parent, false))
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * A bare holder; bindView looks up each child with findViewById on every bind instead of
     * caching the views.
     */
    inner class OrderHouseHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
