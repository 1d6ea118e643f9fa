/*
 * Shows one room's income and cost records in three views (by month, by year and by period), each
 * a tabbed ViewPager backed by its own BalanceAdapter. onCreate reads the intent extras, picks a
 * view from the "type" extra and calls loadBalance. Its network callback stores the result in
 * balanceData, updates whichever adapter already exists, then selects the view named by periodType
 * and builds that view's pager if it is missing. Filter choices from the BalancePop menu (onClick)
 * and from the sifting screen (onActivityResult) rebuild query and reload with refresh set, which
 * replaces balanceData and flags the year and period pagers to rebind.
 */
package com.qs.bnb.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.qs.bnb.R
import com.qs.bnb.bean.BalanceData
import com.qs.bnb.net.ApiService
import com.qs.bnb.net.HttpBaseModel
import com.qs.bnb.net.api.ReportApi
import com.qs.bnb.ui.adapter.BalanceAdapter
import com.qs.bnb.ui.custom.BalancePop
import com.qs.bnb.util.Preference
import com.qs.bnb.util.getCurrentYear
import com.qs.bnb.util.getCurrentYearMonth
import com.qs.bnb.util.showToast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements BalanceItemClickListener so the title popup reports its choice to onClick.
 */
class BalanceActivity : BaseActivity(), BalancePop.BalanceItemClickListener {
    private var roomId = 0L
    private var roomName = ""
    private lateinit var balancePop: BalancePop
    /**
     * 0 for all records, 1 for cost, 2 for income; set in onClick, handed to the sifting screen
     * and exposed through getBalanceType.
     */
    private var balanceType = 0
    /**
     * Either the comma-joined type list chosen in the popup or the "sifting" string returned by
     * the sifting screen; the year and period adapters take it as their balanceType on refresh.
     */
    private var query = ""
    /**
     * Both flags copy each response's refresh argument and are cleared by setupYearPager and
     * setupPeriodPager, so an existing adapter is rebound once per reload.
     */
    private var yearRefresh = false
    private var periodRefresh = false
    /**
     * Any sifting result clears this before reloading, so the empty-result toast in loadBalance
     * only appears for popup reloads made before the first sifting result.
     */
    private var firstLoad = true

    private var houseStatus = 0

    companion object {
        /**
         * The "type" extra chooses the initial view: "1" or "2" is period, "3" is year, anything
         * else is month.
         */
        fun start(context: Context, roomId: Long, name: String, type: String, houseStatus: Int) {
            val intent = Intent(context, BalanceActivity::class.java)
            intent.putExtra("room_id", roomId)
            intent.putExtra("room_name", name)
            intent.putExtra("type", type)
            intent.putExtra("house_status", houseStatus)
            context.startActivity(intent)
        }

        /**
         * Adds a "time" extra that findMonthIndex and findYearIndex match against the loaded
         * months or years to choose the first page shown.
         */
        fun startWithTime(context: Context, roomId: Long, name: String, type: String, houseStatus: Int, time: String) {
            val intent = Intent(context, BalanceActivity::class.java)
            intent.putExtra("room_id", roomId)
            intent.putExtra("room_name", name)
            intent.putExtra("type", type)
            intent.putExtra("house_status", houseStatus)
            intent.putExtra("time", time)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_balance)
        setLightStatusBar()

        roomId = intent.getLongExtra("room_id", 0)
        roomName = intent.getStringExtra("room_name")
        houseStatus = intent.getIntExtra("house_status", 0);

        // All three TabLayouts get the same scrollable, fill-gravity setup.
        var table = findViewById<TabLayout>(R.id.tl_month_balance_table)
        table.tabMode = TabLayout.MODE_SCROLLABLE
        table.tabGravity = TabLayout.GRAVITY_FILL
        table = findViewById(R.id.tl_year_balance_table)
        table.tabMode = TabLayout.MODE_SCROLLABLE
        table.tabGravity = TabLayout.GRAVITY_FILL
        table = findViewById(R.id.tl_period_balance_table)
        table.tabMode = TabLayout.MODE_SCROLLABLE
        table.tabGravity = TabLayout.GRAVITY_FILL

        setupClickListeners()

        // Selecting a view also sets periodType; type "1" maps to periodType "2", but the raw type
        // is still passed to loadBalance.
        val type = intent.getStringExtra("type")
        when (type) {
            "1" -> selectPeriodTab()
            "2" -> selectPeriodTab()
            "3" -> selectYearTab()
            "4" -> selectMonthTab()
            else -> selectMonthTab()
        }

        // The first query asks for every stored cost and income type id, joined with a comma;
        // refresh is false, so the response only fills balanceData while it is still null.
        loadBalance(roomId, "$costTypes,$incomeTypes", false, type)
    }

