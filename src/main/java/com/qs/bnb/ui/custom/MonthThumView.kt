/*
 * Draws one month as a grid of day cells taken from a CalendarMonthModel, with marks for shielded,
 * selected and today cells. init reads the styled attributes and builds a family of paints copied
 * from one base paint. onMeasure fixes the cell size from the first width it sees and sizes the
 * height for five or six week rows. setCalendarMonthModel stores the model and asks for a new
 * measure and draw, and drawDays then walks the days left to right, seven columns per row,
 * starting at the model's first-day offset.
 */
package com.qs.bnb.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import com.qs.bnb.R
import com.qs.bnb.util.dpToPx

/**
 * JvmOverloads generates the one-, two- and three-argument View constructors, so the view can be
 * created from code or inflated from XML.
 */
class MonthThumView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        View(context, attrs, defStyleAttr) {
    private var primaryColor: Int = 0

    private var highlightColor: Int = 0

    private var dayColor: Int = 0

    private var headerColor: Int = 0

    private var disabledColor: Int = 0

    private var dayTextSize: Float = 0f
    private var headerTextSize: Float = 0f

    private lateinit var primaryPaint: Paint
    private lateinit var disabledPaint: Paint
    private lateinit var dayPaint: Paint
    private lateinit var highlightPaint: Paint
    private lateinit var headerPaint: Paint
    private lateinit var strokePaint: Paint
    private var rowCount: Int = 0
    private var monthModel: CalendarMonthModel? = null
    /**
     * Zero until the first onMeasure; it is then set once and never recomputed, so columnWidth and
     * rowHeight follow that first width.
     */
    private var cellSize: Float = 0.toFloat()
    private var columnWidth: Float = 0.toFloat()
    private var rowHeight: Float = 0.toFloat()
    /**
     * Vertical gap in pixels between week rows, added in the same way in onMeasure and in drawDays
     * so the measured height matches the drawn rows.
     */
    private var rowSpacing = 15f


    init {
        init(attrs)
    }

