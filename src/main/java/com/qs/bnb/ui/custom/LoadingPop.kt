/*
 * Shows a small square loading dialog containing a Lottie animation, with one stroke of the
 * animation recoloured. The dialog and view are built in the constructor. show() and dismiss()
 * only act when the showing state would change, and the dismiss listener stops the animation
 * however the dialog closes.
 */
package com.qs.bnb.ui.custom

import android.app.Dialog
import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieFrameInfo
import com.airbnb.lottie.value.SimpleLottieValueCallback
import com.qs.bnb.R
import com.qs.bnb.util.dpToPx

/**
 * cancel is passed to setCancelable, deciding whether the back key can close the loader.
 */
class LoadingPop(var context: Context, cancel: Boolean) {

    private var view: View? = null

    private var dialog: Dialog? = null

    init {
        view = LayoutInflater.from(context).inflate(R.layout.layout_loading_pop, null)

        // The key path selects a stroke inside the animation, and the callback overrides its
        // colour.
        val keyPath = KeyPath("形状图层 4", "形状 3", "描边 1")
        view?.let { view ->
            view.findViewById<LottieAnimationView>(R.id.lottie_loading_pub)?.apply {
                addValueCallback(keyPath, LottieProperty.STROKE_COLOR, object : SimpleLottieValueCallback<Int> {
                    override fun getValue(frameInfo: LottieFrameInfo<Int>?): Int {
                        // Returned for every frame, so the stroke keeps this colour throughout;
                        // the colour is resolved through the outer class's context.
                        return ContextCompat.getColor(this@LoadingPop.context, R.color.color_5F5F5F)
                    }
                })
            }
        }

        dialog = Dialog(context, R.style.loading_dialog)
        dialog?.setContentView(view)
        dialog?.setCancelable(cancel)
        // The window attributes are changed and then assigned back so that the 69dp square size
        // takes effect.
        val attributes = dialog?.window?.attributes
        attributes?.width = dpToPx(69F)
        attributes?.height = dpToPx(69F)
        dialog?.window?.attributes = attributes

        // Runs the view's cancelAnimation() whenever the dialog closes, however it was dismissed.
        dialog?.setOnDismissListener {
            view?.findViewById<LottieAnimationView>(R.id.lottie_loading_pub)?.apply {
                cancelAnimation()
            }
        }
    }

    fun show() {
        // Skips show() while the dialog is already visible, so repeated calls do not open it
        // again.
        if (dialog != null && dialog?.isShowing != true) dialog?.show()
    }

    fun dismiss() {
        // Dismisses only a visible dialog, so calling this while hidden does nothing.
        if (dialog != null && dialog?.isShowing == true) dialog?.dismiss()
    }

}
