/*
 * Shows a room's FAQ list, fetched from the room API with the room id kept in the fragment's
 * arguments. newInstance stores the id under "roomid". When the lazy base calls loadData, the id
 * is read back and one asynchronous request is enqueued. The callback fills the RecyclerView
 * through HouseFAQAdapter when entries arrive, and otherwise puts the status layout into its empty
 * state.
 */
package com.qs.bnb.ui.fragment

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import com.qs.bnb.R
import com.qs.bnb.bean.FAQData
import com.qs.bnb.bean.FAQListData
import com.qs.bnb.net.ApiService
import com.qs.bnb.net.HttpBaseModel
import com.qs.bnb.net.api.RoomApi
import com.qs.bnb.ui.adapter.HouseFAQAdapter
import kotlinx.android.synthetic.main.fragment_house_faq.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HouseFAQFragment : LazyBaseFragment() {


    companion object {
        fun newInstance(id: String): HouseFAQFragment {
            val fragment = HouseFAQFragment()
            val bundle = Bundle()
            bundle.putString("roomid", id)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_house_faq
    }

    override fun initView() {
    }

    override fun loadData() {
        // Both !! throw when the fragment was built without newInstance, since the arguments or
        // the "roomid" entry would then be missing.
        val id = arguments!!.getString("roomid")
        loadFaqList(id!!)
    }

    /**
     * 获取FAQ的信息
     */
    private fun loadFaqList(roomId: String) {
        ApiService.create(RoomApi::class.java).getFaqList(roomId)
            .enqueue(object : Callback<HttpBaseModel<FAQListData>> {
                override fun onFailure(call: Call<HttpBaseModel<FAQListData>>?, t: Throwable?) {

                }

                override fun onResponse(
                    call: Call<HttpBaseModel<FAQListData>>?,
                    response: Response<HttpBaseModel<FAQListData>>?
                ) {
                    // A late answer after the view is gone is dropped.
                    if (view == null) return

                    // Layout manager and animator are set on each response here, whereas the
                    // facility fragment sets them once in initView.
                    rv_house_faq.layoutManager = LinearLayoutManager(context)
                    rv_house_faq.itemAnimator = DefaultItemAnimator()
                    val faqList: ArrayList<FAQData>? = response?.body()?.data?.faq_list
                    // A null response, body, data or list falls into the empty branch just like a
                    // list with zero entries.
                    if (faqList != null && faqList.isNotEmpty()) {
                        sl_house_faq_type.showContent()
                        rv_house_faq.adapter = HouseFAQAdapter(context, faqList)
                    } else {
                        sl_house_faq_type.setEmptyText("暂无FAQ请在PC端填写")
                        sl_house_faq_type.setEmptyImage(R.drawable.house_photo_empty)
                        sl_house_faq_type.showEmpty()
                    }

                }
            })
    }
}
