/*
 * Shows one bill entry, either an order's income or a cleaning-fee record, in a window stretched
 * to the screen width. The start companion puts the item, a type id and a title into the intent,
 * and onCreate reads them back under the same keys. The type id decides which of the two layouts
 * is made visible and filled from the StatsItemType fields. The close icon and a tap on the root
 * layout both finish the activity.
 */
package com.qs.bnb.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.qs.bnb.R
import com.qs.bnb.bean.StatsItemType
import com.qs.bnb.util.DisplayUtils

/**
 * 用于显示订单或者清洁费的详情
 */
class BillOrderDetailActivity: Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_bill_order_detail)

        //设置宽为屏幕宽度
        val layoutParams = window.attributes
        layoutParams.width = DisplayUtils.getScreenWidth(this)
        // The attributes object is written back to the window here so that the new width takes
        // effect; all other attributes keep their values.
        window.attributes = layoutParams

        val typeId = intent.getStringExtra("type_id")
        val title = intent.getStringExtra("title")
        val info = intent.getParcelableExtra<StatsItemType>("info")

        findViewById<TextView>(R.id.tv_title).text = title
        // Only the exact string "4" selects the order-income section. Any other type id, null
        // included, falls through to the cleaning-fee section, so only one of the two layouts is
        // made visible.
        if(typeId == "4")
        {
            findViewById<LinearLayout>(R.id.layout_order_income).visibility = View.VISIBLE

            //入住离去时间
            val checkinDate = info.checkinDate?.split("-")
            // A dash-separated year-month-day string is shown with slashes instead. When the date
            // is null, every part is empty and the text reads "//".
            findViewById<TextView>(R.id.tv_checkin_date).text = "${checkinDate?.get(0) ?: ""}/${checkinDate?.get(1) ?: ""}/${checkinDate?.get(2) ?: ""}"
            val checkoutDate = info.checkoutDate?.split("-")
            findViewById<TextView>(R.id.tv_checkout_date).text = "${checkoutDate?.get(0) ?: ""}/${checkoutDate?.get(1) ?: ""}/${checkoutDate?.get(2) ?: ""}"

            //检测是否为跨月租金，若未跨月直接设置文本，否则设置字符串中的特定内容为红色再设置文本
            val crossMonth = info?.isCrossMonth?: false
            if(crossMonth)
            {
                val daysString = SpannableString("${info.intervalDays}天(跨月)")
                val span = ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_EA5B55))
                // The span covers the last four characters, which are exactly the "(跨月)" suffix,
                // so only that marker is coloured. For 3 days the text "3天(跨月)" has length 7 and
                // the span runs from 3 to 7.
                daysString.setSpan(span, daysString.length-4, daysString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                findViewById<TextView>(R.id.tv_checkin_days).text = daysString
            }
            else findViewById<TextView>(R.id.tv_checkin_days).text = "${info.intervalDays}天"

            //订单总收入
            val sum = info.orderIncome
            findViewById<TextView>(R.id.tv_house_income).text = "$sum"

            //订单号
            findViewById<TextView>(R.id.tv_order_number).text = "${info.orderId}"

            //清洁费
            findViewById<TextView>(R.id.tv_clean_fee).text = "${info.orderTotalCleanFee}"

            //备注
            findViewById<TextView>(R.id.tv_remark).text = info.orderRemark
        }
        else
        {
            findViewById<LinearLayout>(R.id.layout_clean_fee).visibility = View.VISIBLE

            //类型
            findViewById<TextView>(R.id.tv_fee_type).text = info.feeType

            //日期
            findViewById<TextView>(R.id.tv_fee_date).text = info.date

            //金额
            findViewById<TextView>(R.id.tv_clean_sum).text = info.amount

            //备注
            findViewById<TextView>(R.id.tv_clean_remark).text = info.remark
        }

        //关闭界面
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { finish() }
        // A tap on the root layout outside the content closes the screen, the same as the close
        // icon.
        findViewById<RelativeLayout>(R.id.layout_root).setOnClickListener { finish() }
    }

    companion object {
        /**
         * These extra keys must stay the same as the ones read in onCreate.
         */
        fun start(context: Context, info: StatsItemType, typeId: String, title: String)
        {
            val intent = Intent(context, BillOrderDetailActivity::class.java)
            intent.putExtra("type_id", typeId)
            intent.putExtra("title", title)
            intent.putExtra("info", info)
            context.startActivity(intent)
        }
    }
}
