/*
 * A Fresco SimpleDraweeView that, while gif is true, clips its drawing to the largest circle
 * centered in the view, and otherwise draws exactly as the parent does. The clip path is created
 * on first use and rebuilt only when the smaller side of the view changes.
 */
package com.qs.bnb.net

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.net.Uri
import android.os.Build
import android.view.View

import com.facebook.drawee.view.SimpleDraweeView

class CircleGifDraweeView : SimpleDraweeView {
    private var path: Path? = null
    private var diameter: Int = 0
    private var lastDiameter: Int = 0

    lateinit var currentUri: Uri
    var gif = false

    constructor(context: Context?) : super(context)

    // Creates the circular clip path lazily and rebuilds it when the size changes
    private fun getCirclePath(): Path {
        if (path == null) {
            path = Path()
            // clipPath is not supported with hardware acceleration before API 18
            if (Build.VERSION.SDK_INT < 18 && Build.VERSION.SDK_INT >= 11) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            }
        }
        diameter = Math.min(width, height)
        // For example, a 200x120 view gives a diameter of 120, so the circle sits at (100, 60)
        // with a radius of 60.
        if (diameter != lastDiameter) {
            lastDiameter = diameter
            path!!.reset()
            path!!.addCircle((width / 2).toFloat(), (height / 2).toFloat(), (diameter / 2).toFloat(), Path.Direction.CW)
        }
        return path!!
    }

    override fun onDraw(canvas: Canvas) {
        if (gif) {
            path = getCirclePath()
            canvas.save()
            try {
                // If clipping throws UnsupportedOperationException, the content is still drawn,
                // only without the circular clip.
                canvas.clipPath(path!!)
            } catch (e: UnsupportedOperationException) {
            }
            super.onDraw(canvas)
            canvas.restore()
        } else {
            super.onDraw(canvas)
        }
    }
}
