/*
 * Paints the cells of an order calendar, drawing coloured bars that join an order's check-in day,
 * the nights inside the stay and the checkout day, then the guest name or day number on top.
 * drawCell paints shapes and drawCellText paints text, and both read the same flags on the cell's
 * day: start, end, between, next day is end, shield and choose. A bar that crosses a row or month
 * boundary is closed with a rounded or flat end on Saturday and at month end. It is reopened with
 * a half disc on Sunday and on day 1. The colour paints are shared fields recoloured per cell, and
 * the view's paint may be left in stroke style by drawCell, so drawCellText sets its style again.
 */
package com.qs.bnb.ui.custom.calendar

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.text.TextPaint
import android.text.TextUtils
import com.qs.bnb.R
import com.qs.bnb.application.BnbApplication
import com.qs.bnb.bean.OrderStateDayModel
import com.qs.bnb.util.buildCalendar
import com.qs.bnb.util.dpToPx
import com.qs.bnb.util.getDaysBetweenCalendars
import com.qs.bnb.util.spToPx

/**
 * Plugs into the TextDrawFormat hooks and keeps no per-cell state, only paints, some of which are
 * recoloured inside the draw methods before they are used.
 */
class OrderCalendarDrawFormat : TextDrawFormat() {

    /**
     * Inset in pixels from each cell corner for the strike line on a blocked day that does not
     * affect occupancy; a larger inset gives a shorter line.
     */
    private val shieldLineOffset = dpToPx(15f).toInt()
    /**
     * Smaller inset, so a longer strike line, used when a blocked day does affect occupancy.
     */
    private val shortShieldLineOffset = dpToPx(7f).toInt()
    /**
     * Gap kept between order bars and the top and bottom of the cell so bars in stacked rows don't
     * touch; horizontally it is added or removed to let a bar overlap the next cell or stop short
     * of it.
     */
    private val edgeInset = dpToPx(1.5f).toInt()

    /**
     * Colour of the diagonal strike line on blocked days; drawCellText recolours it before
     * drawing, and its 2dp stroke width sets the line thickness.
     */
    private val shieldPaint by lazy {
        Paint().apply {
            color = ContextCompat.getColor(BnbApplication.instance, R.color.color_CED4DA)
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
            style = Paint.Style.FILL
            strokeWidth = this@OrderCalendarDrawFormat.dpToPx(2f).toFloat()
        }
    }

    /**
     * Fills the disc that marks a day with isChooseShield set; drawCell draws it after any order
     * shape, so it covers them.
     */
    private val choosePaint by lazy {
        Paint().apply {
            color = ContextCompat.getColor(BnbApplication.instance, R.color.color_F2F5F8)
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
            style = Paint.Style.FILL
        }
    }

    /**
     * White disc drawn over a blocked day that affects occupancy, hiding order shapes under it.
     */
    private val affectedPaint by lazy {
        Paint().apply {
            color = ContextCompat.getColor(BnbApplication.instance, R.color.color_white)
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
            style = Paint.Style.FILL
        }
    }
    /**
     * Order bar colour, shared by all cells and recoloured from the order's platform and status
     * inside each drawCell branch, so a branch must set it before it draws.
     */
    private val orderStatePaint by lazy {
        Paint().apply {
            color = ContextCompat.getColor(BnbApplication.instance, R.color.color_78AEF9)
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
            style = Paint.Style.FILL
        }
    }
    /**
     * Disc drawn over the check-in disc; set to transparent when the order has no remark and to
     * color_FFD93E when it has one.
     */
    private val nameCircleBGPaint by lazy {
        Paint().apply {
            color = ContextCompat.getColor(BnbApplication.instance, R.color.color_FFD93E)
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
            style = Paint.Style.FILL
        }
    }
    /**
     * Full circle drawn under the check-in disc on a day flagged both start and end; it is never
     * recoloured.
     */
    private val endCirclePaint by lazy {
        Paint().apply {
            color = ContextCompat.getColor(BnbApplication.instance, R.color.color_78AEF9)
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
            style = Paint.Style.FILL
        }
    }
    /**
     * Small dot near the top right of an order's last night, drawn only when isClean and
     * isThirdPart are both false.
     */
    private val cleanPaint by lazy {
        Paint().apply {
            color = ContextCompat.getColor(BnbApplication.instance, R.color.color_7848E5)
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
            style = Paint.Style.FILL
        }
    }
    /**
     * Draws the guest name on check-in days at 12sp, separate from the day-number paint the view
     * passes in.
     */
    private val textPaint by lazy {
        TextPaint().apply {
            color = ContextCompat.getColor(BnbApplication.instance, R.color.color_50565c)
            textSize = spToPx(12f)
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
        }
    }

