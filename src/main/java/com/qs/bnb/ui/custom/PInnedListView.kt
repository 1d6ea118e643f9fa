/*
 * Extends ListView with a pinned header TextView (mCover) and a two-way link to a TipScrollBar. An
 * internal scroll listener is installed on the superclass, and listeners passed to
 * setOnScrollListener are only stored and called from it. On every scroll the listener finds the
 * item under the header's bottom edge and either pushes the header up as a new section arrives or
 * resets it to the top with that item's section text. computeScroll reports the scroll percentage
 * to the scroll bar unless it is being dragged, and dragging the bar maps its 0–100 progress to a
 * list position.
 */
package com.qs.bnb.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView

class PInnedListView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ListView(context, attrs, defStyleAttr) {

    /**
     * Its layoutParams are cast to FrameLayout.LayoutParams when it is moved, so it has to sit
     * inside a FrameLayout.
     */
    var mCover: TextView? = null
    var mOnScrollListener: AbsListView.OnScrollListener? = null

    var mScrollBar: TipScrollBar? = null
        set(value) {
            field = value
            value?.setOnScrollBarChangeListener(object : TipScrollBar.OnScrollBarChangeListener {
                override fun onScrollChangeed(progress: Int) {
                    // Progress is read as 0..100; progress 50 with 21 items gives 0.5 * 20 =
                    // position 10.
                    val perc = (progress * 1.0f / 100)
                    if (adapter.count > 0) {
                        val position = (perc * (adapter.count - 1)).toInt()
                        setSelection(position)

                        val item = adapter.getItem(position)
                        if (item is ICover) {
                            mScrollBar?.setTipLetter(item.coverText)
                        }
                    }
                }
            })
        }

    init {
        installScrollHandler()
    }

    private fun installScrollHandler() {
        // It goes through super because the override below only stores the caller's listener,
        // which keeps this handler attached.
        super.setOnScrollListener(object : OnScrollListener {
            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                mOnScrollListener?.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount)
                // 头部高度
                mCover?.let {
                    // 根据Y坐标获取处于顶部的item位置
                    val pointToPosition = pointToPosition(0, mCover?.height ?: 0)

                    if (pointToPosition != -1) {
                        val item = adapter.getItem(pointToPosition)
                        if (item is ICover) {

                            // When that item starts a section, the header's bottom is aligned to
                            // the item's top; with header height 40 and item top 25, topMargin is
                            // -15. It keeps the previous item's text until it has scrolled away,
                            // except at position 0, where there is no previous item.
                            if (item.isCover) {
                                val currentView = getChildAt(pointToPosition - firstVisibleItem)
                                val headerTop: Int = currentView.top
                                val params = mCover?.layoutParams as FrameLayout.LayoutParams
                                params.topMargin = headerTop - (mCover?.height ?: 0)
                                mCover?.layoutParams = params
                                if (pointToPosition == 0) {
                                    mCover?.setText(item.coverText)
                                } else {
                                    mCover?.setText((adapter.getItem(pointToPosition - 1) as ICover).coverText)
                                }
                            } else {
                                val params = mCover?.layoutParams as FrameLayout.LayoutParams
                                params.topMargin = 0
                                mCover?.layoutParams = params
                                mCover?.setText(item.coverText)
                            }
                        }
                    }
                }

            }

            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                mOnScrollListener?.onScrollStateChanged(view, scrollState)
            }

        })
    }

    /**
     * Stores the listener for forwarding instead of replacing the pinning handler.
     */
    override fun setOnScrollListener(listener: OnScrollListener?) {
        mOnScrollListener = listener
    }

    override fun computeScroll() {
        when (mScrollBar) {
            null -> {
            }
            else -> {
                // While the user drags the bar, its position is not overwritten from the list.
                val dragingScrollBar = mScrollBar?.isDragging()!!
                if (!dragingScrollBar) {
                    val curPosition = computeVerticalScrollOffset()
                    val maxHeight = computeVerticalScrollRange() - computeVerticalScrollExtent()
                    // Offset 300, range 1000 and extent 400 give 300 * 100 / 600 = 50.
                    val perc = curPosition * 100f / maxHeight
                    val nPerc = perc.toInt()

                    mScrollBar?.setScrollBarPosition(nPerc)
                }
            }
        }
        super.computeScroll()
    }

    /**
     * Adapter items must implement this for the header and bar text; isCover marks the first item
     * of a section.
     */
    interface ICover {
        val coverText: String
        val isCover: Boolean
    }
}
