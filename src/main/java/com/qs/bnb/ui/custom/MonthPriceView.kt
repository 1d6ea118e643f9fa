/*
 * Draws one month of a price calendar as a seven-column grid under a title and reports taps on
 * bookable days. init reads colours and sizes from XML attributes into the paints. onMeasure fixes
 * the cell size from the width and picks a five- or six-row height, and onDraw walks the
 * CalendarMonthModel's days to place each one in its column. onTouchEvent reverses that layout,
 * using headerHeight, cellSize, rowGap and startOffset to turn a tap position into a day, so these
 * must stay in step with drawDays. Until setCalendarMonthModel is called, the view measures to its
 * padding only and draws nothing.
 */
package com.qs.bnb.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.support.v4.view.MotionEventCompat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.qs.bnb.R
import com.qs.bnb.util.dpToPx
import com.qs.bnb.util.sp
import java.util.Calendar

class MonthPriceView : View {
    //周颜色
    private var weekdayColor: Int = 0
    //选中颜色
    private var borderColor: Int = 0
    //普通颜色
    private var textColor: Int = 0
    //选中的颜色
    private var chooseTextColor: Int = 0
    //标题颜色
    private var titleColor: Int = 0
    //普通文字大小
    private var textSize: Float = 0.toFloat()
    private var titleSize: Float = 0.toFloat()
    //画普通时间的画笔
    private var textPaint: Paint = Paint()
    private var titlePaint: Paint = Paint()
    //当前日历的月份
    private var month: CalendarMonthModel? = null
    //每个格子的尺寸
    private var cellSize: Float = 0.toFloat()
    //列之间的距离
    private var columnWidth: Float = 0.toFloat()
    /**
     * Height of the title band above the first day row. It is set together with cellSize in
     * onMeasure and is used by measuring and touch hit-testing.
     */
    private var headerHeight: Float = 0.toFloat()
    //行间距
    private var rowGap: Float = 0.toFloat()
    /**
     * Pulls the selection circle's radius in by 2.5dp from the cell edge. It is converted on first
     * use.
     */
    private val itemDistanceLazy: Lazy<Int> = lazy { dpToPx(2.5f) }

    /**
     * Only receives taps on days that are neither past nor shielded, because onTouchEvent filters
     * the rest out first.
     */
    interface OnPriceDayClickListener {
        fun onDayClick(v: MonthPriceView, day: CalendarDayModel)
    }

    /**
     * 外部获取的回调本类作对外处理
     */
    var dayClickListener: OnPriceDayClickListener? = null

