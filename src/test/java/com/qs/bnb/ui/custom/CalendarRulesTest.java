/*
 * Checks the booking calendar's rules and drawing under Robolectric. Month models hold one day per
 * calendar day and flag today, past and future days. ChooseDateRange moves or restarts a selected
 * range depending on where the next tap falls, and DateShield maps mark blocked days in both
 * order-state and thumbnail months. The view tests use native graphics and the sixRowMonth and
 * priceTitleHeight helpers to predict how tall the month views grow, which day a tap on a price
 * cell picks, how ArcImageView clips its image, and what colour a day shared by two orders gives
 * its bar.
 */
package com.qs.bnb.ui.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.qs.bnb.R;
import com.qs.bnb.bean.DateShield;
import com.qs.bnb.bean.OrderInfo;
import com.qs.bnb.bean.OrderStateDayModel;
import com.qs.bnb.bean.OrderStateMonthModel;
import com.qs.bnb.bean.ThumCalendarDayMondel;
import com.qs.bnb.bean.ThumCalendarMonthModel;
import com.qs.bnb.ui.custom.calendar.CalendarDay;
import com.qs.bnb.ui.custom.calendar.CalendarMonthModel;
import com.qs.bnb.ui.custom.calendar.CalendarMonthView;
import com.qs.bnb.ui.custom.calendar.Cell;
import com.qs.bnb.ui.custom.calendar.ChooseDateRange;
import com.qs.bnb.ui.custom.calendar.OrderCalendarDrawFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/** The calendar's month and day models and its date-range selection, which the calendar screens draw. */
@RunWith(RobolectricTestRunner.class)
public class CalendarRulesTest {

