/*
 * Drives a room's calendar screen through the UI under Robolectric and checks both what it draws
 * and what the backend stores. Each test signs in and taps a room thumbnail to open that room's
 * calendar. A day is reached by scrolling the month list to the right position, finding the
 * CalendarView inside the bound holder and matching a cell by day of month. Taps are sent as a
 * down/up touch pair at the cell's centre, and stored results are read from server.data() while
 * holding its lock. Price tests switch to the price view first, then may pick another channel
 * through the channel picker.
 */
package com.qs.bnb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qs.bnb.JobTest;
import com.qs.bnb.R;
import com.qs.bnb.bean.OrderStateDayModel;
import com.qs.bnb.bean.PriceCalendarDayMondel;
import com.qs.bnb.ui.activity.MainActivity;
import com.qs.bnb.ui.activity.OrderDetailActivity;
import com.qs.bnb.ui.activity.RoomAllOrderActivity;
import com.qs.bnb.ui.custom.calendar.CalendarDay;
import com.qs.bnb.ui.custom.calendar.CalendarView;
import com.qs.bnb.ui.custom.calendar.Cell;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

/** A room's order-state calendar, blocking days, and the three price calendars. */
public class RoomCalendarJobsTest extends JobTest {

    /** Lets the calls still in flight end here, so that none answers into the next test. */
    /** The room's row among the thumbnails of the calendar home. */
    static View thumbnail(MainActivity main, String roomName) {
        RecyclerView thumbs = main.findViewById(R.id.order_thum_view);
        // The adapter is filled by an asynchronous load, so without this wait the loop below could
        // see zero items.
        waitUntil("the thumbnails", () -> thumbs.getAdapter() != null && thumbs.getAdapter().getItemCount() > 0);
        for (int i = 0; i < thumbs.getAdapter().getItemCount(); i++) {
            // Scrolling and then idling the main looper lays out position i, so
            // findViewHolderForAdapterPosition returns a bound holder for it.
            thumbs.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View item = thumbs.findViewHolderForAdapterPosition(i).itemView;
            if (texts(item).contains(roomName)) return item;
        }
        // Reached only when no row's texts include the room name.
        throw new AssertionError("no thumbnail of " + roomName);
    }

    /** Taps the room's thumbnail on the calendar home and returns the opened room calendar, loaded. */
    static RoomAllOrderActivity openRoomCalendar(MainActivity main, String roomName) {
        thumbnail(main, roomName).performClick();
        // The activity is opened from the intent that the thumbnail click started.
        RoomAllOrderActivity room = open(RoomAllOrderActivity.class, nextStarted(main));
        RecyclerView calendar = room.findViewById(R.id.rv_order_state_calendar);
        // The month list holds 24 months, and stateDay treats index 12 as the current month, so
        // the list runs from 12 months back to 11 months ahead.
        waitUntil("the room calendar", () -> calendar.getAdapter().getItemCount() == 24);
        return room;
    }

    /**
     * Signs in with the given account first, then opens the room calendar from the main screen.
     */
    static RoomAllOrderActivity openRoomCalendar(String user, String password, String roomName) {
        return openRoomCalendar(signIn(user, password), roomName);
    }

    /**
     * Dates in the tests are day offsets from the current date; today(1) is tomorrow.
     */
    static LocalDate today(int plus) {
        return LocalDate.now().plusDays(plus);
    }

    /** The month view of the date, in a month list whose item at thisMonth is the current month. */
    private static CalendarView monthView(RecyclerView months, int thisMonth, LocalDate date) {
        // The position is thisMonth plus the whole months from now to the date's month. With
        // thisMonth 12, a date two months ahead gives 14 and a date last month gives 11. YearMonth
        // drops the day, so the 1st and the 31st of a month give the same position.
        int position = thisMonth + (int) ChronoUnit.MONTHS.between(YearMonth.now(), YearMonth.from(date));
        months.scrollToPosition(position);
        // Idling lets the RecyclerView lay out the scrolled-to position before its holder is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = months.findViewHolderForAdapterPosition(position);
        assertNotNull("month " + position + " shown", holder);
        return findCalendar(holder.itemView);
    }

