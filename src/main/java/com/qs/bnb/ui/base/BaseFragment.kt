/*
 * Fragment base that caches findViewById results by id in a lazily created map and adds
 * require-style accessors that throw IllegalStateException instead of returning null. The cache is
 * emptied in onDestroyView, so a recreated view hierarchy is looked up afresh.
 */
package com.qs.bnb.ui.base

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View

abstract class BaseFragment : Fragment() {

    private var viewCache: HashMap<Int, View?>? = null

    open fun getCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var view = viewCache!![viewId]
        // A null entry, whether never looked up or not found, triggers a fresh lookup, and before
        // a view exists nothing is cached and null is returned.
        if (view == null) {
            val root = this.view ?: return null
            view = root.findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }

    fun requireContext(): Context = context ?: throw IllegalStateException("Fragment $this not attached to a context.")

    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")

    fun requireArguments(): Bundle = arguments ?: throw IllegalStateException("Fragment $this does not have any arguments.")

    open fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }


}
