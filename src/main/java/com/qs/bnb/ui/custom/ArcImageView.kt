package com.qs.bnb.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.ImageView
import com.qs.bnb.R

/**
 * 说明：带有弧形效果的 ImageView 控件
 */
class ArcImageView : ImageView {

    private val mPaint by lazy { Paint() } // 画笔的懒加载初始化
    private var arcOffset : Int = 0 // 弧线高度，默认为0
    private var measuredWidth : Int = 0 // 最终控件的宽度
    private var measuredHeight : Int = 0 // 最终控件的高度

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // 从 attrs 参数中获取 arcOffset 属性设置的值
        context?.obtainStyledAttributes(attrs, R.styleable.ArcImageView)?.let {
            // Index 0 is the first attribute in the ArcImageView styleable; when it is not set,
            // the offset stays 0 and the bottom edge is straight.
            arcOffset = it.getDimensionPixelSize(0, 0)
            it.recycle()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        // The image, the mask and the white fill go to an offscreen layer, so the masks act on the
        // image's pixels alone and not on what lies under the view.
        val layer = canvas?.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)
        super.onDraw(canvas)

        // 初始化画笔基本参数
        mPaint.style = Paint.Style.FILL
        mPaint.isAntiAlias = true
        mPaint.color = Color.RED
        // DST_OUT clears the image pixels wherever this path is drawn, and the path is filled
        // inversely, outside the arc shape; so the colour is irrelevant and only the shape matters.
        mPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)

        // 使用 Path 封装要裁剪的形状
        val path = Path()
        path.moveTo(0f, 0f)
        // The left edge stops arcOffset above the bottom, and the curve's control point sits
        // arcOffset below it, so the bottom bulges outward. For example, with height 300 and
        // arcOffset 20, the sides end at 280.
        path.lineTo(0f, height - arcOffset.toFloat())
        path.quadTo(width / 2f, height + arcOffset.toFloat(), width.toFloat(), height - arcOffset.toFloat())
        path.lineTo(width.toFloat(), 0f)
        path.close()
        path.fillType = Path.FillType.INVERSE_WINDING

        canvas?.drawPath(path, mPaint)

        // 初始化背景画笔基本参数
        val backgroundPaint = Paint().apply {
            color = Color.WHITE
            style = Paint.Style.FILL
            isAntiAlias = true
            // DST_OVER paints white only behind transparent pixels, filling the area clipped away
            // under the arc.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OVER)
        }

        // 限制白色画笔绘制区域
        val rect = Rect(0, 0, measuredWidth, measuredHeight)
        canvas?.drawRect(rect, backgroundPaint)
        if (layer != null) canvas.restoreToCount(layer)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // 获取宽度测量规格中的宽度值
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)

        // 获取高度测量规格中的高度值
        val height = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        // 根据测量模式确定宽度和高度
        // A size that is not exact keeps what ImageView measured.
        measuredWidth = if (widthMode == MeasureSpec.EXACTLY) width else super.getMeasuredWidth()
        measuredHeight = if (heightMode == MeasureSpec.EXACTLY) height else super.getMeasuredHeight()

        // 设置测量的宽度和高度
        setMeasuredDimension(measuredWidth, measuredHeight)
    }
}
