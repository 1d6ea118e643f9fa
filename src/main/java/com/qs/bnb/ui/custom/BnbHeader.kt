/*
 * Pull-down header for a SpringView, built the same way as BnbFooter: a Lottie animation scrubbed
 * by the drag, played during refresh and rewound when it ends.
 */
package com.qs.bnb.ui.custom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.airbnb.lottie.LottieAnimationView
import com.liaoinstan.springview.container.BaseHeader
import com.qs.bnb.R
import com.qs.bnb.util.dpToPx

/**
 * Header
 */
class BnbHeader(context: Context) : BaseHeader() {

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
        // The signed offset is divided by 62dp and capped at 1. For example, at density 3 an
        // offset of 93px gives 0.5.
        var progress = offset.toFloat() / maxH
        if (progress > 1) progress = 1f
        lottieView?.progress = progress
    }

    override fun getView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        // attachToRoot is true, so inflate returns parent and the Lottie view is found within it;
        // view!! throws if inflater is null.
        val view = inflater?.inflate(R.layout.item_bnb_heaser, parent, true)
        lottieView = view?.findViewById(R.id.lottie_header)
        lottieView?.progress = 0f
        return view!!
    }

    override fun onPreDrag(rootView: View?) {
    }

}
