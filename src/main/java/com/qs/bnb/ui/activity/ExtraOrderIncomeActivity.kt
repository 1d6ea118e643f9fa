/*
 * Shows the detail of one extra entry of an order, either an income item or a cost item, handed
 * over by the companion launchers. Both launchers put the entry as a Parcelable under one key,
 * together with its index. Only launchCost adds the flag as false, so a launch without the flag is
 * read as income. onCreate reads the flag first, then picks which bean type to unpack, and fills
 * the same views from either one.
 */
package com.qs.bnb.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils

import com.qs.bnb.R
import com.qs.bnb.bean.OrderExtraCost
import com.qs.bnb.bean.OrderExtraPrice
import kotlinx.android.synthetic.main.activity_extra_income.*

/**
 * <p>@description： 订单额外收益的详情View
 */
class ExtraOrderIncomeActivity : BaseActivity() {
    // Only one of the two lateinit fields is set on each screen, chosen by isIncome; reading the
    // other throws.
    lateinit var extraData: OrderExtraPrice
    lateinit var extraCostData: OrderExtraCost
    var extraIndex: Int = 0
    var isIncome: Boolean = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_extra_income)
        setLightStatusBar()

        isIncome = intent.getBooleanExtra(EXTRA_IS_INCOME, true)
        extraIndex = intent.getIntExtra(EXTRA_INDEX, 0)

        if (isIncome) {
            extraIncomeName.text = getString(R.string.extra_income_name, extraIndex.toString())
            extraData = intent.getParcelableExtra(KEY_EXTRA_DATA)
            // An empty or null price shows the no-record text in the highlight color. Otherwise
            // the price is shown in the normal color with a fixed symbol in front, so a price
            // "120" is shown as that symbol followed by 120.
            price.text = if (TextUtils.isEmpty(extraData.price)) {
                price.setTextColor(ContextCompat.getColor(this, R.color.color_e47385))
                getString(R.string.no_record)
            } else {
                price.setTextColor(ContextCompat.getColor(this, R.color.color_80474d53))
                "\uffe5${extraData.price}"
            }
            // Prefers the payee's real name and falls back to the user name; if payee is null the
            // text becomes null.
            extra_payee.text = extraData.payee?.realName ?: extraData.payee?.userName
            extra_date.text = extraData.date
            extra_remark.text = extraData.remark
        } else {
            extraIncomeName.text = getString(R.string.extra_cost_name, extraIndex.toString())
            extraCostData = intent.getParcelableExtra(KEY_EXTRA_DATA)
            price.text = if (TextUtils.isEmpty(extraCostData.price)) {
                price.setTextColor(ContextCompat.getColor(this, R.color.color_e47385))
                getString(R.string.no_record)
            } else {
                price.setTextColor(ContextCompat.getColor(this, R.color.color_80474d53))
                "\uffe5${extraCostData.price}"
            }
            // Cost entries put the payer into the same view that income entries use for the payee.
            extra_payee.text = extraCostData.payer?.realName ?: extraCostData.payer?.userName
            extra_date.text = extraCostData.date
            extra_remark.text = extraCostData.remark
        }

        backBtn.setOnClickListener { finish() }
    }


    companion object Launcher {
        private const val KEY_EXTRA_DATA = "extra_date"
        private const val EXTRA_INDEX = "extra_index"
        private const val EXTRA_IS_INCOME = "extra_is_income"

        fun launchPrice(context: Context, index: Int, extraPriceDetail: OrderExtraPrice) {
            val intent = Intent(context, ExtraOrderIncomeActivity::class.java)
            intent.putExtra(KEY_EXTRA_DATA, extraPriceDetail)
            intent.putExtra(EXTRA_INDEX, index)
            context.startActivity(intent)
        }

        fun launchCost(context: Context, index: Int, extraPriceDetail: OrderExtraCost) {
            val intent = Intent(context, ExtraOrderIncomeActivity::class.java)
            intent.putExtra(KEY_EXTRA_DATA, extraPriceDetail)
            intent.putExtra(EXTRA_INDEX, index)
            // launchPrice leaves this flag out and relies on the default true read in onCreate.
            intent.putExtra(EXTRA_IS_INCOME, false)
            context.startActivity(intent)
        }
    }

}
