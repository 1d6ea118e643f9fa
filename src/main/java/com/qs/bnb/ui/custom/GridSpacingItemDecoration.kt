/*
 * Spaces a two-column grid so that both columns sit centred on the screen with a fixed gap between
 * them. Even adapter positions form the left column and odd ones the right. Every row after the
 * first gets a top gap.
 */
package com.qs.bnb.ui.custom

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.qs.bnb.util.dpToPx
import com.qs.bnb.util.screenWidth

class GridSpacingItemDecoration : RecyclerView.ItemDecoration() {
    /**
     * Half the screen width left after 324dp of content. For example, if dpToPx(324F) gives 972 px
     * on a 1080 px screen, each outer margin is (1080 - 972) / 2 = 54 px.
     */
    private val distance:Int by lazy{
        (screenWidth-dpToPx(324F))/2
    }
    override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
        super.getItemOffsets(outRect, view, parent, state)
        if (null != parent) {
            val childAdapterPosition = parent.getChildAdapterPosition(view)
            // Even positions are the left column: the outer side gets the centring margin and the
            // inner side 12dp, so the columns end up 24dp apart.
            if (childAdapterPosition % 2 == 0) {
                outRect?.right = dpToPx(12F)
                outRect?.left = distance
                // Positions 0 and 1 form the first row and get no top gap; NO_POSITION (-1) is
                // treated like a later row.
                if (childAdapterPosition < 0 || childAdapterPosition > 1) {
                    outRect?.top = dpToPx(40F)
                }
            } else {
                outRect?.left = dpToPx(12F)
                outRect?.right = distance
                if (childAdapterPosition < 0 || childAdapterPosition > 1) {
                    outRect?.top = dpToPx(40F)
                }
            }
        }
    }
}
