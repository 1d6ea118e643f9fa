/*
 * Paged list screen that puts a RecyclerView inside a SpringView pull-to-refresh container and a
 * StateLayout showing loading, empty, error or content. Once the view exists it wires the list,
 * runs initData, then enqueues the subclass's init call; pulling down and up enqueue the refresh
 * and load-more calls. Each response goes through handleResponse, which hands a successful model
 * with data to onDataResult and otherwise finishes the SpringView and shows empty or error.
 * updateItems merges a list into items by request type, and the inner ListAdapter reads count,
 * view types and holders back from this fragment.
 */
package com.qs.bnb.ui.base

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.liaoinstan.springview.container.DefaultFooter
import com.liaoinstan.springview.container.DefaultHeader
import com.liaoinstan.springview.widget.SpringView
import com.qs.bnb.R
import com.qs.bnb.net.HttpBaseModel
import com.qs.bnb.ui.custom.StateLayout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 *封装了一个通用列表，分页加载，自带下拉刷新，分页插件
 */
abstract class BaseListFragment<T,K> : BaseFragment() {

    /**
     * Backs the adapter through getItemCount, so each change here is followed by
     * notifyDataSetChanged.
     */
    protected val items = ArrayList<T>()//数据列表
    protected lateinit var adapter: BaseListAdapter