    /**
     * Depth-first search of the view tree that returns the first CalendarView it finds, or null
     * when the subtree holds none.
     */
    private static CalendarView findCalendar(View view) {
        if (view instanceof CalendarView) return (CalendarView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CalendarView found = findCalendar(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Matches on day of month only, which is enough because the month view already belongs to the
     * date's month. Null cells and cells without a day are skipped.
     */
    private static Cell cell(CalendarView month, LocalDate date) {
        for (Cell[] row : month.getCells())
            for (Cell cell : row)
                if (cell != null && cell.getDay() != null && cell.getDay().getDay() == date.getDayOfMonth()) return cell;
        throw new AssertionError("no cell for " + date);
    }

    /** What the calendar draws for the date. */
    static CalendarDay day(RecyclerView months, int thisMonth, LocalDate date) {
        // Returns the model behind the cell; callers cast it to the calendar's own day type.
        return cell(monthView(months, thisMonth, date), date).getDay();
    }

    static OrderStateDayModel stateDay(RoomAllOrderActivity room, LocalDate date) {
        // In the order-state calendar the current month is at index 12, and its days are
        // OrderStateDayModel instances, hence the cast.
        return (OrderStateDayModel) day(room.findViewById(R.id.rv_order_state_calendar), 12, date);
    }

    /** Touches the date's cell as a finger does. */
    static void tap(RecyclerView months, int thisMonth, LocalDate date) {
        CalendarView month = monthView(months, thisMonth, date);
        Cell cell = cell(month, date);
        // Cells are treated as square: the inner width split into seven columns gives both the
        // column width and the row height. An inner width of 700 gives a size of 100, so column 3,
        // row 2 is touched at (350, 250) plus padding.
        float size = (month.getWidth() - month.getPaddingLeft() - month.getPaddingRight()) / 7f;
        float x = month.getPaddingLeft() + (cell.getCol() + 0.5f) * size;
        float y = month.getPaddingTop() + (cell.getRow() + 0.5f) * size;
        // Down and up share the start time and the point, 50 ms apart, so together they form a tap
        // at one spot.
        long now = SystemClock.uptimeMillis();
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs whatever the touch handling posted, before the test reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapDay(RoomAllOrderActivity room, LocalDate date) {
        tap(room.findViewById(R.id.rv_order_state_calendar), 12, date);
    }

    /** The stored shield rows of the room by date. */
    private static Map<String, JsonObject> shields(String roomId) {
        // Rows are keyed by ISO date string, the same form as LocalDate.toString(). A later row
        // for the same date replaces an earlier one.
        Map<String, JsonObject> out = new HashMap<>();
        // Server threads also touch this data, so reads hold its monitor. The deep copies give the
        // caller rows that later server writes do not change.
        synchronized (server.data()) {
            for (JsonElement e : server.data().getAsJsonArray("shields")) {
                JsonObject sh = e.getAsJsonObject();
                if (roomId.equals(sh.get("room_id").getAsString())) out.put(sh.get("date").getAsString(), sh.deepCopy());
            }
        }
        return out;
    }

    /** The stored price of the room on a channel and day, or null when the channel's base price applies. */
    private static Integer storedPrice(String roomId, String channel, LocalDate date) {
        // Returns the first row that matches room, channel and ISO date, with its price read as an
        // int.
        synchronized (server.data()) {
            for (JsonElement e : server.data().getAsJsonArray("prices")) {
                JsonObject p = e.getAsJsonObject();
                if (roomId.equals(p.get("room_id").getAsString()) && channel.equals(p.get("channel").getAsString())
                        && date.toString().equals(p.get("date").getAsString())) return p.get("price").getAsInt();
            }
        }
        return null;
    }

    /** Switches the room calendar to its own-channel prices, loaded. */
    private static RecyclerView openPrices(RoomAllOrderActivity room) {
        // The first click on this toggle shows the own-channel price calendar. A second click
        // returns to the orders, as a later test shows.
        room.findViewById(R.id.tv_switch_order_price).performClick();
        RecyclerView prices = room.findViewById(R.id.rv_price_calendar);
        // Waits on visibility only, so the load counts as done once the view is shown.
        waitUntil("the price calendar", () -> prices.getVisibility() == View.VISIBLE);
        return prices;
    }

    private static int price(RecyclerView months, LocalDate date) {
        // Price calendars put the current month at index 0, so only the current and later months
        // are reachable.
        return ((PriceCalendarDayMondel) day(months, 0, date)).getHousePrice();
    }

    @Test
    public void theRoomCalendarShowsOrdersAndBlockedDaysAndAnOrderDayOpensTheOrder() {
        // The room's seeded state: orders 1002 and 1006 on days 1 and 6, no order on day 12, and
        // day 10 blocked with its remark.
        RoomAllOrderActivity room = openRoomCalendar("operator", "operator123", "望京SOHO一居");
        assertTrue(texts(room.getWindow().getDecorView()).contains("基础价格:  ¥398"));
        assertEquals("1002", stateDay(room, today(1)).getOrderInfo().getId());
        assertEquals("1006", stateDay(room, today(6)).getOrderInfo().getId());
        assertNull(stateDay(room, today(12)).getOrderInfo());
        assertTrue(stateDay(room, today(10)).isShield());
        assertEquals("房东自住", stateDay(room, today(10)).getRemark());

        // Tapping a day that holds an order opens that order's detail screen.
        tapDay(room, today(1));
        OrderDetailActivity detail = open(OrderDetailActivity.class, nextStarted(room));
        waitUntil("the order", () -> texts(detail.getWindow().getDecorView()).contains("Tom Smith"));
    }

    @Test
    public void blockedAndUnblockedDaysAreStoredWithTheirRemarkAndShown() {
        RoomAllOrderActivity room = openRoomCalendar("operator", "operator123", "望京SOHO一居");
        View sheet = room.findViewById(R.id.layout_bottom_shield);
        Switch bookable = room.findViewById(R.id.st_shield);

        // Two taps choose days 12 and 13. Day 11, blocked in the seed, is not touched and is
        // checked later to stay blocked.
        tapDay(room, today(12));
        tapDay(room, today(13));
        assertEquals(View.VISIBLE, sheet.getVisibility());
        // Both chosen days are bookable, so the switch starts checked. Clicking it marks them to
        // be blocked, and the occupancy-rate switch is expected to be on.
        assertTrue(bookable.isChecked());
        bookable.performClick();
        assertTrue(((Switch) room.findViewById(R.id.st_rate)).isChecked());
        type(room, R.id.et_order_remark, "装修");
        room.findViewById(R.id.tv_sure).performClick();
        waitUntil("the sheet to close", () -> sheet.getVisibility() != View.VISIBLE);

        // The stored row keeps the blocked flag, the remark and the occupancy-rate flag, and the
        // calendar redraws both days.
        JsonObject stored = shields("101").get(today(13).toString());
        assertTrue(stored.get("is_shield").getAsBoolean());
        assertEquals("装修", stored.get("remark").getAsString());
        assertTrue(stored.get("is_affected_occupancy_rate").getAsBoolean());
        assertTrue(shields("101").get(today(12).toString()).get("is_shield").getAsBoolean());
        assertTrue(stateDay(room, today(12)).isShield());
        assertEquals("装修", stateDay(room, today(13)).getRemark());

        // Tapping a blocked day opens the sheet with the switch off and the day's remark shown.
        // Turning the switch on unblocks only that day, and day 11 stays blocked.
        tapDay(room, today(10));
        assertFalse(bookable.isChecked());
        assertTrue(texts(sheet).contains("房东自住"));
        bookable.performClick();
        room.findViewById(R.id.tv_sure).performClick();
        waitUntil("the sheet to close", () -> sheet.getVisibility() != View.VISIBLE);

        assertFalse(shields("101").get(today(10).toString()).get("is_shield").getAsBoolean());
        assertFalse(stateDay(room, today(10)).isShield());
        assertTrue(shields("101").get(today(11).toString()).get("is_shield").getAsBoolean());
    }

    @Test
    public void aLandlordCanNeitherBlockDaysNorAddOrdersNorEditPrices() {
        // The landlord account sees neither the add-order button nor the price toggle. Tapping a
        // day neither opens the blocking sheet nor marks the day as chosen.
        RoomAllOrderActivity room = openRoomCalendar("landlord", "landlord123", "望京SOHO一居");
        assertEquals(View.INVISIBLE, room.findViewById(R.id.iv_add_order).getVisibility());
        assertEquals(View.INVISIBLE, room.findViewById(R.id.tv_switch_order_price).getVisibility());
        tapDay(room, today(12));
        assertEquals(View.GONE, room.findViewById(R.id.layout_bottom_shield).getVisibility());
        assertFalse(stateDay(room, today(12)).isChooseShield());
    }

    @Test
    public void ownChannelPriceIsSetOnTheChosenDays() {
        RoomAllOrderActivity room = openRoomCalendar("operator", "operator123", "望京SOHO一居");
        RecyclerView prices = openPrices(room);
        // 398 is the base price shown in the header; day 5 has a stored 458.
        assertEquals(398, price(prices, today(20)));
        assertEquals(458, price(prices, today(5)));

        // Own-channel selection takes separate days: tapping days 20 and 22 counts two days and
        // leaves day 21 out.
        tap(prices, 0, today(20));
        tap(prices, 0, today(22));
        assertEquals(View.VISIBLE, room.findViewById(R.id.layout_bottom_price).getVisibility());
        assertTrue(texts(room.findViewById(R.id.layout_bottom_price)).contains("共2天"));
        room.findViewById(R.id.et_price).requestFocus();
        // Confirming with an empty field brings up the range toast.
        room.findViewById(R.id.tv_price_sure).performClick();
        assertEquals("请输入1-999999整数", ShadowToast.getTextOfLatestToast());
        // Seven digits are typed, but the stored price is 123456, so only the first six digits
        // reach the save. That value lies inside the accepted range.
        type(room, R.id.et_price, "1234567");
        room.findViewById(R.id.tv_price_sure).performClick();
        waitUntil("the price to be saved", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(Integer.valueOf(123456), storedPrice("101", "cityhome", today(20)));
        assertEquals(Integer.valueOf(123456), storedPrice("101", "cityhome", today(22)));
        // Day 21 was not chosen, so it has no stored row and still shows the base price of 398.
        assertNull(storedPrice("101", "cityhome", today(21)));
        assertEquals(123456, price(prices, today(22)));
        assertEquals(398, price(prices, today(21)));
    }

    @Test
    public void airbnbPriceIsSetOnAContiguousRangeAboveTheMinimum() {
        RoomAllOrderActivity room = openRoomCalendar("operator", "operator123", "望京SOHO一居");
        openPrices(room);
        // Picking a channel in the picker shows a second calendar, airbnb_price_calendar, which
        // the Tujia test also uses.
        room.findViewById(R.id.layout_price_channel).performClick();
        room.findViewById(R.id.tv_channel_airbnb).performClick();
        RecyclerView prices = room.findViewById(R.id.airbnb_price_calendar);
        waitUntil("the Airbnb prices", () -> prices.getVisibility() == View.VISIBLE);
        assertEquals(480, price(prices, today(5)));
        assertEquals(420, price(prices, today(20)));

        // The third tap, on day 23, leaves the count at two, and day 23 gets no price. The saved
        // selection is the contiguous run of days 20 and 21.
        tap(prices, 0, today(20));
        tap(prices, 0, today(21));
        tap(prices, 0, today(23));
        assertTrue(texts(room.findViewById(R.id.layout_airbnb_bottom_price)).contains("共2天"));
        room.findViewById(R.id.et_airbnb_price).requestFocus();
        // An entry of 70 is refused with the minimum toast, so the check is strictly greater than
        // 70. The later entry of 610 is accepted.
        type(room, R.id.et_airbnb_price, "70");
        room.findViewById(R.id.tv_airbnb_price_sure).performClick();
        assertEquals("最小金额应大于70元", ShadowToast.getTextOfLatestToast());
        type(room, R.id.et_airbnb_price, "610");
        room.findViewById(R.id.tv_airbnb_price_sure).performClick();
        waitUntil("the price to be saved", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(Integer.valueOf(610), storedPrice("101", "airbnb", today(20)));
        assertEquals(Integer.valueOf(610), storedPrice("101", "airbnb", today(21)));
        assertNull(storedPrice("101", "airbnb", today(23)));
        assertEquals(610, price(prices, today(21)));
    }

    @Test
    public void tujiaPriceIsSetOnAContiguousRange() {
        RoomAllOrderActivity room = openRoomCalendar("operator", "operator123", "望京SOHO一居");
        openPrices(room);
        room.findViewById(R.id.layout_price_channel).performClick();
        room.findViewById(R.id.tv_channel_tujia).performClick();
        // Tujia prices are drawn in the same view as Airbnb's.
        RecyclerView prices = room.findViewById(R.id.airbnb_price_calendar);
        waitUntil("the Tujia prices", () -> prices.getVisibility() == View.VISIBLE);
        assertEquals(380, price(prices, today(30)));

        tap(prices, 0, today(30));
        tap(prices, 0, today(31));
        room.findViewById(R.id.et_tujia_price).requestFocus();
        // An entry of 0 is refused, so a Tujia price must be greater than zero.
        type(room, R.id.et_tujia_price, "0");
        room.findViewById(R.id.tv_tujia_price_sure).performClick();
        assertEquals("最小金额应大于0元", ShadowToast.getTextOfLatestToast());
        type(room, R.id.et_tujia_price, "300");
        room.findViewById(R.id.tv_tujia_price_sure).performClick();
        waitUntil("the price to be saved", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(Integer.valueOf(300), storedPrice("101", "tujia", today(30)));
        assertEquals(Integer.valueOf(300), storedPrice("101", "tujia", today(31)));
        assertEquals(300, price(prices, today(30)));
    }

    @Test
    public void aRoomWithoutTheChannelShowsThePlaceholder() {
        // This room has no Tujia channel, so the list holds a single placeholder item instead of
        // months.
        RoomAllOrderActivity room = openRoomCalendar("operator", "operator123", "三里屯两居");
        openPrices(room);
        room.findViewById(R.id.layout_price_channel).performClick();
        room.findViewById(R.id.tv_channel_tujia).performClick();
        RecyclerView prices = room.findViewById(R.id.airbnb_price_calendar);
        waitUntil("the Tujia answer", () -> prices.getVisibility() == View.VISIBLE);
        // The extra idle lets the adapter settle after the view turns visible, before its item
        // count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prices.getAdapter().getItemCount());
        assertTrue(texts(prices).contains("该房源暂未绑定渠道"));
    }

    @Test
    public void theReportButtonStaysHiddenFromAnAccountWithoutReportsAfterThePrices() {
        // The assistant account's report button starts invisible. Going to the prices and back is
        // the path under check, and the button must still be invisible after it.
        RoomAllOrderActivity room = openRoomCalendar("assistant", "assistant123", "望京SOHO一居");
        View report = room.findViewById(R.id.tv_go_report);
        assertEquals(View.INVISIBLE, report.getVisibility());
        openPrices(room);
        room.findViewById(R.id.tv_switch_order_price).performClick();
        assertEquals(View.VISIBLE, room.findViewById(R.id.rv_order_state_calendar).getVisibility());
        assertEquals(View.INVISIBLE, report.getVisibility());
    }

    @Test
    public void aLatePriceAnswerLeavesTheOrdersOrTheChannelChosenSince() {
        RoomAllOrderActivity room = openRoomCalendar("operator", "operator123", "望京SOHO一居");
        // Delays the own-channel price answer by 3000 ms. The two clicks switch to prices and
        // straight back before that answer arrives.
        server.fault("/orders/cityhome_price_calendar/", 200, 0, 3000);
        room.findViewById(R.id.tv_switch_order_price).performClick();
        room.findViewById(R.id.tv_switch_order_price).performClick();
        // After the late answer is delivered, the orders stay shown and the price calendar stays
        // hidden.
        letCallsInFlightEnd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, room.findViewById(R.id.rv_order_state_calendar).getVisibility());
        assertEquals(View.INVISIBLE, room.findViewById(R.id.rv_price_calendar).getVisibility());

        // Removes the delay so openPrices loads at once. The Airbnb answer is then delayed while
        // the user picks Airbnb and then Tujia.
        server.fault("/orders/cityhome_price_calendar/", 200, 0, 0);
        openPrices(room);
        server.fault("/platformhub/airbnb/price_calendar/", 200, 0, 3000);
        room.findViewById(R.id.layout_price_channel).performClick();
        room.findViewById(R.id.tv_channel_airbnb).performClick();
        room.findViewById(R.id.layout_price_channel).performClick();
        room.findViewById(R.id.tv_channel_tujia).performClick();
        RecyclerView prices = room.findViewById(R.id.airbnb_price_calendar);
        waitUntil("the Tujia prices", () -> prices.getVisibility() == View.VISIBLE);
        assertEquals(380, price(prices, today(30)));

        // After the delayed Airbnb answer lands, the header still names the Tujia channel and day
        // 30 keeps the Tujia price of 380.
        letCallsInFlightEnd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("途家价格", ((TextView) room.findViewById(R.id.tv_channel_name)).getText().toString());
        assertEquals(380, price(prices, today(30)));
    }
}
