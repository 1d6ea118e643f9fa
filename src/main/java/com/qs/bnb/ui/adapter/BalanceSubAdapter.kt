/*
 * Shows a list of balance entries in a RecyclerView as one total header followed by one row per
 * entry. Callers fill dataList, totalExpenditure and houseStatus and then notify the adapter.
 * getItemViewType marks position 0 as the header, and onCreateViewHolder inflates the matching
 * layout. An entry with an empty costType is bound as income, labelled by incomeName and payee;
 * any other entry is bound as expenditure, labelled by costName and payer. Tapping a row opens
 * BalanceDetailActivity with that entry.
 */
package com.qs.bnb.ui.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.qs.bnb.R
import com.qs.bnb.bean.BalanceDetail
import com.qs.bnb.ui.activity.BalanceDetailActivity

class BalanceSubAdapter(
    val context: Context, private val title: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This value is passed to BalanceDetailActivity on tap. The click lambda reads the field when
     * the tap happens, so a change made after binding still reaches rows already on screen.
     */
    var houseStatus = 0

    /**
     * These are the costType codes whose costName becomes the row label; any other non-empty
     * costType falls back to title.
     */
    private val expenseCostTypes = setOf("3002", "3003", "3001", "3004")

    /**
     * These are the incomeType ids whose incomeName becomes the label on income rows; other income
     * rows show title.
     */
    private val incomeTypeIds = setOf("4", "5")

    /**
     * The row count is derived from this list on every query, so replacing or changing it needs a
     * notify call on the adapter.
     */
    var dataList = ArrayList<BalanceDetail>()

    /**
     * Text of the header amount; it shows "-" until a caller assigns a value.
     */
    var totalExpenditure: String = "-"

    inner class TotalExpenditureHolder(view: View?) : RecyclerView.ViewHolder(view)

    inner class BalanceItemHolder(view: View?) : RecyclerView.ViewHolder(view)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is TotalExpenditureHolder) {
            holder.itemView.findViewById<TextView>(R.id.totalExpenditure)
                .text = totalExpenditure

            // The header reads dataList[0] to choose the income or expenditure wording; it is only
            // bound when dataList holds an entry, as getItemCount counts no header without one.
            holder.itemView.findViewById<TextView>(R.id.total).text =
                if (TextUtils.isEmpty(dataList[position].costType)) context.getString(R.string.total_income)
                else context.getString(R.string.total_expenditure)

            // This uses the same test as the label: an empty costType on the first entry picks
            // color_50CD8B and any other value picks color_ea5b55, so the header label and colour
            // always match.
            holder.itemView.findViewById<TextView>(R.id.totalExpenditure).setTextColor(
                if (TextUtils.isEmpty(dataList[position].costType)) ContextCompat.getColor(
                    context, R.color.color_50CD8B
                )
                else ContextCompat.getColor(context, R.color.color_ea5b55)
            )

        } else if (holder is BalanceItemHolder) {
            // Row 0 is the total header, so entry rows are shifted by one: position 3 binds
            // dataList[2]. With an empty dataList there are no rows at all.
            val item = dataList[position - 1]
            // Example: costType "" with incomeType "4" shows incomeName; costType "3001" shows
            // costName; costType "9", which is not in the set, shows title.
            when {
                TextUtils.isEmpty(item.costType) -> {
                    if (incomeTypeIds.contains(item.incomeType)) {
                        holder.itemView.findViewById<TextView>(R.id.tvItemName).text =
                            dataList[position - 1].incomeName
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tvItemName).text =
                            title
                    }
                    // The name text is only written when payee exists. With a null payee, a
                    // recycled view keeps its old text, but the GONE branch below hides it.
                    if (dataList[position - 1].payee != null) {
                        holder.itemView.findViewById<TextView>(R.id.tvUserName).text =
                            dataList[position - 1].payee!!.realName
                    }
                    // The field is visible only for a payee with a non-empty realName, so a payee
                    // whose name is empty also hides it.
                    if (dataList[position - 1].payee != null && !TextUtils.isEmpty(
                            dataList[position - 1].payee?.realName
                        )
                    ) {
                        holder.itemView.findViewById<TextView>(R.id.tvUserName).visibility =
                            View.VISIBLE
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tvUserName).visibility =
                            View.GONE
                    }
                }
                else -> {
                    if (expenseCostTypes.contains(item.costType)) {
                        holder.itemView.findViewById<TextView>(R.id.tvItemName).text =
                            dataList[position - 1].costName
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tvItemName).text =
                            title
                    }
                    // Expenditure rows take the name from payer instead of payee and use the same
                    // visibility rule.
                    if (dataList[position - 1].payer != null) {
                        holder.itemView.findViewById<TextView>(R.id.tvUserName).text =
                            dataList[position - 1].payer!!.realName
                    }
                    if (dataList[position - 1].payer != null && !TextUtils.isEmpty(
                            dataList[position - 1].payer?.realName
                        )
                    ) {
                        holder.itemView.findViewById<TextView>(R.id.tvUserName).visibility =
                            View.VISIBLE
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tvUserName).visibility =
                            View.GONE
                    }
                }
            }

            holder.itemView.findViewById<TextView>(R.id.tvDate).text = dataList[position - 1].date
            holder.itemView.findViewById<TextView>(R.id.tvPrice).text = dataList[position - 1].price
            // An empty date hides the date view; price gets no such check.
            if (TextUtils.isEmpty(dataList[position - 1].date)) {
                holder.itemView.findViewById<TextView>(R.id.tvDate).visibility = View.GONE
            } else {
                holder.itemView.findViewById<TextView>(R.id.tvDate).visibility = View.VISIBLE
            }
            // The listener is set again on each bind, so a recycled view opens the entry it now
            // shows rather than an earlier one.
            holder.itemView.setOnClickListener {
                BalanceDetailActivity.Launcher.start(
                    context,
                    item,
                    houseStatus
                )
            }

        }
    }

    /**
     * getItemViewType returns viewType 0 only for position 0, which gets the header layout; every
     * other type gets an entry row.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                TotalExpenditureHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_total_expenditure, parent, false)
                )
            }
            else -> {
                BalanceItemHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_balance_sub_item, parent, false)
                )
            }
        }
    }

    // The first row is the total header, followed by one row per entry; no entries, no header
    override fun getItemCount(): Int = if (dataList.isEmpty()) 0 else dataList.size + 1

    /**
     * Position alone decides the type: 0 is the header and anything else is an entry, which
     * matches the one-row shift in onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> 0
            else -> 1
        }
    }
}
