/*
 * Lays out a grid of square cells that is TOTAL_COL cells wide. The cell side is derived from the
 * content width, and the measured height is TOTAL_ROW cells. Drawing goes through CalendarDraw,
 * which hands the cells to each IDrawFormat in the order they were added. A tap is an up event
 * within touch slop of its down event. It is turned into a grid column and row and passed to the
 * subclass's onCellClick. Subclasses fill cells and set TOTAL_ROW before measuring.
 */
package com.qs.bnb.ui.custom.calendar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/**
 * 日历视图基类：按 TOTAL_ROW 行 TOTAL_COL 列的正方形格子排布 cells，交给绘制格式逐格绘制，点击映射到格子
 */
abstract class CalendarView : View {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    // 行数
    var TOTAL_ROW = 0

    // 列数
    val TOTAL_COL = 7

    // 格子
    var cells: Array<Array<Cell?>>? = null

    // 绘制格式
    protected val calendarDraw = CalendarDraw()

    // 日期点击
    @JvmField
    protected var onClickListener: OnDayClickListener? = null

    // 是否响应点击
    @JvmField
    var canTouch = true

    private val paint = Paint()
    /**
     * The system distance below which a finger movement still counts as a tap.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f

    abstract val totalRow: Int

    // 点击格子：第一个参数为列，第二个为行
    abstract fun onCellClick(row: Int, col: Int)

    fun addDrawFormat(drawFormat: IDrawFormat) {
        calendarDraw.addDrawFormat(drawFormat)
        invalidate()
    }

    fun setOnClickListener(listener: OnDayClickListener) {
        onClickListener = listener
    }

    fun setCanTouch(canTouch: Boolean) {
        this.canTouch = canTouch
    }

    /**
     * Cells are square, with sides equal to the content width divided by the column count. Their
     * height follows from this width.
     */
    private fun cellSize(): Float = (width - paddingLeft - paddingRight).toFloat() / TOTAL_COL

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val cellSize = (width - paddingLeft - paddingRight).toFloat() / TOTAL_COL
        // Example: a width of 700 with no padding gives cells of 100. With 6 rows the height is
        // 600, which resolveSize may then cap to the parent's limit. With 0 rows only the padding
        // height remains.
        val height = (cellSize * TOTAL_ROW).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cellSize = cellSize()
        canvas.save()
        // After this translation, the formats draw with the content's top-left corner as the
        // origin. restore undoes it.
        canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
        calendarDraw.onDraw(this, canvas, cellSize, paint)
        canvas.restore()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false here also drops the rest of the gesture.
        if (!canTouch) {
            return false
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_UP -> {
                // Only the up point is compared with the down point. A finger that wanders and
                // comes back within slop still counts as a tap.
                if (Math.abs(event.x - downX) < touchSlop && Math.abs(event.y - downY) < touchSlop) {
                    val cellSize = cellSize()
                    val x = event.x - paddingLeft
                    val y = event.y - paddingTop
                    // Taps in the left or top padding are dropped here. Taps below or right of the
                    // grid are dropped by the column and row check.
                    if (cellSize > 0 && x >= 0 && y >= 0) {
                        val col = (x / cellSize).toInt()
                        val row = (y / cellSize).toInt()
                        if (col < TOTAL_COL && row < TOTAL_ROW) {
                            onCellClick(col, row)
                        }
                    }
                }
            }
        }
        // Returning true on down is what makes the up event arrive.
        return true
    }

    /**
     * 管理绘制格式：绘制时把有日期的格子逐个交给每个格式，点击后准备该格并重绘
     */
    class CalendarDraw {
        private val drawFormats = ArrayList<IDrawFormat>()

        fun addDrawFormat(drawFormat: IDrawFormat) {
            drawFormats.add(drawFormat)
        }

        /**
         * Each format's onDraw runs once before any cell is drawn. Then, for each cell with a
         * non-null day, every format prepares and draws that cell in the order the formats were
         * added, so later formats paint over earlier ones. Null cells and cells without a day are
         * skipped.
         */
        fun onDraw(calendarView: CalendarView, canvas: Canvas, cellSize: Float, paint: Paint) {
            for (drawFormat in drawFormats) {
                drawFormat.onDraw(calendarView)
            }
            calendarView.cells?.forEach { row ->
                row.forEach { cell ->
                    if (cell?.day != null) {
                        val rect = cell.computeBounds(cellSize, cellSize, 0)
                        for (drawFormat in drawFormats) {
                            drawFormat.prepareCell(calendarView, cell)
                            drawFormat.drawCell(calendarView, canvas, cell, rect, paint)
                        }
                    }
                }
            }
        }

        /**
         * Lets each format update the cell's state before the view is invalidated, so the next
         * onDraw shows the change.
         */
        fun onCellClicked(calendarView: CalendarView, cell: Cell) {
            for (drawFormat in drawFormats) {
                drawFormat.prepareCell(calendarView, cell)
            }
            calendarView.invalidate()
        }
    }

    interface OnDayClickListener {
        fun onDayClick(calendarView: CalendarView, cell: Cell)
    }
}
