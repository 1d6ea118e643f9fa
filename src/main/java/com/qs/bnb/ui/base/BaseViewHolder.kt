/*
 * Holder base whose subclasses bind themselves from the adapter position alone.
 */
package com.qs.bnb.ui.base

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class BaseViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

    abstract fun onBindViewHolder(position: Int)

}
