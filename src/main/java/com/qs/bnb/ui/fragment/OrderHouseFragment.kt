/*
 * Shows a vertical list of houses taken from the "data" argument, or an empty state with the
 * calendar scroll view when there are no rooms. The paging fields and the adapter are internal so
 * that OrderHouseMoreDataCallback in the same package can update them while loading further pages.
 * refreshFragment replaces the list contents. Both it and onViewCreated pass a landlord flag to
 * the adapter as hideContact; that flag is read once from stored user info. Views are reached
 * through synthetic properties, so these methods need the view to have been created.
 */
package com.qs.bnb.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import com.qs.bnb.R
import com.qs.bnb.bean.IndexHouseData
import com.qs.bnb.db.table.UserInfoOperator
import com.qs.bnb.ui.adapter.OrderHouseListAdapter
import kotlinx.android.synthetic.main.layout_order_house.*

class OrderHouseFragment : Fragment() {
    // Whether more pages exist; true until the first page or the paging callback reports
    // otherwise.
    internal var more: Boolean = true
    // Computed on first access and then cached for the fragment's lifetime. If no user row is
    // stored, null == 1 gives false.
    private val landlordLazy = lazy { UserInfoOperator.instance.queryFirst()?.landlord == 1 }
    internal var adapter: OrderHouseListAdapter? = null
    // Paging position from the last page received; refreshFragment leaves it and more unchanged.
    internal var cursor: Int = 0

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater?.inflate(R.layout.layout_order_house, container, false)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rv_order_house_list.isNestedScrollingEnabled = true
        // 设置列表
        rv_order_house_list.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        // 设置动画
        rv_order_house_list.itemAnimator = DefaultItemAnimator().apply { changeDuration = 0 }
        // Lets the rows enter from the bottom on the next layout, right after setup.
        val layoutAnimationController = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_from_bottom)
        rv_order_house_list.layoutAnimation = layoutAnimationController
        // 重新开始动画
        rv_order_house_list.scheduleLayoutAnimation()
        // 获取数据
        val data: IndexHouseData? = arguments!!.getParcelable("data")
        // With no data or an empty list, both state views are shown, and more and cursor keep
        // their defaults of true and 0.
        if (null == data || data.room_list.isEmpty()) {
            // 提示无数据
            sl_house_state.showEmpty()
            sl_house_state.visibility = View.VISIBLE
            nsv_calendar_house.visibility = View.VISIBLE
        } else {
            // 加载数据
            more = data.more
            cursor = data.cursor
            // After an empty first page the adapter is created by the first refresh with rooms.
            adapter = OrderHouseListAdapter(context!!, data.room_list,hideContact = isLandlord())
            rv_order_house_list.adapter = adapter
            sl_house_state.visibility = View.GONE
            nsv_calendar_house.visibility = View.GONE
        }
        rv_order_house_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    fun getTabTag(): String {
        // Throws if there are no arguments or no "tag" string. The paging callback uses the tag to
        // pick a payload section.
        return arguments!!.getString("tag")!!
    }

    /** 更新数据 */
    fun refreshFragment(data: IndexHouseData) {
        // Visibility is set on every refresh, whether or not an adapter exists yet.
        if (data.room_list.isNullOrEmpty()) {
            // 提示无数据
            sl_house_state.showEmpty()
            sl_house_state.visibility = View.VISIBLE
            nsv_calendar_house.visibility = View.VISIBLE
        } else {
            sl_house_state.visibility = View.GONE
            nsv_calendar_house.visibility = View.GONE
        }
        // If there is no adapter and the list is empty, nothing is bound. Any existing adapter
        // receives the new list, even an empty one.
        if (adapter == null && !data.room_list.isNullOrEmpty()) {
            adapter = OrderHouseListAdapter(context!!, data.room_list, hideContact = isLandlord())
            rv_order_house_list.adapter = adapter
        } else {
            adapter?.refreshDate(data.room_list)
        }
    }

    private fun isLandlord(): Boolean {
        // The first call runs the user-info query, and later calls return the cached result.
        return landlordLazy.value
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
