/*
 * Shows a full-width filter panel of income and cost categories and returns the chosen category
 * ids to the activity that launched it. onCreate must run its steps in this order. initTitle fills
 * selectedTypes from the stored id lists. loadTypeItems keeps only the database rows whose id is
 * in that list and groups them by main name. addSiftingItems builds one BalanceSiftingItem row per
 * group. Confirm reads the rows back into one comma-joined id string and returns it as the result,
 * while reset and back act on the same rows.
 */
package com.qs.bnb.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.qs.bnb.R
import com.qs.bnb.bean.SiftingTypeItem
import com.qs.bnb.db.table.SiftingOperator
import com.qs.bnb.ui.custom.BalanceSiftingItem
import com.qs.bnb.ui.custom.RoundBackGround
import com.qs.bnb.util.DisplayUtils
import com.qs.bnb.util.Preference

class BalanceSiftingActivity : Activity() {

    companion object {

        /**
         * Opens the panel with request code 99, passing the filter kind (0 both, 1 cost, 2 income)
         * and the ids to show as already selected; the caller gets the outcome in
         * onActivityResult.
         */
        fun start(context: Activity, type :Int, siftingItems :String) {

            var startIntent = Intent(context, BalanceSiftingActivity::class.java)
            startIntent.putExtra("type", type)
            startIntent.putExtra("sifting_items", siftingItems)
            context.startActivityForResult(startIntent, 99)
        }
    }

    private var type: Int = 0

    private val COST_TYPES_NAME = "cost_types"
    private val INCOME_TYPES_NAME = "income_types"
    /**
     * Both are comma-separated id strings kept in Preference storage; initTitle splits them on
     * commas, and confirm uses them unchanged as the fallback result.
     */
    private var costTypes by Preference(COST_TYPES_NAME, "")
    private var incomeTypes by Preference(INCOME_TYPES_NAME, "")


    private val selectedTypes :ArrayList<String> = ArrayList()
    /**
     * Maps a main category name to its sub items; insertion order sets the order of rows on
     * screen.
     */
    private val typeItems :LinkedHashMap<String, ArrayList<SiftingTypeItem>> = LinkedHashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_balance_sifting)

        val window = window
        val params = window.attributes
        params.width = DisplayUtils.getScreenWidth(this)
        window.attributes = params

        type = intent.getIntExtra("type", 0)

        initTitle()

        loadTypeItems()

        addSiftingItems()

        initListeners()
    }

    private fun initListeners() {

        findViewById<ImageView>(R.id.iv_sifting_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_sifting_reset).setOnClickListener { resetSifting() }
        findViewById<RoundBackGround>(R.id.tv_sifting_sure).setOnClickListener {

            var intent = Intent()
            var sifting = getSelectedSifting()

            // With nothing picked, every stored id for the kind is returned under code 101;
            // otherwise the picked ids are returned under code 100. For example, kind 1 with no
            // selection returns costTypes as it is.
            if (TextUtils.isEmpty(sifting)) {
                when(type) {
                    0 -> sifting = costTypes + "," + incomeTypes
                    1 -> sifting = costTypes
                    2 -> sifting = incomeTypes
                }
                intent.putExtra("sifting", sifting)
                setResult(101, intent)
            } else {
                intent.putExtra("sifting", sifting)
                setResult(100, intent)
            }

            finish()
        }
    }

    private fun resetSifting() {
        for (i in 0 until findViewById<LinearLayout>(R.id.layout_sifting).childCount) {
            var item = findViewById<LinearLayout>(R.id.layout_sifting).getChildAt(i)
            if (item is BalanceSiftingItem) {
                item.resetSelection()
            }
        }
    }

    /**
     * Joins each row's own selection string in screen order, so rows returning "a", "" and "b"
     * give "a,b". With no selection anywhere the result is empty, and confirm then falls back to
     * all ids.
     */
    private fun getSelectedSifting() :String {
        var builder = StringBuilder()
        for (i in 0 until findViewById<LinearLayout>(R.id.layout_sifting).childCount) {
            var item = findViewById<LinearLayout>(R.id.layout_sifting).getChildAt(i)
            if (item is BalanceSiftingItem) {
                val selected = item.getSelectedSifting()
                // A comma goes before a group's ids only once the builder holds something, so a
                // group with no selection adds nothing.
                if (builder.isNotEmpty() && selected.isNotEmpty()) builder.append(",")
                builder.append(selected)
            }
        }

        return builder.toString()
    }

    private fun initTitle() {
        var title = findViewById<TextView>(R.id.tv_balance_title)

        // Any kind other than 0, 1 or 2 leaves selectedTypes empty, so no rows are built.
        when(type) {
            0 -> {
                title.text = "全部收支筛选"
                selectedTypes.addAll(incomeTypes.split(","))
                selectedTypes.addAll(costTypes.split(","))
            }
            1 -> {
                title.text = "支出筛选"
                selectedTypes.addAll(costTypes.split(","))
            }
            2 -> {
                title.text = "收入筛选"
                selectedTypes.addAll(incomeTypes.split(","))
            }
        }
    }

    private fun loadTypeItems() {

        // A null result leaves typeItems empty. Ids are compared as strings because the stored
        // lists are split text.
        var siftingTypes = SiftingOperator.instance.queryAll()
        if (siftingTypes != null) {
            for (siftingType in siftingTypes) {
                if (selectedTypes.contains(siftingType.ID.toString())) {
                    val item = SiftingTypeItem(siftingType.subName, siftingType.ID)
                    // The first row for a main name creates its list and later rows append to it,
                    // so each group keeps query order.
                    if (!typeItems.containsKey(siftingType.mainName)) {
                        var subItems :ArrayList<SiftingTypeItem> = ArrayList()
                        subItems.add(item)
                        typeItems.put(siftingType.mainName, subItems)
                    } else {
                        typeItems[siftingType.mainName]?.add(item)
                    }
                }
            }
        }
    }

    private fun addSiftingItems() {

        var selectedItems = intent.getStringExtra("sifting_items")

        for ((key, value) in typeItems) {
            var item = BalanceSiftingItem(this)
            // When the caller passed ids, each row is built with those ids preselected.
            if (TextUtils.isEmpty(selectedItems)) {
                item.setDatas(value)
            } else {
                item.setDatasAndSelect(value, selectedItems)
            }
            item.setTypeName(key)
            findViewById<LinearLayout>(R.id.layout_sifting).addView(item)
        }

        // The last row hides its divider; the count check avoids getChildAt(-1) when no group was
        // built.
        val childCount = findViewById<LinearLayout>(R.id.layout_sifting).childCount
        if (childCount > 0) {
            var item = findViewById<LinearLayout>(R.id.layout_sifting).getChildAt(childCount - 1)
            if (item is BalanceSiftingItem) {
                item.hideDivider()
            }
        }

    }

    override fun finish() {
        // Both the back icon and confirm close through here, so each gets the same sheet exit
        // animation.
        super.finish()
        overridePendingTransition(R.anim.dial_sheet_in, R.anim.dial_sheet_out)
    }
}
