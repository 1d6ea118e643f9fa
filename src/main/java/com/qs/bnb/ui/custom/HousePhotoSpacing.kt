/*
 * Spaces a two-column photo grid with a 5dp gap between columns and between rows.
 */
package com.qs.bnb.ui.custom

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.qs.bnb.util.dpToPx

class HousePhotoSpacing : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
        super.getItemOffsets(outRect, view, parent, state)
        if (null != parent) {
            val position = parent.getChildAdapterPosition(view)
            val column=position % 2
            // Only the first row (positions 0 and 1) skips the top gap; NO_POSITION (-1) also gets
            // it.
            if (position < 0 || position > 1) {
                outRect?.top=dpToPx(5F)
            }
            // Each column adds 2.5dp on its inner side only, so the two insets together make a 5dp
            // gap and the outer edges stay flush.
            if (column == 0) {
                outRect?.right = dpToPx(2.5F)
            } else {
                outRect?.left = dpToPx(2.5F)
            }
        }
    }
}
