/*
 * Pull-up footer for a SpringView that drives a Lottie animation. Dragging scrubs the animation's
 * progress, loading plays it from the start, and finishing stops it and rewinds it to 0.
 */
package com.qs.bnb.ui.custom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.airbnb.lottie.LottieAnimationView
import com.liaoinstan.springview.container.BaseFooter
import com.qs.bnb.R
import com.qs.bnb.util.dpToPx

/**
 * Footer
 */
class BnbFooter(context: Context) : BaseFooter() {

    private var lottieView: LottieAnimationView? = null
    private val maxH by lazy { dpToPx(62f) }

    override fun onLimitDes(rootView: View?, isUp: Boolean) {}

    override fun onFinishAnim() {
        lottieView?.cancelAnimation()
        lottieView?.progress = 0f
    }

    override fun onStartAnim() {
        lottieView?.progress = 0f
        lottieView?.playAnimation()
    }

    override fun onDropAnim(rootView: View?, offset: Int) {
        // Maps drag distance onto 0..1 over 62dp, using the absolute offset. For example, at
        // density 3 maxH is 186px, so an offset of -93 gives 0.5, and anything beyond 186 is
        // capped at 1.
        var progress = Math.abs(offset).toFloat() / maxH
        if (progress > 1) progress = 1f
        lottieView?.progress = progress
    }

    override fun getView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        // With attachToRoot true, inflate returns parent, so the Lottie view is looked up inside
        // parent.
        val view = inflater?.inflate(R.layout.item_bnb_footer, parent, true)
        lottieView = view?.findViewById(R.id.lottie_footer)
        lottieView?.progress = 0f
        return view!!
    }

    override fun onPreDrag(rootView: View?) {
    }
}
