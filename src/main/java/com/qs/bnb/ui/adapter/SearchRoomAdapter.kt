/*
 * Binds a list of Room records into RecyclerView rows, with a header row showing roomCount at
 * position 0 when search is false. getItemCount and getItemViewType use search to decide whether
 * position 0 is the header (type 0) or a room (type 1). onCreateViewHolder builds the matching
 * view, and onBindViewHolder maps the adapter position back to a list index. Each room row shows
 * the cover, title, landlord, operators, layout, price, status and a lock icon whose tap opens a
 * lock dialog. The lock-type map and hideLock are read once when the adapter is constructed, so an
 * existing adapter never sees later changes to them.
 */
package com.qs.bnb.ui.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.qs.bnb.R
import com.qs.bnb.config.BnbConfig
import com.qs.bnb.db.table.CategoryField
import com.qs.bnb.db.table.LockTypeOperator
import com.qs.bnb.net.FrescoManager
import com.qs.bnb.net.bean.Room
import com.qs.bnb.ui.activity.HouseDetailActivity
import com.qs.bnb.ui.custom.DialogChagePwd
import com.qs.bnb.ui.custom.DialogStyle1
import com.qs.bnb.util.DisplayUtils
import com.qs.bnb.util.dpToPx
import com.qs.bnb.util.isHideLock
import kotlinx.android.synthetic.main.item_room_list.view.*

