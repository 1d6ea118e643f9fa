/*
 * Draws a vertical picker wheel of text entries and leaves touch handling, flinging and the
 * current position to a WheelScroller. Property setters and setEntries recompute the item size,
 * call the scroller's reset and request layout and redraw. onMeasure sizes the view from
 * itemWidth, itemHeight and visibleItems, and onLayout then places a one-item-high selection band
 * around the center. onDraw asks the scroller for the whole items scrolled and the pixel offset
 * within an item, and drawItem paints each nearby entry, clipped so text inside the band uses
 * selectedColor and text outside uses unselectedColor. The constructor only creates the scroller
 * when it receives a non-null context.
 */
package com.qs.bnb.ui.custom.wheel

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.qs.bnb.R
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

@Suppress("unused")
open class WheelView: View {

    private var cyclic = false
    var isCyclic: Boolean
        get() = cyclic
        set(value) {
            cyclic = value
            // The scroller's reset runs before the redraw whenever the wrap mode changes.
            mScroller?.reset()
            invalidate()
        }

    /** 选中的文字的颜色 */
    var selectedColor = 0
        set(value) {
            field = value
            invalidate()
        }

    /** 未选中的文字的颜色 */
    var unselectedColor = 0
        set(value) {
            field = value
            invalidate()
        }

    /** 设置分割线的Drawable 起到上限的作用 */
    var mDividerTop: Drawable? = null

    /** 设置分割线的Drawable 起到下限的作用 */
    private var mDividerBottom: Drawable? = null

    /** 策划大叔画的事中间的矩形 有一个中心点 起到中间的定位作用 */
    var centerX = 0
    var centerY = 0

    /** 这两个值用于确定中间矩形的上下限 */
    var upperLimit = 0
    var lowerLimit = 0

    /** 中间矩形的上下限确定后 计算绘制文字的baseline */
    var wheelBaseline = 0

    /** 文本宽度 */
    var itemWidth = 0
    /** 文本高度 一般用于简单计算整个 Wheel 的高度 */
    var itemHeight = 0

    /** 显示的行数 测量时会直接写入 不经过 visibleItems 的校正 */
    private var mVisibleItems = 9

    /**
     * 设置 WheelView 一共显示多少行文本
     */
    var visibleItems: Int
        get() = mVisibleItems
        set(value) {
            /** 一定要算出奇数 因为居中 */
            mVisibleItems = abs(value / 2 * 2 + 1)
            mScroller?.reset()
            requestLayout()
            invalidate()
        }

    /** 滚轮文本的行距 */
    var mLineSpace = 10

    /**
     * 设置 WheelView 滚轮文本的行距
     */
    var lineSpace: Int
        get() = mLineSpace
        set(value) {
            mLineSpace = value
            mScroller?.reset()
            updateItemSize()
            requestLayout()
            invalidate()
        }
    /**
     * 设置 WheelView 滚轮文本的字号
     */
    var textSize = 20
        set(value) {
            field = value

            // 设置字号
            mPaint.textSize = value.toFloat()

            // 但是字号改变 意味着 baseline 也会跟着发生改变
            mPaint.fontMetrics.let {
                // top is negative and bottom positive, so this is the offset from baseline to the
                // text's vertical middle; with top -20 and bottom 6 it is -7, and drawing at
                // centerY - (-7) puts the glyphs' middle on centerY.
                wheelBaseline = ((it.top + it.bottom) / 2).toInt()
            }

            // 字号改变 会导致所有相关的数值发生改变 包括文本宽高 以及 WheelView 的整体大小变化
            // 以及滚动的数值变化 也会导致写文本被截断或者两侧的文本会露出来
            mScroller?.reset()
            updateItemSize()
            requestLayout()
            invalidate()
        }

    /**
     * 数据的变化意味着 整个 WheelView 也需要重新渲染
     */
    val mEntries = ArrayList<CharSequence>()

