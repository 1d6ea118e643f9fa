/*
 * Shows a bill's order list with one header row for the total fee, followed by one row per
 * StatsItemType in list. getItemViewType gives type 0 to position 0 and type 1 to every other
 * position. onCreateViewHolder inflates the layout for that type, and onBindViewHolder fills it,
 * reading list one position behind the adapter position. Tapping a list row opens
 * BillOrderDetailActivity with that row's item and the adapter's typeId and title.
 */
package com.qs.bnb.ui.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qs.bnb.R
import com.qs.bnb.bean.StatsItemType
import com.qs.bnb.ui.activity.BillOrderDetailActivity

/**
 * title sets the header's label and colour and names rows that have no order, fee is shown as-is
 * in the header, and typeId is only passed on to the detail screen.
 */
class BillOrderAdapter(var context: Context, var typeId: String, var title: String, var fee: String, var list: ArrayList<StatsItemType>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type 0 gets the total layout and TotalOrderHolder, and any other value gets the list
     * layout. The type values must therefore stay in step with getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val root = LayoutInflater.from(context).inflate(R.layout.item_bill_order_total,parent, false)
            TotalOrderHolder(root)
        } else {
            val root = LayoutInflater.from(context).inflate(R.layout.item_bill_order_list,parent, false)
            BillOrderHolder(root)
        }
    }

    // The first row is the total, the rest are the list entries
    override fun getItemCount() = list.size + 1

    /**
     * With three items, positions 1 to 3 are list rows that map to list indices 0 to 2.
     */
    override fun getItemViewType(position: Int) = if(position == 0) 0 else 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder!=null){
            if(holder is TotalOrderHolder){
                // A title containing 收入 is treated as income: the header reads 总收入 and the total
                // uses color_02AD58. Any other title gets 总支出 and color_EF6147.
                if(title.contains("收入")){
                    holder.itemView.findViewById<TextView>(R.id.tv_balance_title).text = "总收入"
                    holder.itemView.findViewById<TextView>(R.id.tv_total_cost).setTextColor(ContextCompat.getColor(context,R.color.color_02AD58))
                }else{
                    holder.itemView.findViewById<TextView>(R.id.tv_balance_title).text = "总支出"
                    holder.itemView.findViewById<TextView>(R.id.tv_total_cost).setTextColor(ContextCompat.getColor(context,R.color.color_EF6147))
                }
                holder.itemView.findViewById<TextView>(R.id.tv_total_cost).text = fee
            }else if(holder is BillOrderHolder){
                // One is subtracted for the header row, so position 1 binds list[0].
                val item = list[position - 1]
                // A null orderId counts as 0. A positive id marks an order row that shows
                // platform, check-in date and order income. Other rows show the adapter title with
                // the item's own date and amount.
                if((item.orderId?:0L)>0){
                    holder.itemView.findViewById<TextView>(R.id.tv_item_name).text  = item.platformName
                    holder.itemView.findViewById<TextView>(R.id.tv_item_date).text = item.checkinDate
                    holder.itemView.findViewById<TextView>(R.id.tv_item_fee).text = item.orderIncome
                }else{
                    holder.itemView.findViewById<TextView>(R.id.tv_item_name).text  = title
                    holder.itemView.findViewById<TextView>(R.id.tv_item_date).text = item.date
                    holder.itemView.findViewById<TextView>(R.id.tv_item_fee).text = item.amount
                }
                // The listener is set again on every bind, so a recycled row opens the item it
                // shows now.
                holder.itemView.setOnClickListener {
                    BillOrderDetailActivity.start(context,item,typeId,title)
                }
            }
        }
    }

    inner class TotalOrderHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class BillOrderHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
