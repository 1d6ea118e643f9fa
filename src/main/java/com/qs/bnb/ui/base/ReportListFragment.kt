/*
 * Provides an abstract base fragment for a report list. It wires a RecyclerView and its adapter, a
 * SpringView for pull-to-refresh and load-more, a floating layout shown on scroll, and three
 * sortable column headers, then sends the first request. The initial, refresh, load-more and
 * loadPage requests all pass their Retrofit response to handleResponse, which hands a usable body
 * to the subclass's onDataLoaded, tagged with a mode. The subclass can pass the rows back through
 * updateList, which merges them into mDataList and picks the StateLayout state. Sort state lives
 * in sortType and sortOrder, which only updateSort changes, and updateSort also redraws the sort
 * icons.
 */
package com.qs.bnb.ui.base

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.ImageView
import android.widget.LinearLayout

import com.liaoinstan.springview.widget.SpringView
import com.qs.bnb.R
import com.qs.bnb.net.HttpBaseModel
import com.qs.bnb.ui.custom.BnbFooter
import com.qs.bnb.ui.custom.BnbHeader
import com.qs.bnb.ui.custom.StateLayout

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * T is the row type kept in mDataList and K is the payload type inside each HttpBaseModel
 * response. The subclass's onDataLoaded is where one becomes the other.
 */
abstract class ReportListFragment<T, K> : BaseFragment() {
    /* List of data */
    var mDataList = ArrayList<T>()

    // Mode of the initial request
    private var mode = 0
    /**
     * Kept so the scroll listener can check whether the manager is a LinearLayoutManager and ask
     * it for the first visible position.
     */
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var hasMore: Boolean = true

    /**
     * Always 0 here, because mode is never reassigned in this class, so it never equals
     * replaceMode or appendMode. onViewCreated tags the first response with it.
     */
    protected val initialMode: Int
        get() = mode


    /**
     * Mode tag for refresh and loadPage results; updateList swaps the whole list for the new rows.
     */
    protected val replaceMode = 1
    /**
     * Mode tag for load-more results; rows go at the end, and handleResponse leaves the state
     * layout alone when no data comes back.
     */
    protected val appendMode = 2

    /**
     * Assigned in setupViews. updateList calls notifyDataSetChanged on it, so updateList must not
     * run before onViewCreated.
     */
    protected lateinit var adapter: ReportAdapter

    /**
     * Holds "1" for occupancy rate, "2" for profit, "3" for ROI, or empty for no sort, as set by
     * the header click handlers.
     */
    protected var sortType = ""
        private set
    /**
     * The header handlers set it to "asc", "desc" or empty, and read it to choose the next step of
     * their cycle.
     */
    protected var sortOrder = ""
        private set
    /**
     * Not read in this class; subclasses decide what it holds.
     */
    protected var contractTypeFilter = ""


    /**
     * Holds no data of its own. Size, view types and holders all come from the fragment's
     * listSize, viewTypeFor and createViewHolder, so a subclass shapes the list by overriding
     * those.
     */
    inner class ReportAdapter : BaseListAdapter() {

        override fun getDataSize(): Int = listSize()

        override fun createBaseViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
            return this@ReportListFragment.createViewHolder(parent, viewType)
        }

