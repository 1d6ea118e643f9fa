/*
 * Shows a room's price rules as title-content rows, loaded once through the lazy-loading base
 * class. The RecyclerView gets its layout manager in onViewCreated and an empty
 * TitleContentAdapter in onActivityCreated. loadData then shows the loading state and enqueues the
 * price-rule request. A reply switches to content and hands the list to that same adapter, while a
 * failure shows the error state.
 */
package com.qs.bnb.ui.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.qs.bnb.R
import com.qs.bnb.bean.PriceList
import com.qs.bnb.net.ApiService
import com.qs.bnb.net.HttpBaseModel
import com.qs.bnb.net.api.RoomApi
import com.qs.bnb.ui.adapter.TitleContentAdapter
import com.qs.bnb.ui.custom.StateLayout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * description：民宿 价格类型fragment
 */

class HousePriceFragment : LazyBaseFragment() {

    /**
     * Stays null until onActivityCreated; the response handler's safe calls skip the update while
     * it is null.
     */
    var adapter: TitleContentAdapter? = null

    companion object {
        fun newInstance(id: String): HousePriceFragment {
            val fragment = HousePriceFragment()
            val bundle = Bundle()
            bundle.putString("roomid", id)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_house_price
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        (findCachedView<RecyclerView>(R.id.recyclerView) as RecyclerView).layoutManager = linearLayoutManager
    }

    /**
     * Runs after onViewCreated, so the RecyclerView is already in the view cache when the adapter
     * is attached.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        adapter = TitleContentAdapter(activity)
        (findCachedView<RecyclerView>(R.id.recyclerView) as RecyclerView).adapter = adapter
    }

    override fun initView() {
    }

    override fun loadData() {
        val id = arguments!!.getString("roomid")
        val call = ApiService.create(RoomApi::class.java).getPriceRules(id!!)
        (findCachedView<StateLayout>(R.id.stateLayout) as StateLayout?)?.showLoading()
        call.enqueue(object : Callback<HttpBaseModel<PriceList>> {
            override fun onFailure(call: Call<HttpBaseModel<PriceList>>?, t: Throwable?) {
                (findCachedView<StateLayout>(R.id.stateLayout) as StateLayout?)?.showError()
            }

            // Content is shown even when the body or data is null; the list then keeps its
            // previous rows, which are empty on first load.
            override fun onResponse(call: Call<HttpBaseModel<PriceList>>?, response: Response<HttpBaseModel<PriceList>>?) {
                val httpBaseModel = response?.body()
                val bean = httpBaseModel?.data
                (findCachedView<StateLayout>(R.id.stateLayout) as StateLayout?)?.showContent()
                // Setting data alone does not redraw; notifyDataSetChanged makes the list show the new
                // rows.
                bean?.let {
                    adapter?.data = it.priceList
                    adapter?.notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * 缓存View
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun <T : android.view.View> findCachedView(id: Int): android.view.View? {
        if (viewCache == null)
            viewCache = HashMap()
        // A stored null counts as absent for getOrPut, so a lookup made without a view is retried
        // later.
        return viewCache!!.getOrPut(id, {
            view?.findViewById(id)
        })
    }

    /**
     * 清空缓存View
     */
    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