    private fun setupClickListeners() {
        findViewById<TextView>(R.id.tv_title_balance).setOnClickListener {
            // The popup is created on the first title tap and reused afterwards.
            if (!::balancePop.isInitialized) {
                balancePop = BalancePop(findViewById<RelativeLayout>(R.id.layout_title), this@BalanceActivity)
                balancePop.setListener(this@BalanceActivity)
            }
            balancePop.show()
        }
        findViewById<ImageView>(R.id.iv_balance_back).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.iv_balance_sifting).setOnClickListener {
            BalanceSiftingActivity.start(this, balanceType, siftTime)
        }
        // Switching views sends no request: each setup call only builds a pager if its adapter is
        // still null and balanceData has loaded.
        findViewById<TextView>(R.id.tv_month_balance).setOnClickListener {
            selectMonthTab()
            setupMonthPager(roomId, query)
        }
        findViewById<TextView>(R.id.tv_year_balance).setOnClickListener {
            selectYearTab()
            setupYearPager(roomId, query)
        }
        findViewById<TextView>(R.id.tv_period_balance).setOnClickListener {
            selectPeriodTab()
            // This always passes "2", so a period pager first built here opens on page 0.
            setupPeriodPager(roomId, query, "2")
        }
    }

    /**
     * Result 100 and result 101 both use the "sifting" extra as the new query. Only 100 keeps it
     * in siftTime to send back to the sifting screen; 101 clears siftTime. A missing or empty
     * extra causes no reload, but firstLoad is still cleared.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        data?.also {
            if (resultCode == 100) {
                firstLoad = false
                data.getStringExtra("sifting")?.takeIf { it.isNotEmpty() }?.let {
                    query = it
                    siftTime = it
                    // periodType reloads for the view currently shown.
                    loadBalance(roomId, query, true, periodType)
                }
            } else if (resultCode == 101) {
                firstLoad = false
                data.getStringExtra("sifting")?.takeIf { it.isNotEmpty() }?.let {
                    query = it
                    siftTime = ""
                    loadBalance(roomId, query, true, periodType)
                }
            }
        }
    }

    /**
     * Popup choice 0 is all records, 1 is cost and 2 is income. Each sets the title, balanceType
     * and query and clears siftTime; other values are ignored.
     */
    override fun onClick(type: Int) {
        when (type) {
            0 -> {
                siftTime = ""
                findViewById<TextView>(R.id.tv_title_balance).text = getString(R.string.all_balance)
                balanceType = 0
                query = "$costTypes,$incomeTypes"
                loadBalance(roomId, query, true, periodType)
            }
            1 -> {
                siftTime = ""
                findViewById<TextView>(R.id.tv_title_balance).text = getString(R.string.pay_txt)
                balanceType = 1
                query = costTypes
                loadBalance(roomId, query, true, periodType)
            }
            2 -> {
                siftTime = ""
                findViewById<TextView>(R.id.tv_title_balance).text = getString(R.string.income_txt)
                balanceType = 2
                query = incomeTypes
                loadBalance(roomId, query, true, periodType)
            }
        }
    }

    /**
     * Each select*Tab method toggles the three headers and layouts and sets periodType, which the
     * loadBalance callback uses to decide which pager to set up.
     */
    private fun selectMonthTab() {
        findViewById<TextView>(R.id.tv_month_balance).isSelected = true
        findViewById<TextView>(R.id.tv_year_balance).isSelected = false
        findViewById<TextView>(R.id.tv_period_balance).isSelected = false
        findViewById<LinearLayout>(R.id.layout_month_balance).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layout_year_balance).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_period_balance).visibility = View.GONE
        periodType = "4"
    }

    private fun selectYearTab() {
        findViewById<TextView>(R.id.tv_month_balance).isSelected = false
        findViewById<TextView>(R.id.tv_year_balance).isSelected = true
        findViewById<TextView>(R.id.tv_period_balance).isSelected = false
        findViewById<LinearLayout>(R.id.layout_month_balance).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_year_balance).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layout_period_balance).visibility = View.GONE
        periodType = "3"
    }

    private fun selectPeriodTab() {
        findViewById<TextView>(R.id.tv_month_balance).isSelected = false
        findViewById<TextView>(R.id.tv_year_balance).isSelected = false
        findViewById<TextView>(R.id.tv_period_balance).isSelected = true
        findViewById<LinearLayout>(R.id.layout_month_balance).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_year_balance).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_period_balance).visibility = View.VISIBLE
        periodType = "2"
    }

    /**
     * The time argument depends on type: empty for "1" and "2", the current year for "3", and the
     * current year-month otherwise. For example, a popup choice made on the month view passes "4",
     * so the request uses getCurrentYearMonth().
     */
    private fun loadBalance(roomId: Long, query: String, refresh: Boolean, type: String) {
        val time = when (type) {
            "1" -> ""
            "2" -> ""
            "3" -> getCurrentYear()
            else -> getCurrentYearMonth()
        }
        ApiService.create(ReportApi::class.java).getIncomeCostList(roomId, query, type, time)
                .enqueue(object : Callback<HttpBaseModel<BalanceData>> {
                    // A failed request is ignored: no state or UI changes.
                    override fun onFailure(call: Call<HttpBaseModel<BalanceData>>?, t: Throwable?) {

                    }

                    override fun onResponse(call: Call<HttpBaseModel<BalanceData>>?, response: Response<HttpBaseModel<BalanceData>>?) {
                        // Without refresh, the response only fills an empty balanceData. With
                        // refresh, it overwrites balanceData, even when the new data is null.
                        val data = response?.body()?.data
                        if (balanceData == null || refresh) {
                            balanceData = data
                        }
                        yearRefresh = refresh
                        periodRefresh = refresh
                        data?.let {
                            when {
                                // Only the first non-null adapter, checked in month, year, period
                                // order, receives refreshData.
                                monthAdapter != null -> monthAdapter!!.refreshData(query, it)
                                yearAdapter != null -> yearAdapter!!.refreshData(query, it)
                                periodAdapter != null -> periodAdapter!!.refreshData(query, it)
                            }
                            // The view is chosen by periodType, not by this call's type. The
                            // call's type still reaches setupPeriodPager, so a type of "1" opens
                            // the period pager on page 1.
                            when (periodType) {
                                "1" -> {
                                    selectPeriodTab()
                                    setupPeriodPager(this@BalanceActivity.roomId, this@BalanceActivity.query, type)
                                }
                                "2" -> {
                                    selectPeriodTab()
                                    setupPeriodPager(this@BalanceActivity.roomId, this@BalanceActivity.query, type)
                                }
                                "3" -> {
                                    selectYearTab()
                                    setupYearPager(this@BalanceActivity.roomId, this@BalanceActivity.query)
                                }
                                else -> {
                                    selectMonthTab()
                                    setupMonthPager(this@BalanceActivity.roomId, this@BalanceActivity.query)
                                }
                            }
                            // Warns when a refreshed, filtered result has a null or empty list.
                            if (firstLoad && refresh && it.list.isNullOrEmpty()) {
                                showToast("该筛选项没有数据")
                            }
                        }
                    }
                })
    }

    /**
     * The last loaded response, read by every pager setup and index lookup.
     */
    private var balanceData: BalanceData? = null
    /**
     * Each adapter is built lazily once, by its setup method, and then kept.
     */
    private var periodAdapter: BalanceAdapter? = null
    private var yearAdapter: BalanceAdapter? = null
    private var monthAdapter: BalanceAdapter? = null

    /**
     * Month pages use adapter mode 1.
     */
    private fun setupMonthPager(roomId: Long, query: String) {
        balanceData?.let {
            if (monthAdapter == null) {
                monthAdapter = BalanceAdapter(supportFragmentManager, roomId, roomName, query, 1, it)
                var pager = findViewById<ViewPager>(R.id.vp_balance_month)
                pager.adapter = monthAdapter
                // The start page is set before the TabLayout is attached to the pager.
                pager.setCurrentItem(findMonthIndex(), false)
                findViewById<TabLayout>(R.id.tl_month_balance_table).setupWithViewPager(pager, true)
            }
        }

    }

    /**
     * Returns the index of the first months entry equal to the "time" extra; with no match, it
     * returns the last index, e.g. 11 for 12 months. The months!! access throws if balanceData or
     * months is null, so callers only reach it inside balanceData?.let.
     */
    private fun findMonthIndex(): Int {
        var lastIndex = balanceData?.months!!.size - 1
        if (balanceData != null) {
            val time = intent.getStringExtra("time");
            var index = 0;
            balanceData?.months!!.forEach {
                if (it == time) {
                    return index;
                }
                index++;
            }
        }
        return lastIndex
    }

    /**
     * Year pages use adapter mode 0. On a pending yearRefresh, the existing adapter is given the
     * new balanceData and query and then notified.
     */
    private fun setupYearPager(roomId: Long, query: String) {
        balanceData?.let {
            if (yearAdapter == null) {
                yearAdapter = BalanceAdapter(supportFragmentManager, roomId, roomName, query, 0, it)
                var pager = findViewById<ViewPager>(R.id.vp_balance_year)
                pager.adapter = yearAdapter
                pager.setCurrentItem(findYearIndex(), false)
                findViewById<TabLayout>(R.id.tl_year_balance_table).setupWithViewPager(pager, true)
            }
            if (yearRefresh) {
                yearRefresh = false
                yearAdapter?.data = balanceData!!
                yearAdapter?.balanceType = query
                yearAdapter?.notifyDataSetChanged()
            }
        }

    }

    /**
     * Matches the "time" extra against years rather than months and returns the matching index.
     */
    private fun findYearIndex(): Int {
        var lastIndex = balanceData?.months!!.size - 1
        if (balanceData != null) {
            val time = intent.getStringExtra("time");
            var index = 0;
            balanceData?.years!!.forEach {
                if (it == time) {
                    return index;
                }
                index++;
            }
        }
        return lastIndex
    }

    /**
     * Adapter mode 4 is used for type "1" and mode 3 otherwise; only type "1" moves a new pager to
     * page 1.
     */
    private fun setupPeriodPager(roomId: Long, query: String, type: String) {
        val balanceType = if (type == "1") 4 else 3
        balanceData?.let {
            if (periodAdapter == null) {
                periodAdapter = BalanceAdapter(supportFragmentManager, roomId, roomName, query, balanceType, it)
                var pager = findViewById<ViewPager>(R.id.vp_balance_period)
                pager.adapter = periodAdapter
                findViewById<TabLayout>(R.id.tl_period_balance_table).setupWithViewPager(pager, true)
                if (type == "1") {
                    pager.setCurrentItem(1, false);
                }
            }
            // Mirrors the year refresh: rebinds the data and query once, then clears the flag.
            if (periodRefresh) {
                periodRefresh = false
                periodAdapter?.data = balanceData!!
                periodAdapter?.balanceType = query
                periodAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Holds the sifting string from result code 100 so it can be passed back to the sifting
     * screen; popup choices and result 101 clear it.
     */
    private var siftTime = ""

    /**
     * Set to "2", "3" or "4" by the select*Tab methods; the default of "4" means month.
     */
    private var periodType = "4"

    /**
     * Both values are stored through Preference under their keys with an empty default; the "all"
     * query joins them with a comma.
     */
    private var costTypes: String by Preference("cost_types", "")
    private var incomeTypes: String by Preference("income_types", "")

    /**
     * Expose the current popup filter and the house_status extra to code that holds this activity.
     */
    fun getBalanceType(): Int = balanceType
    fun getHouseStatus(): Int = houseStatus

    private val viewCache = mutableMapOf<Int, View?>()
    /**
     * getOrPut treats a stored null as absent, so an id that findViewById cannot find is looked up
     * again on every call.
     */
    fun findViewCached(id: Int) = viewCache.getOrPut(id) { findViewById(id) }
}
