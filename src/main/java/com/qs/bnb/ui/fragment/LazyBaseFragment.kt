/*
 * Delays each subclass's loadData until its view exists and the page has been given a visible hint
 * through setUserVisibleHint. Whichever of onViewCreated and setUserVisibleHint(true) comes last
 * triggers the single load in tryLoadData.
 */
package com.qs.bnb.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * describe：解决Fragment懒加载的问题，这个是针对ViewPager结合Fragment 如果不和ViewPager结合使用也可以使用
 */

abstract class LazyBaseFragment : Fragment() {

    private var visibleToUser = false // fragment 是否对用户可见, 这里只是一个标志位
    private var viewCreated = false // 标志位, fragment 的 view 是否被创建好
    /**
     * Nothing resets this to true, so loadData runs at most once per instance, even if the view is
     * later destroyed and rebuilt.
     */
    private var needsLoad = true // 是否需要执行加载操作的标志位

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs before viewCreated is set and therefore before any loadData.
        initView()
        viewCreated = true
        tryLoadData()
    }

    /**
     * A hint before the view exists only records visibility; onViewCreated then performs the load.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            visibleToUser = true
            tryLoadData()
        } else {
            visibleToUser = false
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    private fun tryLoadData() {
        if (needsLoad && visibleToUser && viewCreated) {
            loadData()
            needsLoad = false
        }
    }

    /**
     * 返回fragment的layoutId
     */
    abstract fun getLayoutId(): Int

    /**
     * 缓存View
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Caches lookups per id; a stored null is looked up again on the next call.
     */
    open fun <T : View> findCachedView(id: Int): View? {
        if (viewCache == null)
            viewCache = HashMap()
        return viewCache!!.getOrPut(id, {
            view?.findViewById(id)
        })
    }

    /**
     * 初始化View  供给子类实现
     */
    abstract fun initView()

    /**
     * 加载数据的方法，供给子类实现
     */
    abstract fun loadData()

    /**
     * 清空缓存View
     */
    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
