/*
 * Shows one balance record, passed in through the launching Intent, as a vertical list in a window
 * stretched to the full screen width. onCreate reads two extras that Launcher.start writes: the
 * house status and the record. It gives the adapter the status, then a map from type ID to
 * sub-name built from SiftingOperator, then the record, and only after that attaches the adapter
 * to the RecyclerView. Permission results go on to PermissionManager, and finish plays a sheet-out
 * animation.
 */
package com.qs.bnb.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.qs.bnb.R
import com.qs.bnb.bean.BalanceDetail
import com.qs.bnb.db.table.SiftingOperator
import com.qs.bnb.db.table.SiftingTypeField
import com.qs.bnb.permission.PermissionManager
import com.qs.bnb.ui.adapter.BalanceDetailAdapter
import com.qs.bnb.util.DisplayUtils
import java.util.ArrayList
import java.util.HashMap

class BalanceDetailActivity : Activity() {
    lateinit var balanceDetai : BalanceDetail
    /**
     * Built when the Activity is constructed, before onCreate runs, with the Activity itself as
     * its context.
     */
    var adapter : BalanceDetailAdapter = BalanceDetailAdapter(this)

    companion object Launcher {
        /**
         * Start launch
         */
        fun start(context: Context, balanceDetail: BalanceDetail, status: Int){
            // These extra keys must match the ones onCreate reads: "balance_detail" for the record
            // and "house_status" for the status.
            val intent = Intent(context, BalanceDetailActivity::class.java)
            intent.putExtra("balance_detail", balanceDetail)
            intent.putExtra("house_status", status)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_balance_detail)
        val window : Window = getWindow()
        var windowParams : WindowManager.LayoutParams = window.attributes
        // Only the width is changed; the window's other layout attributes keep their current
        // values.
        windowParams.width = DisplayUtils.getScreenWidth(this)
        window.attributes = windowParams

        findViewById<ImageView>(R.id.backBtn).setOnClickListener(
                object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        finish()
                    }
                }
        )

        // If the extra is absent, the status falls back to 0.
        adapter.setHouseStatus(intent.getIntExtra("house_status", 0))

        var layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL

        var recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = layoutManager
        balanceDetai = intent.getParcelableExtra("balance_detail")

        adapter.setCategory(getSiftingTypeMap())

        var titleTxt = findViewById<TextView>(R.id.detail_title)
        // A null or empty costType picks the income title; any other value picks the general
        // detail title.
        titleTxt.text = if(TextUtils.isEmpty(balanceDetai.costType))
            getString(R.string.detail_title_income) else getString(R.string.detail_title)

        adapter.setData(balanceDetai)
        recyclerView.adapter = adapter

        getSiftingTypeMap()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults.toList())
    }

    override fun finish() {
        super.finish()
        // Called after super.finish() so that the closing transition uses these animations.
        overridePendingTransition(R.anim.dial_sheet_in, R.anim.dial_sheet_out)
    }

    /**
     * 获取类型map
     */
    private fun getSiftingTypeMap() : HashMap<Long, String>{
        // Returns an empty map when queryAll returns null; if two rows share an ID, the later one
        // overwrites the earlier.
        var hashMap = HashMap<Long, String>()
        var siftingTypes : ArrayList<SiftingTypeField>? =
                SiftingOperator.instance.queryAll()
        if(siftingTypes != null) {
            for (siftingType in siftingTypes) {
                hashMap.put(siftingType.ID, siftingType.subName)
            }
        }
        return hashMap
    }
}