        override fun getViewType(position: Int): Int {
            return viewTypeFor(position)
        }
    }

    /**
     * Loaded on first use in setupViews, when the fragment already has a context, and played once
     * through scheduleLayoutAnimation.
     */
    private val controller: LayoutAnimationController by lazy {
        AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_from_bottom)
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns null when no inflater is given.
        return inflater?.inflate(R.layout.fragment_report_list, container, false)
    }

    /**
     * Order matters here. setupViews must run first so the adapter and refresh view exist before
     * onInitView runs and before any response reaches updateList. If initialCall returns null, no
     * request is sent.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        onInitView()
        initialCall()?.enqueue(object : Callback<HttpBaseModel<K>> {
            override fun onResponse(call: Call<HttpBaseModel<K>>?, response: Response<HttpBaseModel<K>>?) {
                handleResponse(mode, response)
            }

            override fun onFailure(call: Call<HttpBaseModel<K>>?, e: Throwable?) {
                this@ReportListFragment.view?.findViewById<StateLayout>(R.id.layout_state_fragment)?.showError()
                onRequestFailed(call, e)
            }
        })
    }

    /**
     * Runs after setupViews and before the first request, so an override may use the views and
     * call updateSort.
     */
    protected open fun onInitView() {}

    /**
     * Both flags are read once in setupViews; setFooterEnabled can change the footer later.
     */
    protected open fun isFooterEnabled() = true
    protected open fun isHeaderEnabled() = false
    /**
     * Index of the first visible row from which layout_suspension is shown. With the default of 0
     * it shows whenever any row is visible. It hides on an empty list, because the first visible
     * position is then -1.
     */
    protected open fun suspensionThreshold(): Int = 0

    /**
     * Uses the nullable view, so a call after the view is destroyed does nothing.
     */
    protected fun setFooterEnabled(enable: Boolean) {
        view?.findViewById<SpringView>(R.id.report_fragment_refresh)
            ?.setEnableFooter(enable)
    }

    /**
     * This helper and the next two use requireView, so they throw if called while the fragment has
     * no view.
     */
    protected fun showState(state: Int) {
        requireView().findViewById<StateLayout>(R.id.layout_state_fragment).showState(state)
    }

    protected fun setStateClickListener(clickListener: View.OnClickListener) {
        requireView().findViewById<StateLayout>(R.id.layout_state_fragment).setOnStateClickListener(clickListener)
    }

    protected fun setEmptyLayout(layoutId: Int) {
        requireView().findViewById<StateLayout>(R.id.layout_state_fragment).setEmptyLayout(layoutId)
    }

    /**
     * Any manager works, but only a LinearLayoutManager drives the layout_suspension toggle, and
     * setupViews forces it to vertical.
     */
    protected open fun createLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    protected open fun createItemAnimator(): SimpleItemAnimator {
        return DefaultItemAnimator()
    }

    private fun setupViews() {
        layoutManager = createLayoutManager()
        val linearManager = layoutManager
        // Overrides any orientation the subclass gave its LinearLayoutManager.
        if (linearManager is LinearLayoutManager) {
            linearManager.orientation = LinearLayoutManager.VERTICAL
        }
        requireView().findViewById<RecyclerView>(R.id.rv_report_list_fragment)
            .layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_report_list_fragment).itemAnimator =
            createItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.rv_report_list_fragment).layoutAnimation =
            controller
        // Schedules the bottom-up animation for the next layout pass.
        requireView().findViewById<RecyclerView>(R.id.rv_report_list_fragment).scheduleLayoutAnimation()

        adapter = ReportAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_report_list_fragment).adapter =
            adapter

        // A pull-up loads more and is tagged appendMode; a pull-down refreshes and is tagged
        // replaceMode, so its result replaces the rows.
        requireView().findViewById<SpringView>(R.id.report_fragment_refresh).setListener(
            object : SpringView.OnFreshListener {
                override fun onLoadmore() {
                    loadMoreCall()?.enqueue(object : Callback<HttpBaseModel<K>> {
                        override fun onResponse(
                            call: Call<HttpBaseModel<K>>?,
                            response: Response<HttpBaseModel<K>>?
                        ) {
                            handleResponse(appendMode, response)
                        }

                        override fun onFailure(call: Call<HttpBaseModel<K>>?, e: Throwable?) {
                            // Only the footer is closed; the state layout keeps showing the rows
                            // already loaded.
                            view?.findViewById<SpringView>(R.id.report_fragment_refresh)?.onFinishFreshAndLoad()
                            onRequestFailed(call, e)
                        }
                    })
                }

                override fun onRefresh() {
                    refreshCall()?.enqueue(object : Callback<HttpBaseModel<K>> {
                        override fun onFailure(call: Call<HttpBaseModel<K>>?, e: Throwable?) {
                            // The view may be destroyed before this callback runs, so a null view is
                            // skipped.
                            view?.findViewById<SpringView>(R.id.report_fragment_refresh)?.onFinishFreshAndLoad()
                            view?.findViewById<StateLayout>(R.id.layout_state_fragment)?.showError()
                            onRequestFailed(call, e)
                        }

                        override fun onResponse(
                            call: Call<HttpBaseModel<K>>?,
                            response: Response<HttpBaseModel<K>>?
                        ) {
                            handleResponse(replaceMode, response)
                        }
                    })
                }
            })

        requireView().findViewById<RecyclerView>(R.id.rv_report_list_fragment)
            .addOnScrollListener(object :
                RecyclerView.OnScrollListener() {
                override fun onScrolled(
                    recyclerView: RecyclerView?,
                    dx: Int,
                    dy: Int
                ) {
                    super.onScrolled(recyclerView, dx, dy)

                    val manager = layoutManager

                    if (manager is LinearLayoutManager) {
                        // Example: with a threshold of 3, a first visible row of 2 hides the
                        // layout and 3 shows it. This runs on every scroll event.
                        if (manager.findFirstVisibleItemPosition() >= suspensionThreshold()) {
                            requireView().findViewById<View>(R.id.layout_suspension).visibility =
                                View.VISIBLE
                        } else {
                            requireView().findViewById<View>(R.id.layout_suspension).visibility =
                                View.GONE
                        }
                    }
                }
            })

        requireView().findViewById<SpringView>(R.id.report_fragment_refresh).setHeader(BnbHeader(requireContext()))
        requireView().findViewById<SpringView>(R.id.report_fragment_refresh).setFooter(BnbFooter(requireContext()))
        // Pull-down refresh is off unless isHeaderEnabled is overridden, while load-more is on by
        // default.
        requireView().findViewById<SpringView>(R.id.report_fragment_refresh).setEnableHeader(isHeaderEnabled())
        requireView().findViewById<SpringView>(R.id.report_fragment_refresh).setEnableFooter(isFooterEnabled())

        requireView().findViewById<LinearLayout>(R.id.tv_title_contract_type)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Nothing is reloaded here; that is up to the override.
                    onContractTypeClick()
                }
            })

        // Each header cycles its own column through desc, asc and unsorted. A click that starts
        // from no sort, or from another column, gives desc. On the same column, desc becomes asc
        // and asc becomes empty, which clears the sort. Three clicks here give "1,desc", "1,asc",
        // then ",". The string is built after updateSort, so it shows the new state.
        requireView().findViewById<LinearLayout>(R.id.layout_occupancy_rate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var order = "desc"
                if (sortType == "1") {
                    order = when (sortOrder) {
                        "asc" -> ""
                        "desc" -> "asc"
                        else -> "desc"
                    }
                }
                if (TextUtils.isEmpty(order)) {
                    updateSort("", "")
                } else {
                    updateSort("1", order)
                }
                onOccupancyRateSort("$sortType,$order")
            }
        })

        // Same cycle for column "2". After sorting by occupancy rate, one click here gives
        // "2,desc" and resets the occupancy icon to default.
        requireView().findViewById<LinearLayout>(R.id.layout_profit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var order = "desc"
                if (sortType == "2") {
                    order = when (sortOrder) {
                        "asc" -> ""
                        "desc" -> "asc"
                        else -> "desc"
                    }
                }
                if (TextUtils.isEmpty(order)) {
                    updateSort("", "")
                } else {
                    updateSort("2", order)
                }
                onProfitSort("$sortType,$order")
            }
        })

        // Same cycle for column "3"; from no sort, the first click sends "3,desc".
        requireView().findViewById<LinearLayout>(R.id.layout_roi).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var order = "desc"
                if (sortType == "3") {
                    order = when (sortOrder) {
                        "asc" -> ""
                        "desc" -> "asc"
                        else -> "desc"
                    }
                }
                if (TextUtils.isEmpty(order)) {
                    updateSort("", "")
                } else {
                    updateSort("3", order)
                }
                onRoiSort("$sortType,$order")
            }
        })

        // Starts with no sort column and all three icons at their default image.
        updateSort("", "")
    }

    protected open fun onContractTypeClick() {
    }

    /**
     * sort is "column,order" as built by the click handler, or "," when the sort was cleared. Any
     * reload, for example through loadPage, is up to the override.
     */
    protected open fun onOccupancyRateSort(sort: String) {

    }

    protected open fun onProfitSort(sort: String) {

    }

    protected open fun onRoiSort(sort: String) {

    }

    /**
     * Only the active column's icon shows asc or desc, and the other two are reset to default. An
     * order that is neither "asc" nor "desc" on an active column leaves that column's icon
     * unchanged. Uses requireView, so it needs a live view.
     */
    protected fun updateSort(sortType: String, sortOrder: String) {
        this.sortType = sortType
        this.sortOrder = sortOrder

        when (this.sortType) {
            "1" -> {
                requireView().findViewById<ImageView>(R.id.iv_profit_icon).setImageResource(R.drawable.img_sort_default)
                requireView().findViewById<ImageView>(R.id.iv_roi_icon).setImageResource(R.drawable.img_sort_default)
                if (this.sortOrder == "asc") {
                    requireView().findViewById<ImageView>(R.id.iv_layout_occupancy_rate_icon).setImageResource(R.drawable.img_sort_asc)
                } else if (this.sortOrder == "desc") {
                    requireView().findViewById<ImageView>(R.id.iv_layout_occupancy_rate_icon).setImageResource(R.drawable.img_sort_desc)
                }
            }
            "2" -> {
                requireView().findViewById<ImageView>(R.id.iv_layout_occupancy_rate_icon).setImageResource(R.drawable.img_sort_default)
                requireView().findViewById<ImageView>(R.id.iv_roi_icon).setImageResource(R.drawable.img_sort_default)
                if (this.sortOrder == "asc") {
                    requireView().findViewById<ImageView>(R.id.iv_profit_icon).setImageResource(R.drawable.img_sort_asc)
                } else if (this.sortOrder == "desc") {
                    requireView().findViewById<ImageView>(R.id.iv_profit_icon).setImageResource(R.drawable.img_sort_desc)
                }
            }
            "3" -> {
                requireView().findViewById<ImageView>(R.id.iv_layout_occupancy_rate_icon).setImageResource(R.drawable.img_sort_default)
                requireView().findViewById<ImageView>(R.id.iv_profit_icon).setImageResource(R.drawable.img_sort_default)
                if (this.sortOrder == "asc") {
                    requireView().findViewById<ImageView>(R.id.iv_roi_icon).setImageResource(R.drawable.img_sort_asc)
                } else if (this.sortOrder == "desc") {
                    requireView().findViewById<ImageView>(R.id.iv_roi_icon).setImageResource(R.drawable.img_sort_desc)
                }
            }
            else -> {
                requireView().findViewById<ImageView>(R.id.iv_layout_occupancy_rate_icon).setImageResource(R.drawable.img_sort_default)
                requireView().findViewById<ImageView>(R.id.iv_profit_icon).setImageResource(R.drawable.img_sort_default)
                requireView().findViewById<ImageView>(R.id.iv_roi_icon).setImageResource(R.drawable.img_sort_default)
            }
        }

        // Any contract type filter set by a subclass is cleared on every sort change, including the
        // reset that ends setupViews.
        contractTypeFilter = ""
    }

    /**
     * Used by the adapter as its item count. Override it when the adapter should show a count
     * other than mDataList.size.
     */
    protected open fun listSize(): Int {
        return mDataList.size
    }

    /**
     * Shows the loading state first, then handles the result as replaceMode, so a success swaps
     * out the list instead of adding to it.
     */
    protected fun loadPage(call: Call<HttpBaseModel<K>>?) {
        requireView().findViewById<StateLayout>(R.id.layout_state_fragment).showLoading()
        call?.enqueue(object : Callback<HttpBaseModel<K>> {
            override fun onResponse(call: Call<HttpBaseModel<K>>?, response: Response<HttpBaseModel<K>>?) {
                handleResponse(replaceMode, response)
            }

            override fun onFailure(call: Call<HttpBaseModel<K>>?, e: Throwable?) {
                view?.findViewById<StateLayout>(R.id.layout_state_fragment)?.showError()
                onRequestFailed(call, e)
            }
        })
    }

    /**
     * Without data the refresh view is finished here, and every mode but appendMode shows the empty
     * or error state, so neither the loading state nor a pulled header stays. Results tagged with
     * appendMode leave the state layout as it is. A non-2xx code counts as an error. The view may
     * be gone when a late answer arrives, so a null view is skipped.
     */
    private fun handleResponse(mode: Int, response: Response<HttpBaseModel<K>>?) {
        if (response != null) {
            if (response.isSuccessful) {
                // Status 0 is the only success value. let returns onDataLoaded's Unit, which is
                // non-null, so the run branch runs only when data is null.
                if (response.body()?.status == 0) {
                    response.body()?.data?.let { onDataLoaded(mode, response.body()) }
                        ?: run {
                            view?.findViewById<SpringView>(R.id.report_fragment_refresh)?.onFinishFreshAndLoad()
                            if (mode != appendMode) {
                                view?.findViewById<StateLayout>(R.id.layout_state_fragment)?.showEmpty()
                            }
                        }
                } else {
                    view?.findViewById<SpringView>(R.id.report_fragment_refresh)?.onFinishFreshAndLoad()
                    if (mode != appendMode) {
                        view?.findViewById<StateLayout>(R.id.layout_state_fragment)?.showError()
                    }
                }
            } else {
                view?.findViewById<SpringView>(R.id.report_fragment_refresh)?.onFinishFreshAndLoad()
                if (mode != appendMode) {
                    view?.findViewById<StateLayout>(R.id.layout_state_fragment)?.showError()
                }
            }
        } else {
            view?.findViewById<SpringView>(R.id.report_fragment_refresh)?.onFinishFreshAndLoad()
            if (mode != appendMode) {
                view?.findViewById<StateLayout>(R.id.layout_state_fragment)?.showError()
            }
        }
    }

    /**
     * Receives the body only when status is 0 and data is non-null. mode is initialMode,
     * replaceMode or appendMode, ready to pass on to updateList.
     */
    abstract fun onDataLoaded(mode: Int, response: HttpBaseModel<K>?)

    /**
     * Called only for transport failures, after the base class has updated the views. A non-2xx
     * code or a non-zero status never reaches it.
     */
    abstract fun onRequestFailed(
        call: Call<HttpBaseModel<K>>?,
        e: Throwable?
    )

    /**
     * Always finishes the refresh and load-more animations first, and uses requireView, so it must
     * run while the view exists. Example with 20 rows: a replaceMode list of 10 leaves 10 rows, an
     * appendMode list of 10 leaves 30, and an empty appendMode list only closes the footer.
     */
    protected fun updateList(mode: Int, list: ArrayList<T>?) {
        requireView().findViewById<SpringView>(R.id.report_fragment_refresh).onFinishFreshAndLoad()
        // The initial mode adds rows without clearing. This is only right for the first page,
        // while mDataList is still empty.
        if (mode == initialMode) {
            if (list != null && !list.isEmpty()) {
                mDataList.addAll(list)
                adapter.notifyDataSetChanged()
                requireView().findViewById<StateLayout>(R.id.layout_state_fragment).showContent()
            } else {
                requireView().findViewById<StateLayout>(R.id.layout_state_fragment).showEmpty()
            }
        } else if (mode == replaceMode) {
            if (list != null) {
                if (!list.isEmpty()) {
                    mDataList.clear()
                    mDataList.addAll(list)
                    adapter.notifyDataSetChanged()
                    requireView().findViewById<StateLayout>(R.id.layout_state_fragment).showContent()
                } else {
                    requireView().findViewById<StateLayout>(R.id.layout_state_fragment).showEmpty()
                }
            } else {
                // A null list counts as an error for a refresh, but for appendMode it is ignored.
                requireView().findViewById<StateLayout>(R.id.layout_state_fragment).showError()
            }
        } else if (mode == appendMode) {
            if (list != null && !list.isEmpty()) {
                mDataList.addAll(list)
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * refreshCall and loadMoreCall are invoked on every pull. A Retrofit Call can be enqueued only
     * once, so each invocation must return a new call; null sends no request.
     */
    protected abstract fun initialCall(): Call<HttpBaseModel<K>>?
    protected abstract fun refreshCall(): Call<HttpBaseModel<K>>?
    protected abstract fun loadMoreCall(): Call<HttpBaseModel<K>>?

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Passed to createViewHolder as viewType; the default single type 0 suits a plain list.
     */
    protected open fun viewTypeFor(position: Int): Int = 0

    /**
     * Called by ReportAdapter for each new holder, with the RecyclerView as parent.
     */
    protected abstract fun createViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder
}
