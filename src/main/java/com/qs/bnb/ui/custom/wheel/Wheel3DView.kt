/*
 * Draws a WheelView's items as if on a cylinder seen edge-on: each item's arc distance from the
 * centre becomes an angle that sets its vertical shift, depth and fade. Items overlapping the band
 * between upperLimit and lowerLimit are drawn twice under different clips, selected color inside
 * the band and faded unselected color outside. The preferred sizes treat the visible items' height
 * as half the circumference.
 */
package com.qs.bnb.ui.custom.wheel

import android.content.Context
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import com.qs.bnb.util.dpToPx
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

class Wheel3DView : WheelView {

    private val mCamera by lazy { Camera() }
    private val mMatrix by lazy { Matrix() }

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override val prefWidth: Int get() {
        val textWidth = super.prefWidth
        // Cylinder diameter: 7 items of 40 px give 178, and sin(PI/48) of it, 11 px, is added to
        // the text width.
        val arcLen = (itemHeight * visibleItems * 2 / PI).toInt()
        val maxRotateDeg = Math.PI / 48
        val sinValue = sin(maxRotateDeg)
        val rayLen = (arcLen * sinValue).toInt()
        return textWidth + rayLen
    }

    override val prefHeight: Int get() {
        val visibleHeight = itemHeight * visibleItems
        // Same diameter as in prefWidth, plus padding and 10 dp.
        val angle2Height = (visibleHeight * 2 / PI).toInt()
        return paddingTop + paddingBottom + angle2Height + dpToPx(this, 10f).toInt()
    }

    override val prefVisibleItems: Int get() {
        val contentHeight = measuredHeight - paddingTop - paddingBottom
        // Inverse of prefHeight: 178 px at 40 px per item gives 6.99, truncated to 6.
        val height2Angle = contentHeight * PI / itemHeight / 2
        return height2Angle.toInt()
    }

    override fun drawItem(canvas: Canvas, position: Int, y: Int) {
        val data = getItem(position) ?: return
        val totalRadius = (height - this.paddingTop - this.paddingBottom) / 2
        // simple 3D
        val itemY = (position - (this.mScroller?.scrolledItems ?: 0)) * itemHeight - y
        // Arc length over radius gives the angle: radius 89 and itemY 60 give 0.674 rad, so tranY
        // 55.5, tranZ 19.5 and alpha 199.
        val itemRad = itemY.toDouble() / totalRadius

        // items beyond a quarter turn are not drawn
        if (abs(itemY) > totalRadius * PI / 2) return
        val rotateAngle = Math.toDegrees(-itemRad).toFloat()
        val tranY = (sin(itemRad) * totalRadius).toFloat()
        val tranZ = (totalRadius * (1 - cos(itemRad))).toFloat()
        // Only the selected-color passes shift right by 5% of the text size.
        val extraToRight = textSize * 0.05f
        val alpha = (255 * cos(itemRad)).toInt()
        val clipLeft = paddingLeft
        val clipRight = width - paddingRight
        val clipTop = paddingTop
        val clipBottom = height - paddingBottom
        with(canvas) {
            when {
                // Only itemY 0, the centred item, lands here; it is drawn inside the band only.
                abs(itemY) <= 0 -> {
                    mPaint.color = this@Wheel3DView.selectedColor
                    save()
                    translate(extraToRight, 0f)
                    clipRect(clipLeft, upperLimit, clipRight, lowerLimit)
                    drawRotatedText(this, data, 0f, tranY, tranZ, rotateAngle)
                    restore()
                }
                // An item less than one item height below centre straddles the lower line.
                itemY > 0 && itemY < itemHeight -> {
                    mPaint.color = this@Wheel3DView.selectedColor
                    // selected area between the lines
                    save()
                    translate(extraToRight, 0f)
                    clipRect(clipLeft, upperLimit, clipRight, lowerLimit)
                    drawRotatedText(this, data, 0f, tranY, tranZ, rotateAngle)
                    restore()
                    mPaint.color = this@Wheel3DView.unselectedColor
                    // Alpha is set after the color, because setting the color also replaces the
                    // paint's alpha.
                    mPaint.alpha = alpha
                    // below the lower line
                    save()
                    clipRect(clipLeft, lowerLimit, clipRight, clipBottom)
                    drawRotatedText(this, data, 0f, tranY, tranZ, rotateAngle)
                    restore()
                }
                itemY < 0 && itemY > -itemHeight -> {
                    mPaint.color = this@Wheel3DView.selectedColor
                    // selected area between the lines
                    save()
                    translate(extraToRight, 0f)
                    clipRect(clipLeft, upperLimit, clipRight, lowerLimit)
                    drawRotatedText(this, data, 0f, tranY, tranZ, rotateAngle)
                    restore()
                    mPaint.color = this@Wheel3DView.unselectedColor
                    mPaint.alpha = alpha
                    // above the upper line
                    save()
                    clipRect(clipLeft, clipTop, clipRight, upperLimit)
                    drawRotatedText(this, data, 0f, tranY, tranZ, rotateAngle)
                    restore()
                }
                else -> {
                    mPaint.color = this@Wheel3DView.unselectedColor
                    mPaint.alpha = alpha
                    // whole content area
                    save()
                    clipRect(clipLeft, clipTop, clipRight, clipBottom)
                    drawRotatedText(this, data, 0f, tranY, tranZ, rotateAngle)
                    restore()
                }
            }
        }
    }

    /**
     * Draws text after transform canvas.
     */
    private fun drawRotatedText(canvas: Canvas, data: CharSequence, x: Float, tranY: Float, tranZ: Float, rotateAngle: Float) = mCamera.run {
        // Saving and restoring the camera means each call captures only this item's tranZ depth.
        this.save()
        this.translate(x, 0f, tranZ)
        this.getMatrix(mMatrix)
        this.restore()
        val pX = centerX.toFloat()
        val pY = centerY + tranY
        // The camera projects around the origin, so moving pX, pY there first and back after
        // centres the perspective shrink on the item.
        mMatrix.preTranslate(-pX, -pY)
        mMatrix.postTranslate(pX, pY)
        // apply transform
        canvas.concat(mMatrix)
        // concat changes the canvas until restore, which is why every caller wraps this in save
        // and restore.
        canvas.drawText(data, 0, data.length, pX, pY - wheelBaseline, mPaint)// use mPaint directly
    }
}