    fun init(attrs: AttributeSet?) {
        // The numbers are indices into the styleable array; each default is used when the
        // attribute is absent from the layout.
        val arr = context.obtainStyledAttributes(attrs, R.styleable.MonthTHumView)
        primaryColor = arr.getColor(4, Color.BLACK)
        highlightColor = arr.getColor(5, Color.WHITE)
        dayColor = arr.getColor(0, Color.BLACK)
        headerColor = arr.getColor(2, Color.BLACK)
        disabledColor = arr.getColor(6, Color.GRAY)
        dayTextSize = arr.getDimension(1, 40f)
        headerTextSize = arr.getDimension(3, 0f)
        arr.recycle()

        primaryPaint = Paint()
        primaryPaint?.isAntiAlias = true
        primaryPaint?.color = primaryColor
        primaryPaint?.textAlign = Paint.Align.CENTER
        primaryPaint?.style = Paint.Style.FILL

        // dayPaint and every paint copied from it inherit anti-aliasing, centred text and fill
        // style from primaryPaint, and only the colour, and for the header the size and alignment,
        // are changed afterwards.
        dayPaint = Paint(primaryPaint)
        dayPaint?.color = dayColor
        dayPaint?.textSize = dayTextSize

        disabledPaint = Paint(dayPaint)
        disabledPaint?.color = disabledColor

        highlightPaint = Paint(dayPaint)
        highlightPaint?.color = highlightColor

        headerPaint = Paint(dayPaint)
        headerPaint?.color = headerColor
        headerPaint?.textSize = headerTextSize
        headerPaint?.textAlign = Paint.Align.LEFT

        // Its colour, style and stroke width are overwritten in drawDays each time a today ring is
        // drawn.
        strokePaint = Paint(dayPaint)

        rowCount = 4
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val width = MeasureSpec.getSize(widthMeasureSpec)
        // With width 1084 and no padding, cellSize is 1084 / 7 = 154.86 and rowHeight is 116.14.
        if (cellSize == 0f) {
            cellSize = (width - paddingLeft - paddingRight).toFloat() / 7
            columnWidth = cellSize
            rowHeight = cellSize * 3 / 4
        }

        // Five rows and four gaps; with cellSize 150 this is 750 + 60 = 810 pixels before padding.
        var height: Float = cellSize * 5 + rowSpacing * 4
        if (monthModel != null) {
            // Cells used = first-day offset + day count; for example offset 5 and 31 days give 36,
            // and 36 / 7 = 5.14 > 5 adds one row, so 810 becomes 975. Offset 0 with 28 days gives
            // 4, which keeps the five-row height.
            val size: Int? = monthModel?.days()?.let { monthModel?.firstDayOffset()!! + it.size }
            // a sixth row is needed when the days spill over five weeks
            if ((size?.div(7f)?.compareTo(5))!! > 0) {
                height += cellSize + rowSpacing
            }
        } else {
            // Without a model only the vertical padding is measured.
            height = 0f
        }


        setMeasuredDimension(width, (height + (paddingTop + paddingBottom)).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawDays(canvas)
    }

    private fun drawDays(canvas: Canvas) {
        // Nothing is drawn until a model has been set.
        val monthModel = monthModel ?: return
        val days = monthModel.days()

        // The first row's centre lies half a cell below the top padding.
        var rowCenterY = cellSize / 2 + paddingTop
        var col = monthModel.firstDayOffset()
        for (i in 0..days!!.size - 1) {
            val model = days[i]
            // Centre of the column before left padding; column 2 with columnWidth 150 gives 5 * 75
            // = 375, and left and right below add paddingLeft.
            val cx = (col * 2 + 1) * (columnWidth / 2)
            // x y指原背景中心
            val day = model.day.toString()
            val textBounds = Rect()
            var currentPaint: Paint

            currentPaint = dayPaint

            val left = cx - columnWidth / 2 + paddingLeft
            val top = rowCenterY - cellSize / 2
            val bottom = rowCenterY + cellSize / 2
            val right = cx + columnWidth / 2 + paddingLeft
            // This overwrites dayPaint's colour on every day, so after the first draw dayPaint no
            // longer carries dayColor; the paints copied from it in init keep their own colours.
            currentPaint?.color = ContextCompat.getColor(context, R.color.color_80C5C5C5)
            // Shielded days get either a circle inset 2dp from the cell edge with a white
            // diagonal, or a 4dp dot with a grey diagonal; other days get only the 4dp dot.
            if (model.isShield) {
                if (model.isAffectedOccupancyRate) {
                    //就圆
                    canvas.drawCircle(
                            (left + right) / 2,
                            (top + bottom) / 2,
                            cellSize / 2 - dpToPx(this, 2f),
                            currentPaint
                    )
                    canvas.drawLine(right, top, left, bottom, whiteLinePaint)
                } else {
                    canvas.drawCircle(
                            (left + right) / 2,
                            (top + bottom) / 2,
                            dpToPx(this, 4f),
                            currentPaint
                    )
                    canvas.drawLine(right, top, left, bottom, grayLinePaint)
                }
            } else {
                canvas.drawCircle(
                        (left + right) / 2,
                        (top + bottom) / 2,
                        dpToPx(this, 4f),
                        currentPaint
                )
            }


            // Unavailable is checked first, so a day flagged both unavailable and selected gets
            // none of the selection shapes drawn below.
            if (model.isUnavailable) {
                currentPaint = disabledPaint
            } else if (model.isSelected) {
                currentPaint = highlightPaint
                // In-between days fill the whole cell, so neighbouring cells join into one
                // continuous band.
                if (model.isBetweenStartAndEndSelected) {
                    canvas.drawRect(
                            cx - columnWidth / 2 + paddingLeft,
                            rowCenterY - cellSize / 2,
                            cx + columnWidth / 2 + paddingLeft,
                            rowCenterY + cellSize / 2,
                            primaryPaint

                    )
                } else if (model.isSelectedStartDay) {
                    //就圆
                    canvas.drawCircle(
                            (left + right) / 2,
                            (top + bottom) / 2,
                            cellSize / 2,
                            primaryPaint

                    )
                    // The right half-rectangle joins the start day's circle to the band, and only
                    // when a range is selected and the day is not a single-day selection.
                    if (!model.isSingleDay) {
                        if (monthModel.isRangeSelected()) {
                            //补后半个矩形
                            canvas.drawRect(
                                    (left + right) / 2,
                                    rowCenterY - cellSize / 2,
                                    cx + columnWidth / 2 + paddingLeft,
                                    rowCenterY + cellSize / 2,
                                    primaryPaint

                            )
                        }
                    }
                } else {
                    //就圆
                    canvas.drawCircle(
                            (left + right) / 2,
                            (top + bottom) / 2,
                            cellSize / 2,
                            primaryPaint

                    )
                    // Any other selected day gets a circle with a left half-rectangle when a range
                    // is selected, which closes the band from the previous cell.
                    if (monthModel.isRangeSelected()) {
                        //补前半个矩形
                        canvas.drawRect(
                                cx - columnWidth / 2 + paddingLeft,
                                rowCenterY - cellSize / 2,
                                (left + right) / 2,
                                rowCenterY + cellSize / 2,
                                primaryPaint

                        )
                    }
                }

            }
            // The 8dp ring is drawn last so it sits above the selection fill, and its colour
            // changes with selection so it stays visible against it.
            if (model.isToday) {
                if (model.isSelected) {
                    strokePaint?.color = Color.parseColor("#FFFFFF")
                } else {
                    strokePaint?.color = ContextCompat.getColor(context, R.color.color_78AEF9)
                }
                strokePaint?.style = Paint.Style.STROKE
                strokePaint?.strokeWidth = dpToPx(this, 1f)
                canvas.drawCircle(
                        (left + right) / 2,
                        (top + bottom) / 2,
                        dpToPx(this, 8f),
                        strokePaint
                )
            }

            // At column 7 the row wraps and moves down by one cell plus rowSpacing, matching the
            // height rule in onMeasure.
            col += 1
            if (col == 7) {
                col = 0
                rowCenterY += cellSize + rowSpacing
            }
        }

    }

    fun setCalendarMonthModel(calendarMonthModel: CalendarMonthModel) {
        monthModel = calendarMonthModel
        // The height depends on the model's row count, so the view is measured again.
        requestLayout()
        invalidate()
    }

    /**
     * Created on first use in drawDays; the 2dp stroke width is what sets the thickness of the
     * diagonal line.
     */
    private val whiteLinePaint by lazy {
        Paint().apply {
            isAntiAlias = true
            this.color = ContextCompat.getColor(context, R.color.color_white)
            this.textAlign = Paint.Align.CENTER
            this.style = Paint.Style.FILL
            this.strokeWidth = dpToPx(this@MonthThumView, 2F)
        }
    }

    private val grayLinePaint by lazy {
        Paint().apply {
            isAntiAlias = true
            this.color = ContextCompat.getColor(context, R.color.color_E2E2E2)
            this.textAlign = Paint.Align.CENTER
            this.style = Paint.Style.FILL
            this.strokeWidth = dpToPx(this@MonthThumView, 2F)
        }
    }

}