class SearchRoomAdapter(val context: Context, var listener: DialogChagePwd.OnChageListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    // The setter only assigns the list; callers must call a notify method themselves after
    // replacing it, because nothing here triggers a redraw.
    var homeRoomList: ArrayList<Room> =  ArrayList()
        set(value) {
            field = value
        }

    // Lazy, but the init block below forces it during construction, so the lock-type query runs
    // when the adapter is created; a null result leaves lockTypeMap empty.
    private val lockTypeList: ArrayList<CategoryField>? by lazy {
        LockTypeOperator.getInstance().queryAll()
    }

    // When false, a room-count header occupies position 0 and every room row shifts down by one.
    var search = true

    // Keyed by the lock type id as a string so room.lock_type can be looked up directly; a missing
    // key passes null to the lock dialogs.
    val lockTypeMap = HashMap<String, String>()

    // 门锁类型 id -> 名称
    init {
        lockTypeList?.forEach {
            lockTypeMap.put(it.id.toString(), it.name)
        }
    }

    fun setCategory(data: HashMap<Int, String>?) {
        categoryMap = data
    }

    var categoryMap: HashMap<Int, String>? = null
        set(value) {
            field = value
        }

    // Shown only in the header text; setting it does not refresh the header row.
    var roomCount: Int = 0
        set(value) {
            field = value
        }

    // onCreateViewHolder relies on type 0 to build the header TextView.
    override fun getItemViewType(position: Int): Int {
        return if (position == 0 && !search) {
            0
        } else {
            1
        }
    }

    // Example: with search false and 3 rooms this returns 4 (header plus rooms); with search true
    // it returns 3.
    override fun getItemCount(): Int {
        return if (homeRoomList != null) {
            if (search) {
                homeRoomList.size
            } else {
                homeRoomList.size + 1
            }
        } else {
            0
        }
    }

    // Read once at construction; when true, every lock icon is hidden whatever room.lock_type
    // holds.
    private var hideLock = isHideLock()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // When search is false, row 0 is the room-count header and every room row is shifted down
        // by one, so roomIndex is the index into homeRoomList; with search true, position and
        // roomIndex match.
        if(position == 0 && !search) {
            if(holder is RoomCountHolder) {
                (holder.itemView as TextView).text = "在线房源数 (${roomCount})"
            }
        } else {
            // Example: with search false, position 2 gives roomIndex 1, the second room.
            var roomIndex = position
            if(!search) {
                roomIndex--
            }
            if(holder is RoomHolder) {
                val room = homeRoomList[roomIndex]
                // A non-empty cover URL loads with 4dp rounded corners; otherwise the placeholder
                // drawable is loaded, which also replaces an image left over from a recycled row.
                if (!TextUtils.isEmpty(room.cover_url)) {
                    FrescoManager.load(room.cover_url!!)
                            .roundedCorners(DisplayUtils.dpToPx(context, 4f).toFloat())
                            .into(holder.itemView.roomPhoto)
                } else {
                    FrescoManager.load(R.drawable.image_holder)
                            .into(holder.itemView.roomPhoto)
                }
                // Adds a unit only to non-empty counts: bedroom "2", parlor "1", kitchen null and
                // toilet "1" give "2室1厅1卫". If every count is empty, the description falls back to
                // the unfilled-layout text.
                val withUnit = { count: String?, unit: String ->
                    if(TextUtils.isEmpty(count)) {
                        ""
                    } else {
                        count + unit
                    }
                }
                if (TextUtils.isEmpty(room.name)) {
                    holder.itemView.roomName.text = "无房源标题"
                } else {
                    holder.itemView.roomName.text = room.name
                }

                val landloadName = room.landlord?.realName ?: ""
                val managementType = room.management_type
                // Any non-empty management_type other than "1" shows the label without the
                // landlord name and uses the manage_type_ziying drawable. An empty type or "1"
                // shows the name when there is one and uses manage_type_tuoguan.
                if(!TextUtils.isEmpty(managementType) && managementType != "1") {
                    holder.itemView.landLoadName.text = "房东："
                    holder.itemView.landLoadName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.manage_type_ziying, 0)
                } else {
                    if(TextUtils.isEmpty(landloadName)) {
                        holder.itemView.landLoadName.text = "房东："
                    } else {
                        holder.itemView.landLoadName.text = "房东：${landloadName}"
                    }
                    holder.itemView.landLoadName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.manage_type_tuoguan, 0)
                }
                // Joins the operator's name and " / " plus the aider's name after the label; a
                // missing operator with an aider present gives "管家： / name".
                holder.itemView.operator.text = StringBuilder().apply {
                    append("管家：")
                    room.operator?.realName?.let {
                        append(it)
                    }
                    room.operatorAider?.realName?.let {
                        append(" / $it")
                    }
                }.toString()

                val landordBadDesc = StringBuilder().apply {
                    append(withUnit(room.bedroom_count, "室"))
                    append(withUnit(room.parlor_count, "厅"))
                    append(withUnit(room.kitchen_count, "厨"))
                    append(withUnit(room.toilet_count, "卫"))
                }.toString()

                holder.itemView.description.text = if (TextUtils.isEmpty(landordBadDesc)) "未填写房屋户型" else landordBadDesc

                // 跳转详情
                holder.itemView.setOnClickListener {
                    // Rooms without an id do nothing on tap. The listener is replaced on every
                    // bind, so a recycled view opens the room it currently shows.
                    room.id?.let {
                        HouseDetailActivity.start(context, it, room.name?:"")
                    }
                }

                // 门锁显示
                if(!hideLock) {
                    // Lock types "1" and "6" get their own icons; any other non-empty value gets
                    // the password-lock icon.
                    if(!TextUtils.isEmpty(room.lock_type)) {
                        holder.itemView.lockType.visibility = View.VISIBLE
                        holder.itemView.lockType.setImageResource(
                                when (room.lock_type) {
                                    "1" -> R.drawable.lock_type_normal
                                    "6" -> R.drawable.lock_type_qs
                                    else -> R.drawable.lock_type_pwd
                                }
                        )
                    } else {
                        holder.itemView.lockType.visibility = View.GONE
                    }
                }else {
                    holder.itemView.lockType.visibility = View.GONE
                }

                // Types "1" and "6" open DialogStyle1 with lock_remark. Other types open
                // DialogChagePwd with door_password, the room id and the adapter's listener, but
                // only when the room has an id.
                holder.itemView.lockType.setOnClickListener {
                    if ("1".equals(room.lock_type) or "6".equals(room.lock_type)){
                        DialogStyle1(context, lockTypeMap[room.lock_type], room.lock_remark).show()
                    } else {
                        room.id?.let {
                            DialogChagePwd(context, lockTypeMap[room.lock_type], room.door_password,
                                    it, listener).show()
                        }
                    }
                }

                // 渲染价格
                room.price?.let {
                    // A null price clears the text explicitly, so a recycled row does not keep the
                    // previous room's price.
                    holder.itemView.price.text = "￥" + it
                } ?: run { holder.itemView.price.text = "" }

                if(TextUtils.isEmpty(room.status)) {
                    holder.itemView.statusText.text = ""
                } else {
                    // The status code is looked up in BnbConfig.listingStatuses; a code with no
                    // entry sets null text.
                    holder.itemView.statusText.text = BnbConfig.listingStatuses[room.status]
                }
            }

        }
    }



    // viewType 0 builds the header as a bare TextView at 20sp with 20dp horizontal and 14dp
    // vertical padding, which onBindViewHolder casts itemView back to. Every other type inflates
    // item_room_list without attaching it to the parent.
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val tv = TextView(context)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            tv.setTextColor(ContextCompat.getColor(context, R.color.color_22222B))
            tv.setPadding(dpToPx(20f), dpToPx(14f), dpToPx(20f), dpToPx(14f))
            RoomCountHolder(tv)
        } else {
            RoomHolder(LayoutInflater.from(context).inflate(R.layout.item_room_list, parent, false))
        }
    }


    // These are marker types only: binding tells header rows from room rows by checking which of
    // them the holder is.
    inner class RoomCountHolder(view: View?) : RecyclerView.ViewHolder(view)

    inner class RoomHolder(view: View?) : RecyclerView.ViewHolder(view)
}