    //当前的年份
    private var currentYear: Int = 0
    private var thirdPart = false

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        currentYear = getCurrentYear()
        init(attrs)
    }

    /* 判断是否是第三方预定 */
    fun setThirdPart(value: Boolean) {
        thirdPart = value
    }


    /**
     * Falls back to black text, white chosen text, a gray border and 40px sizes when an attribute
     * is absent, then builds the paints from these values.
     */
    fun init(attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.MonthTHumView)
        //获得属性值
        weekdayColor = a.getColor(R.styleable.MonthTHumView_weekdayColor, Color.BLACK)
        chooseTextColor = a.getColor(R.styleable.MonthTHumView_chooseTextColor, Color.WHITE)
        textColor = a.getColor(R.styleable.MonthTHumView_textColor, Color.BLACK)
        titleColor = a.getColor(R.styleable.MonthTHumView_monthColor, Color.BLACK)
        borderColor = a.getColor(R.styleable.MonthTHumView_chooseTextBorderColor, Color.GRAY)
        textSize = a.getDimension(R.styleable.MonthTHumView_textSize, 40f)
        titleSize = a.getDimension(R.styleable.MonthTHumView_titleSize, 40f)
        a.recycle()

        //初始化画笔
        textPaint = Paint()
        textPaint.isAntiAlias = true
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.style = Paint.Style.FILL
        textPaint.color = textColor
        textPaint.textSize = textSize
        // The title paint copies anti-aliasing, fill style and colour setup from the day paint but
        // is left-aligned, because the title is drawn from a start x rather than centred in a
        // cell.
        titlePaint = Paint(textPaint)
        titlePaint.color = titleColor
        titlePaint.textSize = titleSize
        titlePaint.textAlign = Paint.Align.LEFT

        // Both paints are lazy, so reading them here creates them. This works because a secondary
        // constructor's body runs after all property initializers, including the delegates
        // declared further down.
        dayPassPaint.textSize = textSize
        chooseTextPaint.textSize = textSize
    }

    private fun getItemDistance(): Int = itemDistanceLazy.value

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val monthWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        // The cell size is fixed on the first measure pass only. For example, a 720px width with
        // 10px padding on each side gives (720 - 20) / 7 = 100px cells; later width changes keep
        // that size.
        if (cellSize == 0f) {
            cellSize = (monthWidth - paddingLeft - paddingRight) / 7f
            columnWidth = cellSize
            // The header is the title's font height plus the 20dp gap above the first day row, as
            // drawDays lays it out.
            val fontMetrics = titlePaint.fontMetrics
            headerHeight = fontMetrics.descent - fontMetrics.ascent + dpToPx(20f)
        }
        //默认5行，日期超出5行时再加一行
        var monthHeight: Float = headerHeight + 5 * cellSize + 4 * rowGap
        month?.let {
            // For example, a month whose first day is in column 5 and that has 31 days gives (5 +
            // 31) / 7 ≈ 5.14 rows, which is more than 5, so a sixth row is added. With column 0
            // and 28 days the result is exactly 4, so five rows stay.
            val rowCount = (it.startOffset + it.days.size) / 7f
            if (rowCount > 5) {
                monthHeight += cellSize + rowGap
            }
        } ?: apply {
            // With no month yet, the height collapses to the vertical padding alone.
            monthHeight = 0f
        }
        setMeasuredDimension(monthWidth, (monthHeight + (paddingTop + paddingBottom)).toInt())
    }


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        //画标题
        drawMontTitle(canvas)
        //画日期
        drawDays(canvas!!)
    }

    fun drawMontTitle(canvas: Canvas?) {
        month?.let {
            val title = it.title
            val text = "01"
            //字的范围
            val textBounds = Rect()
            titlePaint.getTextBounds(text, 0, text.length, textBounds)

            //字体的高度
            val fontMetrics = titlePaint.fontMetrics
            val fontHeight = fontMetrics.descent - fontMetrics.ascent
            // Using the full font height as the baseline keeps the title's ascent inside the top
            // of the view.
            val textY = fontHeight
            //画标题
            canvas?.drawText(title, columnWidth / 2 + textBounds.exactCenterX(), textY, titlePaint)
        }
    }

    private fun drawDays(canvas: Canvas) {
        month?.let {
            val days = it.days
            val textBounds = Rect()
            val text = "01"
            titlePaint.getTextBounds(text, 0, text.length, textBounds)

            val fontMetrics = titlePaint.fontMetrics
            val fontHeight = fontMetrics.descent - fontMetrics.ascent
            // The first day row is centred half a cell below the title height plus a 20dp gap,
            // which is the headerHeight used for measuring and touch hit-testing.
            var dayY = fontHeight + cellSize / 2 + dpToPx(20f)
            // startOffset is the column of the first day, so the first row starts part-way across
            // when it is non-zero.
            var dayInWeek = it.startOffset
            for (i in days.indices) {
                val day = days[i]
                // This gives the centre of column dayInWeek: with 100px columns, column 3 is
                // centred at 50 * 7 = 350px, before the left padding is added.
                val dayX = columnWidth / 2 * (2 * dayInWeek + 1)
                //画日期
                val dayText = day.day.toString()
                val rect = Rect()
                // Array order is left, top, right, bottom.
                val cellBounds = arrayOf(dayX - columnWidth / 2 + paddingLeft, dayY - cellSize / 2, dayX + columnWidth / 2 + paddingLeft, dayY + cellSize / 2)
                //选中的画背景
                if (day.isChoose) {
                    // Layers are drawn in order: the chosen circle first, then the today border
                    // over it, then the text on top.
                    canvas.drawCircle((cellBounds[0] + cellBounds[2]) / 2,
                            (cellBounds[1] + cellBounds[3]) / 2,
                            cellSize / 2 - getItemDistance(),
                            chooseBgPaint)
                }
                if (day.isToday) {
                    //今天画边框
                    canvas.drawRect(cellBounds[0], cellBounds[1], cellBounds[2], cellBounds[3], todayRectPaint)
                }

                //判断是否是过去的
                if (day.isInThePast) {
                    textPaint.getTextBounds(dayText, 0, dayText.length, rect)
                    // Subtracting the glyph bounds' vertical centre moves the baseline so the
                    // digits sit centred on dayY.
                    canvas.drawText(dayText, dayX + paddingLeft, dayY - rect.exactCenterY(), dayPassPaint)
                } else if (day.isShield) {
                    textPaint.getTextBounds(dayText, 0, dayText.length, rect)
                    canvas.drawText(dayText, dayX + paddingLeft, dayY - rect.exactCenterY(), dayPassPaint)
                    val shieldDP = dpToPx(18f)
                    // The strike runs diagonally from the top-right to the bottom-left of the
                    // cell, inset 18dp from every edge.
                    canvas.drawLine(cellBounds[2] - shieldDP, cellBounds[1] + shieldDP, cellBounds[0] + shieldDP, cellBounds[3] - shieldDP, shieldPaint)
                } else {
                    textPaint.getTextBounds(dayText, 0, dayText.length, rect)
                    canvas.drawText(dayText, dayX + paddingLeft, dayY - rect.exactCenterY(), textPaint)
                    val dpFloat = dpToPx(2f)
                    val housePriceText = "¥${day.housePrice}"
                    // exactCenterY is negative for digits on the baseline, so tripling it puts the
                    // price below the day. For example, bounds from -30 to 0 give a centre of -15:
                    // the day's baseline is at dayY + 15 and the price's at dayY + 45 plus 2dp.
                    canvas.drawText(housePriceText, dayX + paddingLeft, dayY - rect.exactCenterY() * 3.toFloat() + dpFloat, pricePaint)
                }
                dayInWeek++
                if (dayInWeek == 7) {
                    dayInWeek = 0
                    // After the seventh column the next day starts a new row, one cell lower.
                    dayY += cellSize
                }
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (MotionEventCompat.getActionMasked(event)) {
            MotionEvent.ACTION_UP -> {
                // Columns are drawn from the left padding, so only that is subtracted from x.
                val x = event!!.x - paddingLeft
                val y = event.y
                // A tap in the header gives a negative remainder, and a tap in the gap below a
                // cell gives a remainder above cellSize. Both are ignored.
                var offsetInRow = (y - headerHeight) % (cellSize + rowGap)
                if (offsetInRow > cellSize || offsetInRow < 0) {
                    return false
                }
                val row = ((y - headerHeight) / (cellSize + rowGap)).toInt()
                // For example, with headerHeight 80, 100px cells, no row gap, x = 250 and y = 330:
                // row 2, 14 + 2.5 + 1 = 17.5, truncated to 17. With startOffset 3 this becomes 14,
                // which is passed to getDayAt.
                var dayOfMonth = (row * 7 + x / columnWidth + 1).toInt()
                dayOfMonth -= month?.startOffset!!
                var day: CalendarDayModel? = null
                month?.let {
                    day = it.getDayAt(dayOfMonth)
                }

                val listener = dayClickListener
                if (null != day && null != listener) {
                    day?.let {
                        // Past and shielded days are drawn greyed out and are never reported to
                        // the listener.
                        if (!it.isInThePast && !it.isShield) {
                            listener.onDayClick(this, it)
                        }
                    }
                }

                return true
            }
        }
        // Consuming every event, ACTION_DOWN included, is what makes Android deliver the later
        // ACTION_UP to this view.
        return true
    }


    fun setCalendarMonthModel(model: CalendarMonthModel) {
        // Because the new month may need a different number of rows, its height is measured again.
        this.month = model
        // The new month may need another row count, so the height is measured again.
        requestLayout()
        invalidate()
    }


    /**
     * 获取当前年份
     */
    private fun getCurrentYear() = Calendar.getInstance()[Calendar.YEAR]

    /**
     * Fill for the circle behind chosen days.
     */
    private val chooseBgPaint by lazy {
        Paint().apply {
            color = ContextCompat.getColor(context, R.color.color_78AEF9)
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
            style = Paint.Style.FILL
        }
    }

    private val chooseTextPaint by lazy {
        Paint().apply {
            color = ContextCompat.getColor(context, R.color.color_white)
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
            style = Paint.Style.FILL
        }
    }

    private val dayPassPaint by lazy {
        Paint().apply {
            color = ContextCompat.getColor(context, R.color.color_CED4DA)
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
            style = Paint.Style.FILL
        }
    }

    private val pricePaint by lazy {
        Paint().apply {
            color = ContextCompat.getColor(context, R.color.color_030303)
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
            style = Paint.Style.FILL
            textSize = 10f.sp()
        }
    }

    /**
     * Its width of 2dp sets the thickness of the diagonal strike across shielded days.
     */
    private val shieldPaint by lazy {
        Paint().apply {
            color = ContextCompat.getColor(context, R.color.color_CED4DA)
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
            style = Paint.Style.FILL
            strokeWidth = dpToPx(2f).toFloat()
        }
    }

    /**
     * A 1dp outline drawn around the whole cell of today.
     */
    private val todayRectPaint by lazy {
        Paint().apply {
            color = ContextCompat.getColor(context, R.color.color_BFC9D4)
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
            style = Paint.Style.STROKE
            strokeWidth = dpToPx(1f).toFloat()
        }
    }


}