    /** 实际用于绘制文本的画笔 提升它也是希望能够不用每次都创建新的画笔防止内存抖动 */
    val mPaint: Paint by lazy {
        TextPaint().apply {
            // 抗锯齿
            isAntiAlias = true
            // 文字的绘制是从中心往两端发散的绘制 经过计算绘制的文本都是相同的
            textAlign = Paint.Align.CENTER
        }
    }

    var mScroller: WheelScroller? = null

    /**
     * Both listener accessors go through the scroller, so without one the getter returns null and
     * the setter drops the listener.
     */
    fun getOnWheelChangedListener(): OnWheelChangedListener? {
        return mScroller?.onWheelChangedListener
    }

    fun setOnWheelChangedListener(listener: OnWheelChangedListener) {
        mScroller?.onWheelChangedListener = listener
    }

    val itemSize
        get() = mEntries.size

    val currentItem: CharSequence
        get() {
            // Throws when the entry list is empty or the scroller's index is outside it.
            return mEntries[currentIndex]
        }

    val currentIndex: Int
        get() = mScroller?.currentItem!!

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        val a = context?.obtainStyledAttributes(attrs, R.styleable.WheelView)
        a?.let {
            val cyclic     = it.getBoolean(R.styleable.WheelView_mwv_cyclic, false)
            // Each attribute defaults to the property's current value, so missing attributes keep
            // 9 rows, spacing 10 and size 20.
            val visible    = it.getInt(R.styleable.WheelView_mwv_visible_item_count, visibleItems)

            val lineSpace  = it.getDimensionPixelOffset(R.styleable.WheelView_mwv_line_spacing, lineSpace)

            val textSize   = it.getDimensionPixelSize(R.styleable.WheelView_mwv_text_size, textSize)
            val selectedColor   = it.getColor(R.styleable.WheelView_mwv_selected_text_color, 0)
            val unselectedColor = it.getColor(R.styleable.WheelView_mwv_unselected_text_color, 0)
            mDividerTop    = it.getDrawable(R.styleable.WheelView_mwv_divider_drawable)
            // Two reads of the same attribute give two Drawable objects, so onLayout can give the
            // top and bottom dividers separate bounds.
            mDividerBottom = it.getDrawable(R.styleable.WheelView_mwv_divider_drawable)
            val textArrays = it.getTextArray(R.styleable.WheelView_mwv_entries)

            it.recycle()

            context?.let {
                // The scroller is created before the setters below because each setter calls its
                // reset.
                mScroller = WheelScroller(it, this)
            }

            this.isCyclic           = cyclic
            this.visibleItems       = visible
            this.lineSpace          = lineSpace
            // The paint only receives a text size and baseline through this setter, so it must run
            // before entries are measured in setEntries.
            this.textSize           = textSize
            this.selectedColor      = selectedColor
            this.unselectedColor    = unselectedColor

            textArrays?.let {
                val array = arrayListOf<CharSequence>()
                array.addAll(it)
                this.setEntries(array)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        when {
            widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY -> {
                // With only the height fixed, the row count becomes the number of whole items that
                // fit, which need not be odd: 320 pixels of content with itemHeight 40 gives 8.
                setMeasuredDimension(widthSize, heightSize)
                // 测量完成 重新测量上下限
                mVisibleItems = prefVisibleItems
            }
            widthMode == MeasureSpec.EXACTLY -> setMeasuredDimension(widthSize, prefHeight)
            heightMode == MeasureSpec.EXACTLY -> {
                setMeasuredDimension(prefWidth, heightSize)
                // 测量完成 重新测量上下限
                mVisibleItems = prefVisibleItems
            }
            else -> setMeasuredDimension(prefWidth, prefHeight)
        }
        // 中心位置就需要拿到测量宽高
        centerX = (measuredWidth + paddingLeft - paddingRight) / 2
        // These are the middle of the padded content area: width 200 with paddingLeft 20 and
        // paddingRight 0 gives centerX 110.
        centerY = (measuredHeight + paddingTop - paddingBottom) / 2
    }

    /**
     * 确定中间区域的上下限以及分割线的位置
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

        // view 的宽高 依赖 itemWidth 与 itemHeight
        // 将上下限作用,决定在View的中间部分,中心线需要向两侧进行距离浮动,用于滚轮居中
        upperLimit = centerY - itemHeight / 2
        // The band is one itemHeight tall around centerY and is the clip area for selected text in
        // drawItem.
        lowerLimit = centerY + itemHeight / 2

        mDividerTop?.let {
            val h = it.intrinsicHeight
            // The top divider hangs down from upperLimit and the bottom divider sits up against
            // lowerLimit, so both stay inside the band.
            it.setBounds(paddingLeft, upperLimit, width - paddingRight, upperLimit + h)
        }

        mDividerBottom?.let {
            val h = it.intrinsicHeight
            it.setBounds(paddingLeft, lowerLimit - h, width - paddingRight, lowerLimit)
        }
    }

    /**
     * 绘制 View Item 只需要绘制需要显示的内容
     */
    override fun onDraw(canvas: Canvas) {
        val index = mScroller?.scrolledItems ?: 0
        val evOffset = mScroller?.offsetWithinItem ?: 0
        val first:Int
        val last:Int
        // evOffset > 0 往下滚动 与手势相反 执行往上滚动的绘制 滚动半个身位 将第一行绘制
        // evOffset < 0 往上滚动 与手势相反 执行往下滚动的绘制 滚动半个身位 将最后一行绘制
        if (evOffset < 0) {
            // (visibleItems + 1) / 2 is 3 for 5 rows, so at rest items index-3 through index+2 are
            // drawn; a negative offset adds one more row above and a positive offset one more row
            // below.
            first = index - (visibleItems + 1) / 2 - 1
            last = index + (visibleItems + 1) / 2
        } else if (evOffset > 0) {
            first = index - (visibleItems + 1) / 2
            last = index + (visibleItems + 1) / 2 + 1
        } else {
            first = index - (visibleItems + 1) / 2
            last = index + (visibleItems + 1) / 2
        }
        for (i in first until last) {
            drawItem(canvas, i, evOffset)
        }
        mDividerTop?.draw(canvas)
        mDividerBottom?.draw(canvas)
    }

    /**
     * 只是绘制需要画出来的文本 不需要画的不操作,减少无意义的循环遍历
     */
    protected open fun drawItem(canvas: Canvas, index: Int, evOffsetY: Int) {
        getItem(index)?.let {

            // 起始位置根据offset偏移 这种大多在滚动滑行的时候会出现这种偏移
            val startY = (index - (mScroller?.scrolledItems ?: 0)) * itemHeight - evOffsetY

            val l = paddingLeft
            val r = width - paddingRight
            val t = paddingTop
            val b = height - paddingBottom

            // Only startY 0 passes this test, meaning the item sits exactly in the band.
            if (abs(startY) <= 0) {
                mPaint.color = selectedColor
                canvas.save()
                // 绘制中间文本 沿着中间线进行偏移绘制
                canvas.clipRect(l, upperLimit, r, lowerLimit)
                canvas.drawText(it, 0, it.length, centerX.toFloat(), (centerY + startY - wheelBaseline).toFloat(), mPaint)
                canvas.restore()
            } else if (startY > 0 && startY < itemHeight) {
                mPaint.color = selectedColor
                canvas.save()
                // 绘制中间文本 沿着中间线进行偏移绘制
                canvas.clipRect(l, upperLimit, r, lowerLimit)
                canvas.drawText(it, 0, it.length, centerX.toFloat(), (centerY + startY - wheelBaseline).toFloat(), mPaint)
                canvas.restore()

                mPaint.color = unselectedColor
                canvas.save()
                // 绘制下半部分矩形 表示绘制的第一个有y轴 向下绘制
                canvas.clipRect(l, lowerLimit, r, b)
                canvas.drawText(it, 0, it.length, centerX.toFloat(), (centerY + startY - wheelBaseline).toFloat(), mPaint)
                canvas.restore()
            } else if (startY < 0 && startY > -itemHeight) {
                mPaint.color = selectedColor
                canvas.save()
                // 绘制中间文本 沿着中间线进行偏移绘制
                canvas.clipRect(l, upperLimit, r, lowerLimit)
                canvas.drawText(it, 0, it.length, centerX.toFloat(), (centerY + startY - wheelBaseline).toFloat(), mPaint)
                canvas.restore()

                mPaint.color = unselectedColor
                canvas.save()
                // 绘制上半部分矩形
                canvas.clipRect(l, t, r, upperLimit)
                canvas.drawText(it, 0, it.length, centerX.toFloat(), (centerY + startY - wheelBaseline).toFloat(), mPaint)
                canvas.restore()
            } else {
                // Items a whole itemHeight or more from the center are drawn in unselectedColor
                // over the whole content area.
                mPaint.color = unselectedColor
                canvas.save()
                // 在整个内容区域绘制未选中的文本
                canvas.clipRect(l, t, r, b)
                canvas.drawText(it, 0, it.length, centerX.toFloat(), (centerY + startY - wheelBaseline).toFloat(), mPaint)
                canvas.restore()
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Without a scroller, touches fall back to the default View handling.
        return mScroller?.handleTouchEvent(event) ?: super.onTouchEvent(event)
    }

    /**
     * 滑行时候的绘制刷新
     */
    override fun computeScroll() {
        // The framework calls this while drawing, which lets the scroller move a fling forward
        // frame by frame.
        mScroller?.advanceScroll()
    }

    /**
     * 获取控制数据源
     * 根据 index 获取到数据
     */
    fun getItem(index: Int): CharSequence? {
        var text: CharSequence? = null
        /** 获取数组大小 */
        val count = mEntries.size
        if (count == 0) return text
        if (isCyclic) {
            // Kotlin's % keeps the sign of the index, so with 5 entries -2 gives -2 and is shifted
            // to 3, while 7 maps to 2.
            val remainder = index % count
            text = mEntries[if (remainder < 0) remainder + count else remainder]
        } else {
            // Out-of-range rows return null, and drawItem then draws nothing for them.
            text = if (index in 0 until count) mEntries[index] else null
        }
        return text
    }

    /**
     * 推荐的View Width
     */
    protected open val prefWidth: Int
        get() = paddingLeft + paddingRight + (itemWidth + (textSize * 0.5f)).toInt()

    /**
     * 推荐的View Height
     */
    protected open val prefHeight: Int
        get() = paddingTop + paddingBottom + itemHeight * visibleItems

    /**
     * 在现有高度的基础上 出现了可以显示的最多行
     */
    protected open val prefVisibleItems: Int
        get() = (measuredHeight - paddingTop - paddingBottom) / itemHeight

    /**
     * 更新文本大小
     * 文本一旦改变尺寸就会发生改变
     */
    private fun updateItemSize() {
        val maxWidth = mEntries.fold(0){
            // The widest entry sets itemWidth; an empty list gives 0. The cast holds because
            // mPaint is created as a TextPaint.
            accumulator: Int, s: CharSequence -> max(accumulator, Layout.getDesiredWidth(s, mPaint as TextPaint).roundToInt()) }
        // getFontMetricsInt(null) returns the font's recommended line spacing, to which the
        // configured gap is added, so each row is that spacing plus lineSpace pixels tall.
        val itemH = mPaint.getFontMetricsInt(null) + lineSpace
        itemWidth = maxWidth
        if (itemHeight != itemH) {
            itemHeight = itemH
        }
    }

    fun setEntries(entries: ArrayList<CharSequence>) {
        // The list is copied into mEntries, so later changes to the caller's list are not seen by
        // the view.
        mEntries.clear()
        mEntries.addAll(entries)
        mScroller?.reset()
        // Item size depends on the longest entry, so it is recomputed and a new layout requested
        // before the redraw.
        updateItemSize()
        requestLayout()
        invalidate()
    }
}