    /**
     * Builds a date with no time part. The month is zero-based, so day(2030, 2, 10) is 10 March
     * 2030. clear() zeroes every field first, including hours and milliseconds, so two calls for
     * the same date are equal under assertEquals.
     */
    private static Calendar day(int y, int m0, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m0, d);
        return c;
    }

    @Test
    public void aMonthMarksTodayPastAndFutureDays() {
        // This test reads the real clock, so which neighbours exist depends on the day it runs.
        Calendar today = Calendar.getInstance();
        CalendarMonthModel month = new CalendarMonthModel(today.get(Calendar.YEAR), today.get(Calendar.MONTH));
        assertEquals(today.getActualMaximum(Calendar.DAY_OF_MONTH), month.getDays().size());
        int d = today.get(Calendar.DAY_OF_MONTH);
        // The day list starts at the 1st, so the day of month d sits at index d - 1.
        CalendarDay todayModel = month.getDays().get(d - 1);
        assertTrue(todayModel.isToday());
        // The guards skip a neighbour that falls outside this month: on the 1st there is no
        // earlier day in the list, and on the last day there is no later one.
        if (d > 1) assertTrue(month.getDays().get(d - 2).isInThePast());
        if (d < month.getDays().size()) assertTrue(month.getDays().get(d).isInTheFuture());

        // 2024 is a leap year, so this February must have 29 days.
        assertEquals(29, new CalendarMonthModel(2024, Calendar.FEBRUARY).getDays().size());
    }

    @Test
    public void rangeSelectionMarksStartBetweenAndEnd() {
        ArrayList<CalendarMonthModel> months = new ArrayList<>();
        months.add(new CalendarMonthModel(2030, Calendar.MARCH));
        ChooseDateRange range = new ChooseDateRange(1);

        // Taps on 10 and 13 March fill indexes 9 to 12. The test expects the start flag on index
        // 9, the between flag on indexes 10 and 11, and the end flag on index 12.
        range.updateSelection(day(2030, 2, 10), months);
        range.updateSelection(day(2030, 2, 13), months);
        ArrayList<CalendarDay> days = months.get(0).getDays();
        assertTrue(days.get(9).isSelectedStartDay());
        assertTrue(days.get(10).isBetweenStartAndEndSelected());
        assertTrue(days.get(11).isBetweenStartAndEndSelected());
        assertTrue(days.get(12).isSelectedEndDay());
        // Once a range is complete, the test expects the day after its end (14 March) to be
        // unselectable.
        assertFalse(days.get(13).isCanSelected());
        assertTrue(months.get(0).getHasSelectedStartAndEnd());

        // a tap next to the start moves the start; one far away starts a new range
        range.updateSelection(day(2030, 2, 9), months);
        // 9 March is the day before the current start, so the start moves to it and the end stays
        // on 13 March.
        assertEquals(day(2030, 2, 9), range.getStartDate());
        assertEquals(day(2030, 2, 13), range.getEndDate());
        // 25 March lies well past the range, so it becomes a lone new start with no end.
        range.updateSelection(day(2030, 2, 25), months);
        assertEquals(day(2030, 2, 25), range.getStartDate());
        assertNull(range.getEndDate());
        // The same month model must lose the old end flag, so the view built from it redraws
        // without the stale range.
        assertFalse(days.get(12).isSelectedEndDay());
    }

    @Test
    public void anEarlierTapBeforeTheEndIsChosenBecomesTheStart() {
        ChooseDateRange range = new ChooseDateRange(1);
        // This test uses selectDate without month models, so only the start and end dates change.
        range.selectDate(day(2030, 2, 10));
        // A tap on 5 March, before any end is chosen, replaces 10 March as the start instead of
        // closing the range.
        range.selectDate(day(2030, 2, 5));
        assertEquals(day(2030, 2, 5), range.getStartDate());
        assertNull(range.getEndDate());
        // Tapping the start day again closes the range on that same day, giving a one-day range.
        range.selectDate(day(2030, 2, 5));
        assertEquals(day(2030, 2, 5), range.getEndDate());
    }

    @Test
    public void blockedDaysCarryTheirRemarkAndOccupancyFlag() {
        HashMap<String, DateShield> shields = new HashMap<>();
        // The key uses the yyyy-MM-dd form of 4 March, which is index 3 in the month's day list.
        shields.put("2030-03-04", new DateShield(101, "装修", "A", "2030-03-04", 1, true, false));
        OrderStateMonthModel month = new OrderStateMonthModel(2030, Calendar.MARCH, shields);
        OrderStateDayModel blocked = (OrderStateDayModel) month.getDays().get(3);
        assertTrue(blocked.isShield());
        assertEquals("装修", blocked.getRemark());
        // The test expects the shielded day not to count toward the occupancy rate, while the free
        // day after it does.
        assertFalse(blocked.isAffectedOccupancyRate());
        OrderStateDayModel free = (OrderStateDayModel) month.getDays().get(4);
        assertFalse(free.isShield());
        assertTrue(free.isAffectedOccupancyRate());

        ThumCalendarMonthModel thumb = new ThumCalendarMonthModel(2030, Calendar.MARCH, shields);
        // getDayModel takes the day of month, not a list index: 4 is the shielded 4 March, and 32
        // lies past March's 31 days and gives null.
        ThumCalendarDayMondel thumbDay = thumb.getDayModel(4);
        assertTrue(thumbDay.isShield());
        assertNull(thumb.getDayModel(32));
    }

    /** The first month from January 2099 on whose days spill into a sixth week row. */
    private static com.qs.bnb.ui.custom.CalendarMonthModel sixRowMonth() {
        // The loop has no bound and stops at the first month whose leading blank cells plus days
        // exceed five rows of seven. For example, an offset of 5 with 31 days makes 36 cells. m
        // counts months from January 2099: m / 12 advances the year and m % 12 gives the
        // zero-based month.
        for (int m = 0; ; m++) {
            com.qs.bnb.ui.custom.CalendarMonthModel month = new com.qs.bnb.ui.custom.CalendarMonthModel(day(2099 + m / 12, m % 12, 1));
            if (month.getStartOffset() + month.getDays().size() > 35) return month;
        }
    }

    /** The height of the title row a price month draws above its days: the 40px title font's height plus 20dp. */
    private static float priceTitleHeight() {
        Paint title = new Paint();
        title.setTextSize(40f);
        // The spacing is converted from dp to whole pixels with the usual + 0.5 rounding; at
        // density 1 it adds 20px.
        return title.getFontMetrics().descent - title.getFontMetrics().ascent
                + (int) (20 * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void monthViewsGrowForAMonthSetAfterTheirFirstLayout() {
        // setup() carries the activity through its create, start and resume steps, so views
        // attached to it get real layout passes.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        MonthPriceView prices = new MonthPriceView(activity);
        // With 7px of padding on each side the 714px row leaves 700px, so each price cell is 100px
        // wide. The thumbnail view has no padding and gets 714 / 7 = 102px cells.
        prices.setPadding(7, 0, 7, 0);
        MonthThumView thumbs = new MonthThumView(activity);
        root.addView(thumbs, new LinearLayout.LayoutParams(714, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(prices, new LinearLayout.LayoutParams(714, LinearLayout.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        // Idling the main looper runs the pending layout, so the heights read afterwards are the
        // ones actually laid out.
        shadowOf(Looper.getMainLooper()).idle();
        // With no month set yet, the thumbnail view is expected to take no height.
        assertEquals(0, thumbs.getHeight());

        com.qs.bnb.ui.custom.CalendarMonthModel month = sixRowMonth();
        // The month arrives only after the first layout, so the view must request a new layout
        // itself for the height assert below to pass.
        prices.setCalendarMonthModel(month);
        shadowOf(Looper.getMainLooper()).idle();
        // six rows of 700 / 7 = 100px cells under the title
        assertTrue(prices.getHeight() + " high", prices.getHeight() >= (int) (priceTitleHeight() + 6 * 100));
        thumbs.setCalendarMonthModel(month);
        shadowOf(Looper.getMainLooper()).idle();
        // six rows of 714 / 7 = 102px cells, 15px apart
        assertEquals((int) (6 * 102f + 5 * 15f), thumbs.getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTapOnAPriceMonthPicksTheDayDrawnThere() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MonthPriceView prices = new MonthPriceView(activity);
        prices.setPadding(7, 0, 7, 0);
        com.qs.bnb.ui.custom.CalendarMonthModel month = sixRowMonth();
        prices.setCalendarMonthModel(month);
        // The price view gets the same 714px width, so its padded cells are again 100px.
        activity.setContentView(prices, new android.view.ViewGroup.LayoutParams(714, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();

        List<com.qs.bnb.ui.custom.CalendarDayModel> tapped = new ArrayList<>();
        // The listener records each day the view reports, so the asserts can check that one tap
        // gives exactly one day.
        prices.setDayClickListener((view, day) -> tapped.add(day));
        // just inside the top left corner of the second row's Saturday, as drawn in 100px cells
        float x = 7 + 6 * 100 + 3, y = priceTitleHeight() + 100 + 3;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50ms apart, make a single tap.
        prices.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        prices.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(1, tapped.size());
        // The tapped cell is index 1 * 7 + 6 = 13 in the grid, and blank cells take the first
        // startOffset places. For example, an offset of 5 gives day 13 - 5 + 1 = 9.
        assertEquals(7 + 6 - month.getStartOffset() + 1, tapped.get(0).getDay());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void arcImageViewKeepsTheImageSizeAndCutsTheArcAwayBelow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The arcOffset attribute is given in px, so the cut depth does not depend on screen
        // density.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.arcOffset, "20px").build();
        ArcImageView arc = new ArcImageView(activity, attrs);
        Bitmap image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        arc.setImageBitmap(image);
        // The sizes come from the drawable, not from the 200x100 bitmap, because the drawable may
        // scale the bitmap for the screen density.
        int w = arc.getDrawable().getIntrinsicWidth(), h = arc.getDrawable().getIntrinsicHeight();
        // The AT_MOST bounds are larger than the image, so the view is free to report the image's
        // own size, which the asserts require.
        arc.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        assertEquals(w, arc.getMeasuredWidth());
        assertEquals(h, arc.getMeasuredHeight());

        // The view is laid out at exactly its measured size, so the drawn bitmap maps one to one
        // onto the view.
        arc.layout(0, 0, w, h);
        Bitmap shown = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        arc.draw(new Canvas(shown));
        // The centre of the image must stay red, so the arc clipping does not reach it.
        assertEquals(Color.RED, shown.getPixel(w / 2, h / 2));
        // the sides end 20px above the bottom, so the corners below them are cut away to white
        assertEquals(Color.WHITE, shown.getPixel(2, h - 2));
        // This point mirrors the left check near the bottom right corner.
        assertEquals(Color.WHITE, shown.getPixel(w - 3, h - 2));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDayEndingOneOrderAndStartingTheNextDrawsTheNewOrdersBarInItsOwnColour() {
        // An empty shield map leaves every March day free, so only the orders set below affect the
        // drawing.
        OrderStateMonthModel month = new OrderStateMonthModel(2030, Calendar.MARCH, new HashMap<>());
        OrderStateDayModel first = (OrderStateDayModel) month.getDays().get(0);
        // 1 March carries an order that starts that day, and below it a previous order that ends
        // that day. With both the start and end flags set, the cell draws the hand-over between
        // the two orders.
        first.setOrderInfo(new OrderInfo(101, "", "Tom", "1", "2030-03-01", "2030-03-05", false, 100, 0, "500"));
        first.setPreOrderInfo(new OrderInfo(101, "", "Ann", "2", "2030-02-26", "2030-03-01", false, 1, 7, "300"));
        first.setSelectedStartDay(true);
        first.setSelectedEndDay(true);

        Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // drawCell paints one 100x100 cell into the bitmap. The pixel at (96, 50) sits at the
        // middle of its right edge, where the bar toward the next day is drawn.
        new OrderCalendarDrawFormat().drawCell(new CalendarMonthView(RuntimeEnvironment.getApplication()), new Canvas(shown),
                new Cell(first, 0, 0), new RectF(0, 0, 100, 100), new Paint());
        // the bar toward the next day is the direct-sale order's green, not the cancelled previous order's grey
        assertEquals(ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.color_39C27D), shown.getPixel(96, 50));
    }
}
