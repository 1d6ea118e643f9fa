/*
 * Shows a flat list of StatsItems. An item whose typeId is "-1" becomes a section title, and every
 * other item becomes a category row with an icon, a name, an entry-count badge and a total amount.
 * getItemViewType picks the holder type from typeId, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills it from the same list position. Tapping a category row opens
 * either BillOrderListActivity with all its entries or BillOrderDetailActivity with the first one.
 */
package com.qs.bnb.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.qs.bnb.R
import com.qs.bnb.bean.StatsItems
import com.qs.bnb.config.BnbConfig
import com.qs.bnb.ui.activity.BillOrderDetailActivity
import com.qs.bnb.ui.activity.BillOrderListActivity
import com.qs.bnb.ui.custom.RoundBackGround

/**
 * 一级分类订单适配器
 */
class BillDetailAdapter(var context: Context, var mList: ArrayList<StatsItems>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class BillDetailTitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class BillDetailItemeHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder != null) {
            // Both holder types read the same index with no offset, because titles are entries of
            // mList themselves.
            val item = mList[position]

            if (holder is BillDetailTitleHolder) {
                holder.itemView.findViewById<TextView>(R.id.tv_detail_name).text = item.name ?: ""
            } else if (holder is BillDetailItemeHolder) {

                // The row icon is looked up by typeId in BnbConfig.balanceTypeIcon; a typeId with
                // no mapping gets img_balance_other.
                if (BnbConfig.balanceTypeIcon.containsKey(item.typeId)) {
                    holder.itemView.findViewById<ImageView>(R.id.iv_detail_icon)
                        .setImageResource(BnbConfig.balanceTypeIcon[item.typeId]!!)

                } else {
                    holder.itemView.findViewById<ImageView>(R.id.iv_detail_icon)
                        .setImageResource(R.drawable.img_balance_other)
                }

                holder.itemView.findViewById<TextView>(R.id.tv_detail_type).text = item.name ?: ""
                //当数量不少于两条时，显示数量条数
                if (item.totalCount >= 2) {
                    holder.itemView.findViewById<RoundBackGround>(R.id.rbg_type_count).text =
                        "共${item.totalCount}条"
                    holder.itemView.findViewById<RoundBackGround>(R.id.rbg_type_count).visibility =
                        View.VISIBLE
                } else {
                    // INVISIBLE rather than GONE keeps the badge's space reserved in the row.
                    holder.itemView.findViewById<RoundBackGround>(R.id.rbg_type_count).visibility =
                        View.INVISIBLE
                }
                holder.itemView.findViewById<TextView>(R.id.tv_detail_item_amount).text =
                    item.totalAmount

                holder.itemView.setOnClickListener {
                    //不少于两条时进入列表，否则直接进入详情
                    if (item.totalCount >= 2) {
                        // A null list makes the tap do nothing. The list screen also receives the
                        // name, the total amount and the typeId.
                        item.list?.let { entries ->
                            BillOrderListActivity.start(
                                context,
                                entries,
                                item.name ?: "",
                                item.totalAmount,
                                item.typeId
                            )
                        }
                    } else {
                        // When totalCount is below 2, only the first entry is opened, and a null
                        // or empty list ignores the tap.
                        item.list?.let { entries ->
                            if (entries.isNotEmpty()) {
                                BillOrderDetailActivity.start(context, entries[0], item.typeId, item.name ?: "")
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            BillDetailTitleHolder(
                LayoutInflater.from(context).inflate(R.layout.item_detaill_title, parent, false)
            )
        } else {
            BillDetailItemeHolder(
                LayoutInflater.from(context).inflate(R.layout.item_detail_type, parent, false)
            )
        }
    }

    /**
     * One row per item, titles included.
     */
    override fun getItemCount(): Int = mList.size

    /**
     * "-1" is the title marker; any other typeId, null included, gives the category row type 1.
     */
    override fun getItemViewType(position: Int): Int {

        if (mList[position].typeId == "-1") {
            return 0
        }
        return 1
    }

}
