package com.qs.bnb.ui.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qs.bnb.bean.DateShield;
import com.qs.bnb.bean.OrderStateDayModel;
import com.qs.bnb.bean.OrderStateMonthModel;
import com.qs.bnb.bean.ThumCalendarDayMondel;
import com.qs.bnb.bean.ThumCalendarMonthModel;
import com.qs.bnb.ui.custom.calendar.CalendarDay;
import com.qs.bnb.ui.custom.calendar.CalendarMonthModel;
import com.qs.bnb.ui.custom.calendar.ChooseDateRange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/** The calendar's month and day models and its date-range selection, which the calendar screens draw. */
@RunWith(RobolectricTestRunner.class)
public class CalendarRulesTest {

    private static Calendar day(int y, int m0, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m0, d);
        return c;
    }

    @Test
    public void aMonthMarksTodayPastAndFutureDays() {
        Calendar today = Calendar.getInstance();
        CalendarMonthModel month = new CalendarMonthModel(today.get(Calendar.YEAR), today.get(Calendar.MONTH));
        assertEquals(today.getActualMaximum(Calendar.DAY_OF_MONTH), month.getDays().size());
        int d = today.get(Calendar.DAY_OF_MONTH);
        CalendarDay todayModel = month.getDays().get(d - 1);
        assertTrue(todayModel.isToday());
        if (d > 1) assertTrue(month.getDays().get(d - 2).isInThePast());
        if (d < month.getDays().size()) assertTrue(month.getDays().get(d).isInTheFuture());

        assertEquals(29, new CalendarMonthModel(2024, Calendar.FEBRUARY).getDays().size());
    }

    @Test
    public void rangeSelectionMarksStartBetweenAndEnd() {
        ArrayList<CalendarMonthModel> months = new ArrayList<>();
        months.add(new CalendarMonthModel(2030, Calendar.MARCH));
        ChooseDateRange range = new ChooseDateRange(1);

        range.updateSelection(day(2030, 2, 10), months);
        range.updateSelection(day(2030, 2, 13), months);
        ArrayList<CalendarDay> days = months.get(0).getDays();
        assertTrue(days.get(9).isSelectedStartDay());
        assertTrue(days.get(10).isBetweenStartAndEndSelected());
        assertTrue(days.get(11).isBetweenStartAndEndSelected());
        assertTrue(days.get(12).isSelectedEndDay());
        assertFalse(days.get(13).isCanSelected());
        assertTrue(months.get(0).getHasSelectedStartAndEnd());

        // a tap next to the start moves the start; one far away starts a new range
        range.updateSelection(day(2030, 2, 9), months);
        assertEquals(day(2030, 2, 9), range.getStartDate());
        assertEquals(day(2030, 2, 13), range.getEndDate());
        range.updateSelection(day(2030, 2, 25), months);
        assertEquals(day(2030, 2, 25), range.getStartDate());
        assertNull(range.getEndDate());
        assertFalse(days.get(12).isSelectedEndDay());
    }

    @Test
    public void anEarlierTapBeforeTheEndIsChosenBecomesTheStart() {
        ChooseDateRange range = new ChooseDateRange(1);
        range.selectDate(day(2030, 2, 10));
        range.selectDate(day(2030, 2, 5));
        assertEquals(day(2030, 2, 5), range.getStartDate());
        assertNull(range.getEndDate());
        range.selectDate(day(2030, 2, 5));
        assertEquals(day(2030, 2, 5), range.getEndDate());
    }

    @Test
    public void blockedDaysCarryTheirRemarkAndOccupancyFlag() {
        HashMap<String, DateShield> shields = new HashMap<>();
        shields.put("2030-03-04", new DateShield(101, "装修", "A", "2030-03-04", 1, true, false));
        OrderStateMonthModel month = new OrderStateMonthModel(2030, Calendar.MARCH, shields);
        OrderStateDayModel blocked = (OrderStateDayModel) month.getDays().get(3);
        assertTrue(blocked.isShield());
        assertEquals("装修", blocked.getRemark());
        assertFalse(blocked.isAffectedOccupancyRate());
        OrderStateDayModel free = (OrderStateDayModel) month.getDays().get(4);
        assertFalse(free.isShield());
        assertTrue(free.isAffectedOccupancyRate());

        ThumCalendarMonthModel thumb = new ThumCalendarMonthModel(2030, Calendar.MARCH, shields);
        ThumCalendarDayMondel thumbDay = thumb.getDayModel(4);
        assertTrue(thumbDay.isShield());
        assertNull(thumb.getDayModel(32));
    }
}