    /**
     * Request kinds passed to handleResponse, onDataResult and updateItems; load-more results that
     * are empty or failed leave the state layout as it was.
     */
    protected val initType = 0
    protected val refreshType = 1
    protected val loadMoreType = 2

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_base_list, container,false)
    }


    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews runs first so the adapter and listeners exist before any response arrives, and
        // initData runs before createInitCall is asked for its call; a null call sends no initial
        // request.
        initViews()
        initData()
        createInitCall()?.enqueue(object : Callback<HttpBaseModel<K>> {
            override fun onFailure(call: Call<HttpBaseModel<K>>?, e: Throwable?) {
                // Only the initial load switches the state layout to error on failure; refresh and
                // load-more failures finish the refresh view and report through onRequestFailed.
                onRequestFailed(call, e)
                (getCachedView(R.id.layout_state_fragment) as StateLayout?)?.showError()
            }
            override fun onResponse(call: Call<HttpBaseModel<K>>?,response: Response<HttpBaseModel<K>>?) {
               handleResponse(initType,response)
            }
        })
    }

    /**
     * 初始化视图 RecyclerView--SpringView
     */
    private fun initViews() {
        (getCachedView(R.id.rv_base_list_fragnent) as RecyclerView).layoutManager = createLayoutManager()
        (getCachedView(R.id.rv_base_list_fragnent) as RecyclerView).itemAnimator = createItemAnimator()
        // adapter is lateinit and assigned only here, so calling updateItems before onViewCreated
        // throws UninitializedPropertyAccessException.
        adapter = ListAdapter()
        (getCachedView(R.id.rv_base_list_fragnent) as RecyclerView).adapter = adapter
        //下拉刷新、加载更多插件
        (getCachedView(R.id.base_fragment_sv_refresh) as SpringView).setListener(object : SpringView.OnFreshListener {
            override fun onLoadmore() {//加载更多
                // A null call sends nothing, and this class then never finishes the SpringView's
                // load animation.
                createLoadMoreCall()?.enqueue(object : Callback<HttpBaseModel<K>> {
                    override fun onFailure(call: Call<HttpBaseModel<K>>?, e: Throwable?) {
                        (getCachedView(R.id.base_fragment_sv_refresh) as SpringView?)?.onFinishFreshAndLoad()
                        onRequestFailed(call,e)
                    }

                    override fun onResponse(call: Call<HttpBaseModel<K>>?, response: Response<HttpBaseModel<K>>?){
                        handleResponse(loadMoreType,response)
                    }
                })
            }

            override fun onRefresh() {//刷新
                // As with load more, a null call leaves the refresh animation running.
                createRefreshCall()?.enqueue(object :Callback<HttpBaseModel<K>>{
                    override fun onFailure(call: Call<HttpBaseModel<K>>?, e: Throwable?) {
                        (getCachedView(R.id.base_fragment_sv_refresh) as SpringView?)?.onFinishFreshAndLoad()
                        onRequestFailed(call,e)
                    }

                    override fun onResponse(call: Call<HttpBaseModel<K>>?, response: Response<HttpBaseModel<K>>?) {
                        handleResponse(refreshType,response)
                    }

                })
            }

        })
        (getCachedView(R.id.base_fragment_sv_refresh) as SpringView).setHeader(DefaultHeader(context))
        (getCachedView(R.id.base_fragment_sv_refresh) as SpringView).setFooter(DefaultFooter(context))
        (getCachedView(R.id.base_fragment_sv_refresh) as SpringView).setEnableHeader(isHeaderEnabled())   // 默认禁止
        (getCachedView(R.id.base_fragment_sv_refresh) as SpringView).setEnableFooter(isFooterEnabled())
    }

    /**
     * 处理返回结果
     */
    private fun handleResponse(type:Int, response: Response<HttpBaseModel<K>>?) {
        // A response that is missing, non-2xx, has a non-zero status or has null data finishes the
        // refresh view and, for every type but load more, is shown as error or empty.
        if (null != response && response.isSuccessful) {
            // Only status 0 counts as success: status 1 with data present still shows error for
            // init or refresh.
            if (response.body()?.status == 0) {
                if (null != response.body()?.data) {
                    // The SpringView is not finished on this path; updateItems is the helper that
                    // finishes it and applies the list.
                    onDataResult(type,response.body())
                } else {
                    (getCachedView(R.id.base_fragment_sv_refresh) as SpringView?)?.onFinishFreshAndLoad()
                    if (type != loadMoreType) {
                        (getCachedView(R.id.layout_state_fragment) as StateLayout?)?.showEmpty()
                    }
                }
            } else {
                (getCachedView(R.id.base_fragment_sv_refresh) as SpringView?)?.onFinishFreshAndLoad()
                if (type != loadMoreType) {
                    (getCachedView(R.id.layout_state_fragment) as StateLayout?)?.showError()
                }
            }
        } else {
            (getCachedView(R.id.base_fragment_sv_refresh) as SpringView?)?.onFinishFreshAndLoad()
            if (type != loadMoreType) {
                (getCachedView(R.id.layout_state_fragment) as StateLayout?)?.showError()
            }
        }
    }

    /**
     * 更新数据
     */
    protected fun updateItems(type:Int,list:ArrayList<T>?){
        (getCachedView(R.id.base_fragment_sv_refresh) as SpringView?)?.onFinishFreshAndLoad()
        // Init appends rather than replaces, so items already held stay; an empty or null list
        // shows empty.
        if (type == initType) {
            if (null != list && !list.isEmpty()) {
                items.addAll(list)
                adapter.notifyDataSetChanged()
                (getCachedView(R.id.layout_state_fragment) as StateLayout?)?.showContent()
            } else {
                (getCachedView(R.id.layout_state_fragment) as StateLayout?)?.showEmpty()
            }

        } else if (type == refreshType) {
            // Example: items [a, b] and list [c] give [c] with content shown; an empty list keeps
            // [a, b] but shows empty; a null list shows error.
            if (null != list) {
                if (!list.isEmpty()) {
                    items.clear()
                    items.addAll(list)
                    adapter.notifyDataSetChanged()
                    (getCachedView(R.id.layout_state_fragment) as StateLayout?)?.showContent()
                } else {
                    (getCachedView(R.id.layout_state_fragment) as StateLayout?)?.showEmpty()
                }
            } else {
                (getCachedView(R.id.layout_state_fragment) as StateLayout?)?.showError()
            }

        } else if (type == loadMoreType) {
            // Example: items [a, b] and list [c] give [a, b, c]; an empty or null list only
            // finishes the SpringView.
            if (null != list && !list.isEmpty()) {
                items.addAll(list)
                adapter.notifyDataSetChanged()
            }
        }
    }


    /**
     * 网络请求
     */
    protected fun requestData(call: Call<HttpBaseModel<K>>?){
        // Shows loading, then handles the response as a refresh, so a non-empty result replaces
        // items; unlike a pull refresh, a failure here also shows error.
        call?.let {
            (getCachedView(R.id.layout_state_fragment) as StateLayout?)?.showLoading()
            call.enqueue(object : Callback<HttpBaseModel<K>> {
                override fun onFailure(call: Call<HttpBaseModel<K>>?, e: Throwable?) {
                    (getCachedView(R.id.layout_state_fragment) as StateLayout?)?.showError()
                    onRequestFailed(call,e)
                }

                override fun onResponse(call: Call<HttpBaseModel<K>>?, response: Response<HttpBaseModel<K>>?) {
                    handleResponse(refreshType,response)
                }
            })
        }

    }

    /**
     * 是否显示底部加载更多提示；默认不显示
     */
    protected open fun  isFooterEnabled():Boolean= false

    /**
     * 是否启用头部；默认不启用
     */
    protected open fun  isHeaderEnabled():Boolean= false

    /**
     * 子类初始化数据
     */
    protected open fun initData(){}

    /**
     * 设置状态布局的提示语
     */
    protected fun showMessage(text:String){
        (getCachedView(R.id.layout_state_fragment) as StateLayout).setMessage(text)
    }

    /**
     * 设置状态布局的点击监听
     */
    protected fun setStateClickListener(clickListener: View.OnClickListener){
        (getCachedView(R.id.layout_state_fragment) as StateLayout).setOnStateClickListener(clickListener)
    }

    /**
     * 创建布局管理器
     */
    protected open fun createLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(context)

    /**
     * 创建Item动画
     */
    protected open fun createItemAnimator():SimpleItemAnimator = DefaultItemAnimator()

    /**
     * RecyclerView 布局，如果不同item类型，需要重写此方法
     */
    protected open fun getItemType(position: Int): Int =0

    /**
     * RecyclerView item数量
     */
    protected open fun getItemCount():Int = items.size

    /**
     * 创建ViewHolder
     */
    protected  abstract fun createViewHolder(group: ViewGroup?, viewType: Int): BaseViewHolder

    /**
     * 数据获取事件
     * type：初始化数据、刷新数据、加载更多数据
     * model：封装的结果数据
     */
    abstract fun onDataResult(type:Int,model: HttpBaseModel<K>?)

    /**
     * 网络请求失败
     */
    abstract fun onRequestFailed(call: Call<HttpBaseModel<K>>?, t: Throwable?)

    /**
     * 初始化数据加载
     */
    protected abstract fun  createInitCall(): Call<HttpBaseModel<K>>?
    /**
     * 列表刷新
     */
    protected abstract fun  createRefreshCall():Call<HttpBaseModel<K>>?
    /**
     * 加载更多
     */
    protected abstract fun  createLoadMoreCall(): Call<HttpBaseModel<K>>?

    /**
     * 列表适配器
     */
    inner class ListAdapter : BaseListAdapter(){
        // Each lookup reads through to the fragment, so subclasses override getItemCount,
        // getItemType and createViewHolder rather than the adapter.
        override fun getDataSize(): Int= this@BaseListFragment.getItemCount()

        override fun createBaseViewHolder(group: ViewGroup?, viewType: Int): BaseViewHolder =this@BaseListFragment.createViewHolder(group, viewType)

        override fun getViewType(position: Int):Int = getItemType(position)
    }

    private var listViewCache: HashMap<Int, View?>? = null
    /**
     * Same lookup rule as the base class, kept in this class's own map; every view lookup in this
     * fragment goes through it.
     */
    override fun getCachedView(viewId: Int): View? {
        if (listViewCache == null) {
            listViewCache = HashMap<Int, View?>()
        }
        var view = listViewCache!![viewId]
        if (view == null) {
            val root = this.view ?: return null
            view = root.findViewById(viewId)
            listViewCache!![viewId] = view
        }
        return view
    }
    override fun clearViewCache() {
        if (listViewCache != null) {
            listViewCache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing keeps views from a destroyed hierarchy from being returned after the view is
        // recreated.
        clearViewCache()
    }

}
