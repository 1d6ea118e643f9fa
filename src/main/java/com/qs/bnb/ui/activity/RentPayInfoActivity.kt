/*
 * Shows a list of payment accounts passed in by the caller and lets the user copy each account to
 * the clipboard. The companion start() puts an ArrayList of RentPayInfo under the "pay_info"
 * extra, and onCreate reads it back and inflates one card per entry into layout_rent_info. The
 * card's layout depends on which account field is filled in: bank card, Alipay, WeChat or Ziroom.
 * Each card's copy icon calls copy(), and every way of closing the screen goes through the
 * overridden finish(), which plays the sheet animation.
 */
package com.qs.bnb.ui.activity

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.qs.bnb.R
import com.qs.bnb.bean.RentPayInfo
import com.qs.bnb.util.DisplayUtils
import com.qs.bnb.util.showToast

/**
 *
 * 支付信息活动
 */
class RentPayInfoActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rent_pay_info)
        val window = window
        val attributes = window.attributes
        // Stretches the window to the full screen width.
        attributes.width = DisplayUtils.getScreenWidth(this)
        window.attributes = attributes
        // Reads back the list that start() stored under the same "pay_info" key.
        val infoList = intent.getParcelableArrayListExtra<RentPayInfo>("pay_info")
        // The when takes the first non-empty account in this order: bank card, Alipay, WeChat,
        // Ziroom. An entry with none of them adds no card. Numbering uses the list index, so
        // skipped entries still count: if entry 2 has no account, the cards read "支付信息1" and
        // "支付信息3".
        infoList.forEachIndexed { index, info ->
            when {
                //银行卡
                !TextUtils.isEmpty(info.bankcardNumber) -> {
                    val payItem = LayoutInflater.from(this).inflate(R.layout.item_pay_bank_card, null)
                    payItem.findViewById<TextView>(R.id.tv_info_one).text = "支付信息${index + 1}"
                    payItem.findViewById<TextView>(R.id.tv_bank_card_num).text = info.bankcardNumber
                    payItem.findViewById<TextView>(R.id.tv_bank_name).text = info.bank
                    payItem.findViewById<TextView>(R.id.tv_bank_province_name).text = info.province
                    payItem.findViewById<TextView>(R.id.tv_bank_city_name).text = info.city
                    payItem.findViewById<TextView>(R.id.tv_user_name).text = info.name
                    payItem.findViewById<ImageView>(R.id.iv_bank_copy).setOnClickListener {
                        // The branch already checked that the number is non-empty, and the
                        // empty-string fallback only satisfies the nullable type.
                        copy(info.bankcardNumber ?: "")
                    }
                    findViewById<LinearLayout>(R.id.layout_rent_info).addView(payItem)
                }
                //支付宝
                !TextUtils.isEmpty(info.aliPayAccount) -> {
                    val payItem = LayoutInflater.from(this).inflate(R.layout.item_pay_alipay, null)
                    payItem.findViewById<TextView>(R.id.tv_info_ali_pay).text = "支付信息${index + 1}"
                    payItem.findViewById<TextView>(R.id.tv_ali_num).text = info.aliPayAccount
                    payItem.findViewById<TextView>(R.id.tv_ali_name).text = info.aliPayName
                    payItem.findViewById<ImageView>(R.id.iv_ali_copy).setOnClickListener {
                        copy(info.aliPayAccount ?: "")
                    }
                    findViewById<LinearLayout>(R.id.layout_rent_info).addView(payItem)
                }
                //微信
                !TextUtils.isEmpty(info.wechatAccount) -> {
                    val payItem = LayoutInflater.from(this).inflate(R.layout.item_pay_wechat, null)
                    payItem.findViewById<TextView>(R.id.tv_info_wechat_pay).text = "支付信息${index + 1}"
                    payItem.findViewById<TextView>(R.id.tv_wechat_num).text = info.wechatAccount
                    payItem.findViewById<ImageView>(R.id.iv_wechat_copy).setOnClickListener {
                        copy(info.wechatAccount ?: "")
                    }
                    findViewById<LinearLayout>(R.id.layout_rent_info).addView(payItem)
                }
                //自如
                !TextUtils.isEmpty(info.ziroomAccount) -> {
                    val payItem = LayoutInflater.from(this).inflate(R.layout.item_pay_ziru, null)
                    payItem.findViewById<TextView>(R.id.tv_info_ziru_pay).text = "支付信息${index + 1}"
                    payItem.findViewById<TextView>(R.id.tv_ziru_account).text = info.ziroomAccount
                    payItem.findViewById<TextView>(R.id.tv_ziru_num).text = info.ziroomMobile
                    payItem.findViewById<ImageView>(R.id.iv_ziru_copy).setOnClickListener {
                        // This copy icon copies the Ziroom mobile number, not the account shown in
                        // tv_ziru_account.
                        copy(info.ziroomMobile ?: "")
                    }
                    findViewById<LinearLayout>(R.id.layout_rent_info).addView(payItem)
                }
            }
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
        // A tap on the root layout around the cards closes the screen, just like the close icon.
        findViewById<RelativeLayout>(R.id.layout_rent_root).setOnClickListener {
            finish()
        }
    }

    /**
     * Overriding finish makes every exit path, including the root tap and the close icon, play the
     * sheet-out animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.dial_sheet_in, R.anim.dial_sheet_out)
    }

    /**
     * 复制
     */
    fun copy(content: String) {
        // Replaces the clipboard contents with the plain text and then confirms with a toast, even
        // when the text is empty.
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.text = content
        showToast(this, "复制成功")
    }

    companion object {
        /**
         * Entry point for callers. The list travels as a Parcelable extra, so RentPayInfo must
         * stay Parcelable.
         */
        fun start(context: Context, info: ArrayList<RentPayInfo>) {
            val intent = Intent(context, RentPayInfoActivity::class.java)
            intent.putParcelableArrayListExtra("pay_info", info)
            context.startActivity(intent)
        }
    }
}