    /**
     * Returns 0 for every cell, so the cellStyle argument handed to the draw methods carries no
     * information here.
     */
    override fun getCellStyle(calendarView: CalendarView, cell: Cell): Int {
        return 0
    }

    /**
     * Paints one cell's background. For an OrderStateDayModel with an order it picks one case: a
     * day flagged both start and end, a night inside the stay, the check-in day or the checkout
     * day. It draws discs, rects and arcs in orderStatePaint so that neighbouring cells join into
     * one bar. The chosen and blocked overlays and the today outline come after, on top.
     */
    override fun drawCell(canvas: Canvas, cellStyle: Int, cell: Cell, rect: RectF, paint: Paint) {
        val calendarDay = cell.day
        // Cell centre; for a rect from 100 to 200 this gives 200 - 50 = 150.
        val centerX = rect.right - (rect.right - rect.left) / 2
        val centerY = rect.bottom - (rect.bottom - rect.top) / 2
        // Half the cell width, used as the disc radius and as the offset that puts rect edges on
        // the cell centre; a 100px wide cell gives 50.
        val radius = (rect.right - rect.left) / 2
        paint.isAntiAlias = true
        paint.textAlign = Paint.Align.CENTER
        paint.style = Paint.Style.FILL
        // Sets up the view's paint; in this method only the today outline uses it.
        paint.textSize = spToPx(16f)
        // Inside run, unqualified names such as day, isToday and calendar belong to the cell's day
        // object, so this class's helpers are reached through the outer this label.
        calendarDay?.run {
            if (this is OrderStateDayModel) {
                // Order shapes are drawn only when the day carries an order; days without one get
                // only the overlays below.
                if (orderInfo != null) {
                    // dayOfWeek is compared with 0 for Sunday and 6 for Saturday below, the first
                    // and last columns of a week row.
                    val dayOfWeek = DateUtil.getDayOfWeek(year, month, day)
                    // The combined start-and-end test has to come first, because each later branch
                    // tests only one of these flags.
                    if (isSelectedStartDay && isSelectedEndDay) {
                        val status = orderInfo?.status
                        // Colour rule repeated in every branch: for platform 100, statuses 0, 1
                        // and 2 give color_39C27D and 4 and 7 give color_909BA7, while any other
                        // status leaves orderStatePaint with the colour it last held; for other
                        // platforms status 7 gives color_909BA7, third-party or priced orders get
                        // color_78AEF9 and the rest color_DAE9FE.
                        if (orderInfo?.platform == 100) {
                            if (status == 0 || status == 1 || status == 2) {
                                orderStatePaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_39C27D)
                            } else if (status == 4 || status == 7) {
                                orderStatePaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_909BA7)
                            }

                        } else {
                            if (status == 7) {
                                orderStatePaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_909BA7)

                            } else {
                                when {
                                    isThirdPart -> orderStatePaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_78AEF9)
                                    orderInfo?.orderPrice != null -> orderStatePaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_78AEF9)
                                    else -> orderStatePaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_DAE9FE)
                                }
                            }
                        }
                        // TextUtils.isEmpty treats a null and an empty remark alike, and both give
                        // a transparent remark disc.
                        if (TextUtils.isEmpty(orderInfo?.remark)) {
                            nameCircleBGPaint.color = ContextCompat.getColor(BnbApplication.instance, android.R.color.transparent)
                        } else {
                            nameCircleBGPaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_FFD93E)
                        }
                        //只画一半
                        if (day == 1 || dayOfWeek == 0) {
                            // The previous order's colour is used for its half disc only; the
                            // current order's bar below takes its own colour back.
                            val orderColor = orderStatePaint.color
                            // With a previous order, the half disc takes its colour from
                            // preOrderInfo by the same rule; without one it keeps the current
                            // order's colour.
                            if (preOrderInfo != null) {
                                val preStatus = preOrderInfo?.status
                                if (preOrderInfo?.platform == 100) {
                                    if (preStatus == 0 || preStatus == 1 || preStatus == 2) {
                                        orderStatePaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_39C27D)
                                    } else if (preStatus == 4 || preStatus == 7) {
                                        orderStatePaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_909BA7)
                                    }
                                } else {
                                    if (preStatus == 7) {
                                        orderStatePaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_909BA7)

                                    } else {
                                        when {
                                            isThirdPart -> orderStatePaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_78AEF9)
                                            preOrderInfo?.orderPrice != null -> orderStatePaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_78AEF9)
                                            else -> orderStatePaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_DAE9FE)
                                        }
                                    }
                                }
                            }
                            // Oval one cell wide, centred on the cell's left edge: with left 100
                            // and right 200 (radius 50) it spans 50 to 150, so only its right half
                            // lies inside this cell.
                            val rectF = RectF().apply {
                                left = rect.left - radius
                                top = rect.top + edgeInset
                                right = rect.right - radius
                                bottom = rect.bottom - edgeInset
                            }
                            // A sweep of -180 degrees from 90 runs from the bottom through the
                            // right to the top, filling the right half of the oval; this reopens
                            // the earlier order's bar at the start of a row or month.
                            canvas.drawArc(rectF, 90f, -180f, false, orderStatePaint)
                            // Puts the current order's colour back before its own shapes are
                            // drawn.
                            orderStatePaint.color = orderColor
                        }
                        // Both branches draw the same full-radius circle under the check-in disc.
                        if (day == 1 || dayOfWeek == 0) {
                            canvas.drawCircle(centerX, centerY, radius, endCirclePaint)
                        } else {
                            canvas.drawCircle(centerX, centerY, radius, endCirclePaint)
                        }

                        // On the last day of the month, how the bar's right end is drawn depends
                        // on how far away checkout is.
                        if (day == monthDaysCount) {//终点是月末
                            // checkout_date is split on dashes into year, month and day; the !!
                            // throws when the order has no checkout date, and toInt throws on a
                            // part that isn't a number.
                            val checkout = orderInfo?.checkout_date?.split("-")
                            val year = checkout!![0].toInt()
                            // The month part is reduced by one before it is passed to
                            // buildCalendar, so a month part of 3 becomes 2.
                            val month = checkout[1].toInt() - 1
                            val dayOfMonth = checkout[2].toInt()
                            val endDate = this@OrderCalendarDrawFormat.buildCalendar(year, month, dayOfMonth)
                            // When the helper reports at least one day from this cell's calendar
                            // to checkout, the bar runs flat to the cell's right edge and the
                            // last-night dot is centred on that edge; otherwise no bar is drawn
                            // past the circle.
                            if (calendar.getDaysBetweenCalendars(endDate) >= 1) {
                                canvas.drawCircle(centerX, centerY, radius - edgeInset, orderStatePaint)
                                canvas.drawRect(RectF(rect.left + radius, rect.top + edgeInset, rect.right, rect.bottom - edgeInset), orderStatePaint)
                                val thirdPart = isThirdPart
                                orderInfo?.let {
                                    // The dot needs isClean false and the third-party flag false.
                                    if (!isClean && !thirdPart) {
                                        canvas.drawCircle(rect.right, rect.top + this@OrderCalendarDrawFormat.dpToPx(4f), this@OrderCalendarDrawFormat.dpToPx(4f).toFloat(), cleanPaint)
                                    }
                                }
                            }
                        } else if (dayOfWeek == 6) {//是星期6
                            // Saturday ends the row, so the rect stops edgeInset short of the
                            // right edge instead of running into the next cell.
                            val rectF = RectF().apply {
                                left = rect.left + radius
                                top = rect.top + edgeInset
                                right = rect.right - edgeInset
                                bottom = rect.bottom - edgeInset
                            }
                            canvas.drawCircle(centerX, centerY, radius - edgeInset, orderStatePaint)
                            canvas.drawRect(rectF, orderStatePaint)
                        } else {
                            // When the next day is checkout, that cell draws nothing on an
                            // ordinary weekday, so this round rect supplies the rounded end: its
                            // right edge lies radius minus 10dp past this cell, so with radius 50
                            // and 10dp as 30px it reaches 20px into the neighbour.
                            if (nextDayIsSelectedEndDay) {//下一天是结束日期
                                canvas.drawRoundRect(RectF().apply {
                                    left = rect.left + edgeInset
                                    top = rect.top + edgeInset
                                    right = rect.right + radius - this@OrderCalendarDrawFormat.dpToPx(10f)
                                    bottom = rect.bottom - edgeInset
                                }, radius, radius - edgeInset, orderStatePaint)
                            } else {

                                // Otherwise a disc plus a rect from the centre to edgeInset past
                                // the right edge, so the bar overlaps the next cell with no seam.
                                canvas.drawCircle(centerX, centerY, radius - edgeInset, orderStatePaint)
                                canvas.drawRect(RectF(rect.left + radius, rect.top + edgeInset, rect.right + edgeInset, rect.bottom - edgeInset), orderStatePaint)
                            }
                        }
                        // Last-night dot set 4dp inside the top right corner; it is skipped at
                        // month end because that branch places its own dot.
                        if (day != monthDaysCount && nextDayIsSelectedEndDay) {//下一天是结束日期
                            val thirdPart = isThirdPart
                            orderInfo?.let {
                                if (!isClean && !thirdPart) {
                                    canvas.drawCircle(rect.right - this@OrderCalendarDrawFormat.dpToPx(4f), rect.top + this@OrderCalendarDrawFormat.dpToPx(4f), this@OrderCalendarDrawFormat.dpToPx(4f).toFloat(), cleanPaint)
                                }
                            }
                        }
                        // Remark disc drawn last, over the bar, so an order with a remark shows
                        // color_FFD93E behind the later name text.
                        canvas.drawCircle(centerX, centerY, radius - edgeInset, nameCircleBGPaint)
                    } else if (isBetweenStartAndEndSelected) {  //在开始和结束之间
                        // Night inside a stay: the cell is a plain band, extended or cut at row
                        // ends, at month end and before checkout.
                        val status = orderInfo?.status
                        if (orderInfo?.platform == 100) {
                            if (status == 0 || status == 1 || status == 2) {
                                orderStatePaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_39C27D)
                            } else if (status == 4 || status == 7) {
                                orderStatePaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_909BA7)
                            }

                        } else {
                            if (status == 7) {
                                orderStatePaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_909BA7)
                            } else {
                                when {
                                    isThirdPart -> orderStatePaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_78AEF9)
                                    orderInfo?.orderPrice != null -> orderStatePaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_78AEF9)
                                    else -> orderStatePaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_DAE9FE)
                                }
                            }
                        }
                        if (day == monthDaysCount) {//月末
                            val checkout = orderInfo?.checkout_date?.split("-")
                            val year = checkout!![0].toInt()
                            val month = checkout[1].toInt() - 1
                            val dayOfMonth = checkout[2].toInt()
                            val endDate = this@OrderCalendarDrawFormat.buildCalendar(year, month, dayOfMonth)
                            // Exactly one day to checkout marks the last night, which gets the
                            // dot; either way the band fills the full cell width.
                            if (calendar!!.getDaysBetweenCalendars(endDate) == 1) {
                                canvas.drawRect(rect.left, rect.top + edgeInset, rect.right, rect.bottom - edgeInset, orderStatePaint)
                                val thirdPart = isThirdPart
                                orderInfo?.let {
                                    if (!isClean && !thirdPart) {
                                        canvas.drawCircle(rect.right - this@OrderCalendarDrawFormat.dpToPx(2f), rect.top + this@OrderCalendarDrawFormat.dpToPx(2f), this@OrderCalendarDrawFormat.dpToPx(4f).toFloat(), cleanPaint)

                                    }
                                }
                            } else {
                                canvas.drawRect(rect.left, rect.top + edgeInset, rect.right, rect.bottom - edgeInset, orderStatePaint)
                            }
                        } else if (nextDayIsSelectedEndDay) {   //下一天是结束日期
                            // On Saturday the checkout falls on the next row, so the band just
                            // stops edgeInset short of both sides.
                            if (dayOfWeek == 6) {
                                canvas.drawRect(rect.left + edgeInset, rect.top + edgeInset, rect.right - edgeInset, rect.bottom - edgeInset, orderStatePaint)
                            } else {
                                // Otherwise the band ends in a half disc whose oval is centred
                                // 10dp left of the right edge: with right 200, radius 50 and 10dp
                                // as 30px the oval spans 120 to 220, and its right half reaches
                                // 20px into the next cell.
                                canvas.drawArc(RectF().apply {
                                    left = rect.left + radius - this@OrderCalendarDrawFormat.dpToPx(10f)
                                    top = rect.top + edgeInset
                                    right = rect.right + radius - this@OrderCalendarDrawFormat.dpToPx(10f)
                                    bottom = rect.bottom - edgeInset
                                }, 90f, -180f, false, orderStatePaint)
                                // Fills to 9dp short of the right edge, which is 1dp past the
                                // arc's centre, so the band and the half disc overlap with no gap.
                                canvas.drawRect(RectF().apply {
                                    left = rect.left + edgeInset
                                    top = rect.top + edgeInset
                                    right = rect.right - this@OrderCalendarDrawFormat.dpToPx(9f)
                                    bottom = rect.bottom - edgeInset
                                }, orderStatePaint)
                            }
                            val thirdPart = isThirdPart
                            orderInfo?.let {
                                if (!isClean && !thirdPart) {
                                    canvas.drawCircle(rect.right - this@OrderCalendarDrawFormat.dpToPx(4f), rect.top + this@OrderCalendarDrawFormat.dpToPx(4f), this@OrderCalendarDrawFormat.dpToPx(4f).toFloat(), cleanPaint)
                                }
                            }
                        } else if (dayOfWeek < 6) {
                            // Weekday nights overlap the next cell by edgeInset; Saturday's band
                            // below stops at the edge instead.
                            canvas.drawRect(rect.left + edgeInset, rect.top + edgeInset, rect.right + edgeInset, rect.bottom - edgeInset, orderStatePaint)
                        } else {//星期六不画右边距
                            canvas.drawRect(rect.left + edgeInset, rect.top + edgeInset, rect.right, rect.bottom - edgeInset, orderStatePaint)
                        }
                    } else if (isSelectedStartDay) { //是开始日期
                        // Check-in day: a disc at the centre with a band to the right, or a pill
                        // when checkout is the next day.
                        val status = orderInfo?.status
                        if (orderInfo?.platform == 100) {
                            if (status == 0 || status == 1 || status == 2) {
                                orderStatePaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_39C27D)
                            } else if (status == 4 || status == 7) {
                                orderStatePaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_909BA7)
                            }

                        } else {
                            if (status == 7) {
                                orderStatePaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_909BA7)
                            } else {
                                when {
                                    isThirdPart -> orderStatePaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_78AEF9)
                                    orderInfo?.orderPrice != null -> orderStatePaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_78AEF9)
                                    else -> orderStatePaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_DAE9FE)
                                }
                            }
                        }
                        if (TextUtils.isEmpty(orderInfo?.remark)) {
                            nameCircleBGPaint.color = ContextCompat.getColor(BnbApplication.instance, android.R.color.transparent)
                        } else {
                            nameCircleBGPaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_FFD93E)
                        }
                        if (day == monthDaysCount) {//月末
                            // At month end the band stops edgeInset short of the right edge.
                            canvas.drawCircle(centerX, centerY, radius - edgeInset, orderStatePaint)
                            canvas.drawRect(RectF(rect.left + radius, rect.top + edgeInset, rect.right - edgeInset, rect.bottom - edgeInset), orderStatePaint)
                            val checkout = orderInfo?.checkout_date?.split("-")
                            val year = checkout!![0].toInt()
                            val month = checkout[1].toInt() - 1
                            val dayOfMonth = checkout[2].toInt()
                            val endDate = this@OrderCalendarDrawFormat.buildCalendar(year, month, dayOfMonth)
                            // The dot is drawn only when checkout is exactly one day later.
                            if (calendar.getDaysBetweenCalendars(endDate) == 1) {
                                val thirdPart = isThirdPart
                                orderInfo?.let {
                                    if (!isClean && !thirdPart) {
                                        canvas.drawCircle(rect.right - this@OrderCalendarDrawFormat.dpToPx(4f), rect.top + this@OrderCalendarDrawFormat.dpToPx(4f), this@OrderCalendarDrawFormat.dpToPx(4f).toFloat(), cleanPaint)
                                    }
                                }
                            }
                        } else if (dayOfWeek == 6) {//星期6
                            canvas.drawCircle(centerX, centerY, radius - edgeInset, orderStatePaint)
                            val rectF = RectF().apply {
                                left = rect.left + radius
                                top = rect.top + edgeInset
                                right = rect.right - edgeInset
                                bottom = rect.bottom - edgeInset
                            }
                            canvas.drawRect(rectF, orderStatePaint)
                            // On Saturday a next-day checkout lies on the next row, so the dot for
                            // the single night is drawn here.
                            if (nextDayIsSelectedEndDay) {
                                val thirdPart = isThirdPart
                                orderInfo?.let {
                                    if (!isClean && !thirdPart) {
                                        canvas.drawCircle(rect.right - this@OrderCalendarDrawFormat.dpToPx(4f), rect.top + this@OrderCalendarDrawFormat.dpToPx(4f), this@OrderCalendarDrawFormat.dpToPx(4f).toFloat(), cleanPaint)
                                    }
                                }
                            }
                        } else {
                            if (nextDayIsSelectedEndDay) {
                                // One-night stay on a weekday: a pill from the left inset to
                                // radius minus 10dp into the next cell, with corner radius equal
                                // to the disc radius both ways.
                                canvas.drawRoundRect(RectF().apply {
                                    left = rect.left + edgeInset
                                    top = rect.top + edgeInset
                                    right = rect.right + radius - this@OrderCalendarDrawFormat.dpToPx(10f)
                                    bottom = rect.bottom - edgeInset
                                }, radius, radius, orderStatePaint)
                                val thirdPart = isThirdPart
                                orderInfo?.let {
                                    if (!isClean && !thirdPart) {
                                        // This dot is centred on the cell's right edge rather than
                                        // 4dp inside it.
                                        canvas.drawCircle(rect.right, rect.top + this@OrderCalendarDrawFormat.dpToPx(4f), this@OrderCalendarDrawFormat.dpToPx(4f).toFloat(), cleanPaint)
                                    }
                                }
                            } else {
                                // The stay continues, so a disc plus a band that overlaps the next
                                // cell by edgeInset.
                                canvas.drawCircle(centerX, centerY, radius - edgeInset, orderStatePaint)
                                canvas.drawRect(RectF().apply {
                                    left = rect.left + radius
                                    top = rect.top + edgeInset
                                    right = rect.right + edgeInset
                                    bottom = rect.bottom - edgeInset
                                }, orderStatePaint)
                            }


                        }
                        canvas.drawCircle(centerX, centerY, radius - edgeInset, nameCircleBGPaint)
                    } else if (isSelectedEndDay) {  //是结束日期
                        // Checkout day: shapes are drawn only on day 1 and on Sunday, where the
                        // bar restarts on a new row; on other days the previous cell's pill or arc
                        // already reaches into this one.
                        val status = orderInfo?.status
                        if (orderInfo?.platform == 100) {
                            if (status == 0 || status == 1 || status == 2) {
                                orderStatePaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_39C27D)
                            } else if (status == 4 || status == 7) {
                                orderStatePaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_909BA7)
                            }

                        } else {
                            if (status == 7) {
                                orderStatePaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_909BA7)
                            } else {
                                when {
                                    isThirdPart -> orderStatePaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_78AEF9)
                                    orderInfo?.orderPrice != null -> orderStatePaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_78AEF9)
                                    else -> orderStatePaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_DAE9FE)
                                }
                            }
                        }
                        if (day == 1) { //月初
                            // Same oval as the combined branch's half disc: centred on the cell's
                            // left edge, with its right half filled.
                            val l = rect.left - radius
                            val t = rect.top + edgeInset
                            val r = rect.right - radius
                            val b = rect.bottom - edgeInset
                            val rf = RectF(l, t, r, b)
                            canvas.drawArc(rf, 90f, -180f, false, orderStatePaint)
                        } else if (dayOfWeek == 0) {    //是星期天
                            // Both branches build the same oval, full cell height with no
                            // edgeInset, its right end 10dp short of the cell centre, so this half
                            // disc is 10dp narrower than the day 1 one.
                            if (day >= 10) {//两位数
                                val l = rect.left - radius
                                val t = rect.top
                                val r = rect.right - radius - this@OrderCalendarDrawFormat.dpToPx(10f)
                                val b = rect.bottom
                                val rf = RectF(l, t, r, b)
                                canvas.drawArc(rf, 90f, -180f, false, orderStatePaint)
                            } else {
                                val l = rect.left - radius
                                val t = rect.top
                                val r = rect.right - radius - this@OrderCalendarDrawFormat.dpToPx(10f)
                                val b = rect.bottom
                                val rf = RectF(l, t, r, b)
                                canvas.drawArc(rf, 90f, -180f, false, orderStatePaint)
                            }

                        }
                    }
                }

            }
            // The overlays come after the order shapes, so a chosen day, or a blocked day that
            // affects occupancy, is covered by its disc.
            if (this is OrderStateDayModel) {
                if (isChooseShield) {
                    canvas.drawCircle(centerX, centerY, radius - edgeInset, choosePaint)
                } else if (isShield && isAffectedOccupancyRate) {
                    canvas.drawCircle(centerX, centerY, radius - edgeInset, affectedPaint)
                }
            }
            // The outline switches the view's paint to stroke style; drawCellText sets it back to
            // fill.
            if (isToday) {
                paint.style = Paint.Style.STROKE
                paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_BFC9D4)
                paint.strokeWidth = this@OrderCalendarDrawFormat.dpToPx(1f).toFloat()
                canvas.drawRect(rect, paint)
            }
        }
    }

    /**
     * Paints one cell's text. Check-in days show the guest name in textPaint, and other days show
     * the day number in the view's paint. Blocked days also get a diagonal strike line, whose
     * length depends on isAffectedOccupancyRate.
     */
    override fun drawCellText(calendarView: CalendarView, canvas: Canvas, cellStyle: Int, cell: Cell, rect: RectF, paint: Paint) {
        val calendarDay = cell.day
        val centerY = rect.bottom - (rect.bottom - rect.top) / 2
        val radius = (rect.right - rect.left) / 2

        paint.isAntiAlias = true
        paint.textAlign = Paint.Align.CENTER
        paint.style = Paint.Style.FILL
        // Resets the style to fill, undoing the stroke left by drawCell's today outline.
        paint.textSize = spToPx(16f)
        calendarDay?.run {
            if (this is OrderStateDayModel) {
                // Picks the number and strike colours: white when chosen or when blocked with
                // occupancy affected, color_CED4DA when blocked otherwise, and color_22222B when
                // not blocked, in which case shieldPaint keeps its last colour.
                val applyTextColors = {
                    if (isChooseShield) {
                        paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_white)
                        shieldPaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_white)
                    } else if (isShield) {
                        if (!isAffectedOccupancyRate) {
                            shieldPaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_CED4DA)
                            paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_CED4DA)
                        } else {
                            paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_white)
                            shieldPaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_white)
                        }
                    } else {
                        paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_22222B)
                    }
                }
                var realName = ""
                if (orderInfo != null) {
                    if (isSelectedStartDay && isSelectedEndDay) {
                        applyTextColors()
                        // The guest name is cut with a trailing ellipsis to the cell width, radius
                        // times 2, and its baseline comes from textPaint's metrics so it sits
                        // centred on the cell.
                        canvas.drawText(orderInfo?.let { TextUtils.ellipsize(it.real_name, textPaint, radius * 2, TextUtils.TruncateAt.END).toString() } ?: "", rect.centerX(), calcTextBaseline(rect.centerY().toInt(), textPaint), textPaint)
                    } else if (isSelectedStartDay) {
                        applyTextColors()
                        // Same as above, but real_name!! throws when the name is null.
                        orderInfo?.let { realName = TextUtils.ellipsize(it.real_name!!, textPaint, radius * 2, TextUtils.TruncateAt.END).toString() }
                        canvas.drawText(realName, rect.centerX(), calcTextBaseline(rect.centerY().toInt(), textPaint), textPaint)
                    } else if (isSelectedEndDay) {
                        // Checkout day: colours are set inline by the same rules as
                        // applyTextColors, and the day number is drawn instead of the name.
                        if (isChooseShield) {
                            paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_white)
                            shieldPaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_white)
                        } else if (isShield) {
                            if (!isAffectedOccupancyRate) {
                                shieldPaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_CED4DA)
                                paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_CED4DA)
                            } else {
                                paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_white)
                                shieldPaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_white)
                            }

                        } else {
                            paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_22222B)
                        }
                        canvas.drawText("${day}", rect.centerX(), calcTextBaseline(rect.centerY().toInt(), paint), paint)
                        if (isShield && !isAffectedOccupancyRate) {
                            // The strike runs from the top right to the bottom left, inset 15dp
                            // per side when occupancy is not affected and 7dp when it is; in a
                            // 100px cell at density 3, insets of 45px and 21px leave lines
                            // spanning 10px and 58px each way.
                            canvas.drawLine(rect.right - shieldLineOffset, rect.top + shieldLineOffset, rect.left + shieldLineOffset, rect.bottom - shieldLineOffset, shieldPaint)
                        } else if (isShield) {
                            canvas.drawLine(rect.right - shortShieldLineOffset, rect.top + shortShieldLineOffset, rect.left + shortShieldLineOffset, rect.bottom - shortShieldLineOffset, shieldPaint)
                        }
                    } else {
                        applyTextColors()
                        canvas.drawText("${day}", rect.centerX(), calcTextBaseline(rect.centerY().toInt(), paint), paint)
                        if (isShield && !isAffectedOccupancyRate) {
                            canvas.drawLine(rect.right - shieldLineOffset, rect.top + shieldLineOffset, rect.left + shieldLineOffset, rect.bottom - shieldLineOffset, shieldPaint)
                        } else if (isShield) {
                            canvas.drawLine(rect.right - shortShieldLineOffset, rect.top + shortShieldLineOffset, rect.left + shortShieldLineOffset, rect.bottom - shortShieldLineOffset, shieldPaint)
                        }
                    }
                } else {
                    // Days without an order get the same number colours and strike lines as days
                    // with one.
                    if (isChooseShield) {
                        paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_white)
                        shieldPaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_white)
                    } else if (isShield) {
                        if (!isAffectedOccupancyRate) {
                            paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_CED4DA)
                            shieldPaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_CED4DA)
                        } else {
                            paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_white)
                            shieldPaint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_white)
                        }

                    } else {
                        paint.color = ContextCompat.getColor(BnbApplication.instance, R.color.color_22222B)
                    }
                    canvas.drawText("${day}", rect.centerX(), calcTextBaseline(rect.centerY().toInt(), paint), paint)
                    if (isShield && !isAffectedOccupancyRate) {
                        canvas.drawLine(rect.right - shieldLineOffset, rect.top + shieldLineOffset, rect.left + shieldLineOffset, rect.bottom - shieldLineOffset, shieldPaint)
                    } else if (isShield) {
                        canvas.drawLine(rect.right - shortShieldLineOffset, rect.top + shortShieldLineOffset, rect.left + shortShieldLineOffset, rect.bottom - shortShieldLineOffset, shieldPaint)
                    }
                }
            }
        }
    }

    /**
     * Returns the baseline that centres text on y: ascent is negative, so ascent -12 and descent 4
     * give y minus -4, a baseline 4px below y.
     */
    private fun calcTextBaseline(y: Int, paint: Paint): Float {
        return y - (paint.descent() + paint.ascent()) / 2
    }

}
