/*
 * Shows a room's facilities and supplies grouped by category, fetched from the room API with the
 * room id stored in the fragment's arguments. initView prepares the RecyclerView once, and
 * loadData then enqueues one request. On a non-empty answer, each category's item names are joined
 * into one comma-separated string stored on that category, and the adapter renders the list.
 * Otherwise the status layout shows its empty state.
 */
package com.qs.bnb.ui.fragment

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import com.qs.bnb.R
import com.qs.bnb.bean.FacilityData
import com.qs.bnb.bean.FacilityLlistData
import com.qs.bnb.net.ApiService
import com.qs.bnb.net.HttpBaseModel
import com.qs.bnb.net.api.RoomApi
import com.qs.bnb.ui.adapter.HouseFacilityAdapter
import kotlinx.android.synthetic.main.fragment_house_facility.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HouseFacilityFragment : LazyBaseFragment() {


    companion object {
        fun newInstance(id: String): HouseFacilityFragment {
            val fragment = HouseFacilityFragment()
            val bundle = Bundle()
            bundle.putString("roomid", id)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_house_facility
    }

    override fun initView() {
        rv_house_facility.layoutManager = LinearLayoutManager(context)
        rv_house_facility.itemAnimator = DefaultItemAnimator()

    }

    override fun loadData() {
        val id = arguments!!.getString("roomid")
        loadFacilityList(id!!)
    }

    /**
     * 获取设施/物料的信息
     */
    private fun loadFacilityList(roomId: String) {
        ApiService.create(RoomApi::class.java).getFacilityList(roomId)
            .enqueue(object : Callback<HttpBaseModel<FacilityLlistData>> {
                override fun onFailure(call: Call<HttpBaseModel<FacilityLlistData>>?, t: Throwable?) {

                }

                override fun onResponse(
                    call: Call<HttpBaseModel<FacilityLlistData>>?,
                    response: Response<HttpBaseModel<FacilityLlistData>>?
                ) {
                    // A late answer after the view is gone is dropped.
                    if (view == null) return
                    // A null response, body, data or list, or a list with no entries, leads to the
                    // empty state.
                    var facilityList: ArrayList<FacilityData>? =
                        response?.body()?.data?.facility_list
                    if (facilityList != null && facilityList.isNotEmpty()) {
                        // Each category is rewritten in place before the adapter sees the list, so
                        // categoryConetn is set on every entry it shows.
                        for (facilityCategory in facilityList) {
                            var categoryItems = facilityCategory!!.items
                            var sb = StringBuilder()
                            for (facility in categoryItems) {
                                // Each name gets a trailing comma; for items A and B the builder
                                // holds "A,B,".
                                sb.append(facility.name + ",")
                            }
                            if(sb.length>0){
                                // Removes only the last comma, turning "A,B," into "A,B"; the
                                // guard skips this for a category with no items.
                                sb = sb.replace(sb.length-1,sb.length,"")
                            }
                            // A category without items shows "无" instead of an empty string.
                            var categoryContent = if(sb.length==0){
                                "无"
                            }else{
                                sb.toString()
                            }

                            facilityCategory!!.categoryConetn = categoryContent
                        }
                        sl_house_facility_type.showContent()
                        rv_house_facility.adapter = HouseFacilityAdapter(context, facilityList)

                    } else {
                        sl_house_facility_type.setEmptyText("暂无设施/物料请在PC端填写")
                        sl_house_facility_type.setEmptyImage(R.drawable.house_photo_empty)
                        sl_house_facility_type.showEmpty()
                    }

                }
            })
    }
}
