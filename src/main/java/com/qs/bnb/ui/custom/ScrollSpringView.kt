package com.qs.bnb.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.liaoinstan.springview.widget.SpringView

/**
 * SpringView around a ScrollableLayout: pulling down starts only when the layout and its current
 * scrollable view both sit at their tops.
 */
class ScrollSpringView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : SpringView(context, attrs, defStyleAttr) {

    private val scrollHelper = ScrollableHelper()
    private var containLayout: View? = null

    fun setScrollableContainer(scrollContain: ScrollableHelper.ScrollableContainer) {
        scrollHelper.setCurrentScrollableContainer(scrollContain)
    }

    fun setContainLayout(layout: View) {
        containLayout = layout
    }

    fun finishRefresh() {
        onFinishFresh()
    }

    override fun canPullDown(): Boolean {
        val layout = containLayout
        // With no layout set this counts as at the top; otherwise it must be unscrolled and unable
        // to scroll up.
        val layoutAtTop = layout == null || (layout.scrollY <= 0 && !layout.canScrollVertically(-1))
        // All three must hold, so a refresh pull starts only when the whole stack is at its top.
        return super.canPullDown() && layoutAtTop && scrollHelper.isAtTop
    }
}
