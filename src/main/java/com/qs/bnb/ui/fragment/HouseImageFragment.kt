/*
 * Shows a room's photos in a vertical list, fetched from the room API when the lazy-loading base
 * class decides the page is ready. newInstance stores the room id in the arguments. The base class
 * calls loadData once the view exists and the page is visible. loadPhotos then enqueues the
 * request, whose callback picks between the empty state and a list backed by HousePhotoAdapter.
 * Every view lookup goes through findCachedView, whose cache is emptied in onDestroyView.
 */
package com.qs.bnb.ui.fragment

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.qs.bnb.R
import com.qs.bnb.bean.HouseImageData
import com.qs.bnb.net.ApiService
import com.qs.bnb.net.HttpBaseModel
import com.qs.bnb.net.api.RoomApi
import com.qs.bnb.ui.adapter.HousePhotoAdapter
import com.qs.bnb.ui.custom.StateLayout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 民宿 图片类型fragemnt
 */

class HouseImageFragment :LazyBaseFragment() {

    companion object {
        /**
         * The id is kept in the arguments under "roomid", the key loadData reads back, so it
         * outlives recreation of the fragment.
         */
        fun newInstance(id :String) :HouseImageFragment{
            val fragment = HouseImageFragment()
            val bundle = Bundle()
            bundle.putString("roomid",id)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_house_image
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (findCachedView<RecyclerView>(R.id.rv_house_photo_type) as RecyclerView).layoutManager = LinearLayoutManager(this.context)
        (findCachedView<RecyclerView>(R.id.rv_house_photo_type) as RecyclerView).itemAnimator = DefaultItemAnimator()
    }

    override fun initView() {
    }

    override fun loadData() {
        // Both !! throw if the fragment was not built through newInstance.
        val id = arguments!!.getString("roomid")
        loadPhotos(id!!)
    }

    private fun loadPhotos(roomid : String) {
        val call = ApiService.create(RoomApi::class.java).getRoomPhotos(roomid)
        call.enqueue(object : Callback<HttpBaseModel<HouseImageData>> {
            override fun onFailure(call: Call<HttpBaseModel<HouseImageData>>?, t: Throwable?) {

            }

            override fun onResponse(call: Call<HttpBaseModel<HouseImageData>>?, response: Response<HttpBaseModel<HouseImageData>>?) {
                // A late answer after the view is gone is dropped.
                if (view == null) return
                val data = response?.body()
                val bean = data?.data
                val list = bean?.photoList
                // A missing body, missing data, missing photoList and an empty list all end in the
                // empty state; only a non-empty list gets an adapter.
                if (list == null || list.isEmpty()){
                    (findCachedView<StateLayout>(R.id.sl_house_photo_type) as StateLayout).setEmptyText("暂无图片信息请在PC端上传图源")
                    (findCachedView<StateLayout>(R.id.sl_house_photo_type) as StateLayout).setEmptyImage(R.drawable.house_photo_empty)
                    (findCachedView<StateLayout>(R.id.sl_house_photo_type) as StateLayout).showEmpty()
                }else{
                    (findCachedView<StateLayout>(R.id.sl_house_photo_type) as StateLayout).showContent()
                    (findCachedView<RecyclerView>(R.id.rv_house_photo_type) as RecyclerView).adapter = HousePhotoAdapter(context,list)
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
        // getOrPut treats a stored null as absent, so an id looked up before the view existed is
        // searched again on the next call.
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

    /**
     * Clearing here stops the cache from returning views of the destroyed layout when the view is
     * created again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
