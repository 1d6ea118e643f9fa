/*
 * Adapter base that maps RecyclerView's callbacks onto a smaller contract: count from getDataSize,
 * view type from getViewType (0 unless overridden), holder creation from createBaseViewHolder, and
 * binding handed to the holder itself with only the position.
 */
package com.qs.bnb.ui.base

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

/**
 * Base Adapter.
 * Apdapter基类：对实现绑定和创建ViewHolder进行封装
 *
 */
abstract class BaseListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder must be a BaseViewHolder, because this cast throws for any other type; only
        // a null holder is skipped.
        bindBaseViewHolder(holder as BaseViewHolder?, position)
    }

    /**
     * The view type is passed on unchanged to createHolder and createBaseViewHolder.
     */
    override fun onCreateViewHolder(group: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(group,viewType)
    }

    fun bindBaseViewHolder(holder: BaseViewHolder?, position: Int) {
        if (null != holder) {
            holder.onBindViewHolder(position)
        }
    }

    fun createHolder(group: ViewGroup?, viewType: Int): BaseViewHolder {
        return createBaseViewHolder(group,viewType)
    }

    override fun getItemCount(): Int = getDataSize()

    override fun getItemViewType(position: Int): Int = getViewType(position)

    /**
     * 获取ViewType，如果需要多种ViewType，请重写此方法
     */
    protected open fun getViewType(position: Int): Int = 0

    abstract fun getDataSize(): Int

    abstract fun createBaseViewHolder(group: ViewGroup?, viewType: Int): BaseViewHolder

}
