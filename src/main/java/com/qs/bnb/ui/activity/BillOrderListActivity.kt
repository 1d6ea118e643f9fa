/*
 * Shows the rent detail items passed in through the intent as a vertical RecyclerView, with a back
 * button. The start companion writes the title, fee, type id and item list under fixed keys.
 * onCreate reads them back, uses the title for the header and hands all four values to
 * BillOrderAdapter, which builds the rows.
 */
package com.qs.bnb.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import com.qs.bnb.R
import com.qs.bnb.bean.StatsItemType
import com.qs.bnb.ui.adapter.BillOrderAdapter

/**
 * 显示租金详情列表
 */
class BillOrderListActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_bill_order_list)
        setLightStatusBar()

        val title = intent.getStringExtra("title")
        val fee = intent.getStringExtra("fee")
        val typeId = intent.getStringExtra("type_id")
        val items = intent.getParcelableArrayListExtra<StatsItemType>("item")

        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<RecyclerView>(R.id.rv_bill_order).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_bill_order).itemAnimator = DefaultItemAnimator()
        // Every value read from the intent goes to the adapter; only title is also used by the
        // activity itself.
        findViewById<RecyclerView>(R.id.rv_bill_order).adapter = BillOrderAdapter(this, typeId, title, fee, items)

        initBackButton()
    }

    private fun initBackButton()
    {
        findViewById<ImageView>(R.id.iv_balance_back).setOnClickListener { finish() }
    }

    companion object {
        /**
         * The list must be an ArrayList because putParcelableArrayListExtra accepts only that
         * type. The keys must match the ones onCreate reads.
         */
        fun start(context: Context, list: ArrayList<StatsItemType>, title: String, fee: String, type: String)
        {
            val intent = Intent(context, BillOrderListActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("fee", fee)
            intent.putExtra("type_id", type)
            intent.putParcelableArrayListExtra("item", list)
            context.startActivity(intent)
        }
    }
}
