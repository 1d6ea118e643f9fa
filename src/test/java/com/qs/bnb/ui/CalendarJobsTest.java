/*
 * Robolectric tests of the operator's calendar home and the all-rooms month screen, including
 * contacting guests and cleaners and the room sync. Most cases sign in, wait for the thumbnail
 * list to fill, and set up their case by editing the server's JSON rooms and orders under its
 * lock. The setups include extra rooms arriving today, a room booked for a whole month, a blank
 * room name, and a fault injected on the calendar endpoint. Drags and taps are sent as raw
 * MotionEvents so that the views' own touch handling runs, and seen with covered drops text hidden
 * under later opaque views. Month picks through the picker dialog, search results handed back with
 * receiveResult, and RxBus order events then trigger reloads, which the tests observe through
 * redrawn rows and occupancy rates.
 */
package com.qs.bnb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qs.bnb.JobTest;
import com.qs.bnb.R;
import com.qs.bnb.ui.activity.MainActivity;
import com.qs.bnb.ui.activity.OrderDetailActivity;
import com.qs.bnb.ui.activity.OrderThumActivity;
import com.qs.bnb.ui.activity.RoomAllOrderActivity;
import com.qs.bnb.ui.activity.SendMessageActivity;
import com.qs.bnb.util.RxBus;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The calendar home, contacting guests and cleaners, the all-rooms month view and the Airbnb sync. */
public class CalendarJobsTest extends JobTest {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A finger dragged vertically over the view by dy pixels (down when positive), then the spring settles. */
    private static void drag(View view, float dy) {
        // A downward drag starts 10 px below the view's top and an upward one 10 px above its
        // bottom. The finger moves in ten equal steps 10 ms apart and lifts at 120 ms, so dy 400
        // moves 40 px per step. Idling 500 ms afterwards lets the spring settle and any load it
        // starts get going.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = dy > 0 ? 10 : view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Adds rooms in 北京, each with a guest arriving today. */
    private static void addRoomsArrivingToday(int count) {
        synchronized (server.data()) {
            // New rooms copy the room at index 1 and their orders copy the order at index 2. Ids
            // start at 3000 and 8000 and names are zero-padded, so count 31 gives 加房00 to 加房30
            // with ids 3000 to 3030. Every stay runs from today to two days later.
            JsonObject room = server.data().getAsJsonArray("rooms").get(1).getAsJsonObject();
            JsonObject order = server.data().getAsJsonArray("orders").get(2).getAsJsonObject();
            for (int n = 0; n < count; n++) {
                JsonObject r = room.deepCopy();
                r.addProperty("id", String.valueOf(3000 + n));
                r.addProperty("name", String.format("加房%02d", n));
                server.data().getAsJsonArray("rooms").add(r);
                JsonObject o = order.deepCopy();
                o.addProperty("id", String.valueOf(8000 + n));
                o.addProperty("room_id", String.valueOf(3000 + n));
                o.addProperty("checkin_date", LocalDate.now().toString());
                o.addProperty("checkout_date", LocalDate.now().plusDays(2).toString());
                server.data().getAsJsonArray("orders").add(o);
            }
        }
    }

    /** The texts the view shows: those of shown text views that no later drawn, opaque view covers. */
    private static List<String> seen(View view, View row) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE contributes nothing, and neither do any of its children.
        if (view.getVisibility() != View.VISIBLE) return out;
        // A text view counts only if it has text and no later sibling on the way up to the row
        // covers it.
        if (view instanceof TextView && ((TextView) view).length() > 0 && !covered(view, row)) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(seen(((ViewGroup) view).getChildAt(i), row));
        }
        return out;
    }

    private static boolean covered(View view, View row) {
        int[] at = new int[2], by = new int[2];
        view.getLocationOnScreen(at);
        // Walks from the view up to the row. At each level, the siblings after the current child
        // are drawn later, and one of them covers the view when it is visible, has a background,
        // and its screen rectangle encloses the view's entirely. Partial overlap does not count.
        // The view must lie inside the row for the walk to stop.
        for (View c = view; c != row; c = (View) c.getParent()) {
            ViewGroup parent = (ViewGroup) c.getParent();
            for (int i = parent.indexOfChild(c) + 1; i < parent.getChildCount(); i++) {
                View over = parent.getChildAt(i);
                over.getLocationOnScreen(by);
                if (over.getVisibility() == View.VISIBLE && over.getBackground() != null && by[0] <= at[0] && by[1] <= at[1]
                        && by[0] + over.getWidth() >= at[0] + view.getWidth() && by[1] + over.getHeight() >= at[1] + view.getHeight()) return true;
            }
        }
        return false;
    }

    /** A finger tapping the row where the view is. */
    private static void tapOver(View row, View view) {
        int[] r = new int[2], v = new int[2];
        row.getLocationOnScreen(r);
        view.getLocationOnScreen(v);
        // The touch point is relative to the row: the view's screen position minus the row's, plus
        // half the view's size, which puts it at the view's centre. Down and up 50 ms apart make a
        // tap, sent to the row so the row decides which child receives it.
        float x = v[0] - r[0] + view.getWidth() / 2f, y = v[1] - r[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Books the room for the whole month of the day. */
    private static void bookWholeMonth(String roomId, LocalDate day) {
        synchronized (server.data()) {
            JsonArray orders = server.data().getAsJsonArray("orders");
            JsonObject o = orders.get(2).getAsJsonObject().deepCopy();
            // The new order copies the order at index 2. Its id is 8900 plus the current order
            // count, so each added booking gets a new id.
            o.addProperty("id", String.valueOf(8900 + orders.size()));
            o.addProperty("room_id", roomId);
            // The stay runs from the 1st of the day's month to the 1st of the next month. For the
            // 15th of any month, that books every night of that month, which the tests expect to
            // show as a 100% occupancy rate.
            o.addProperty("checkin_date", day.withDayOfMonth(1).toString());
            o.addProperty("checkout_date", day.withDayOfMonth(1).plusMonths(1).toString());
            orders.add(o);
        }
    }

    private static MainActivity calendar(String user, String password) {
        MainActivity main = signIn(user, password);
        RecyclerView thumbs = main.findViewById(R.id.order_thum_view);
        // Waiting for the thumbnail list's rows gives the later steps a loaded calendar home.
        waitUntil("the calendar", () -> rowCount(thumbs) > 0);
        return main;
    }

    private static OrderThumActivity allRooms(MainActivity main) {
        // Opens the all-rooms screen from the home's more link and waits until its month list has
        // rows.
        main.findViewById(R.id.tv_check_more).performClick();
        OrderThumActivity thum = open(OrderThumActivity.class, nextStarted(main));
        RecyclerView list = thum.findViewById(R.id.rv_thum_order_list);
        waitUntil("the rooms of the month", () -> rowCount(list) > 0);
        return thum;
    }

    @Test
    public void theCalendarShowsTheMonthsRoomsAndTodaysAndTomorrowsGuests() {
        MainActivity main = calendar("operator", "operator123");
        RecyclerView thumbs = main.findViewById(R.id.order_thum_view);
        // Three rooms, with 望京SOHO一居 first and the third-party room last.
        assertEquals(3, rowCount(thumbs));
        assertEquals("望京SOHO一居", text(row(thumbs, 0), R.id.tv_room_name));
        assertEquals("国贸Loft【第三方】", text(row(thumbs, 2), R.id.tv_room_name));

        RecyclerView moves = main.findViewById(R.id.rv_order_house_list);
        assertEquals(1, rowCount(moves));
        List<String> today = texts(row(moves, 0));
        // Today's single row holds the room together with both its departing and its arriving
        // guest.
        assertTrue(today.toString(), today.contains("望京SOHO一居") && today.contains("陈晓") && today.contains("Tom Smith"));

        // Tomorrow has two rows: one room with only an arrival and the third-party room with only
        // a departure.
        main.findViewById(R.id.tv_tomorrow_index).performClick();
        assertEquals(2, rowCount(moves));
        assertEquals("三里屯两居", text(row(moves, 0), R.id.tv_room_name));
        assertEquals("林静", text(row(moves, 0), R.id.tv_guest_name_in));
        assertEquals("国贸Loft【第三方】", text(row(moves, 1), R.id.tv_room_name));
        assertEquals("何敏", text(row(moves, 1), R.id.tv_guest_name));

        // Rows reused for rooms with no departure or no arrival show the placeholder, not the last room's guest.
        View noDeparture = row(moves, 0);
        List<String> shown = seen(noDeparture, noDeparture);
        assertTrue(shown.toString(), shown.containsAll(List.of("离店", "暂无离店", "入住", "林静")) && !shown.contains("陈晓"));
        // Tapping where the departure phone sits must not open a contact popup, since this row has
        // no departure guest.
        tapOver(noDeparture, noDeparture.findViewById(R.id.tv_guest_phone));
        assertEquals("no contact of another guest", View.INVISIBLE, noDeparture.findViewById(R.id.layout_contact_pop).getVisibility());
        // Going to today and back to tomorrow rebinds the rows, so the second row is checked after
        // it has been reused.
        main.findViewById(R.id.tv_today_index).performClick();
        main.findViewById(R.id.tv_tomorrow_index).performClick();
        View noArrival = row(moves, 1);
        shown = seen(noArrival, noArrival);
        assertTrue(shown.toString(), shown.containsAll(List.of("何敏", "暂无入住")) && !shown.contains("林静") && !shown.contains("Tom Smith"));
        tapOver(noArrival, noArrival.findViewById(R.id.iv_checkin_contact));
        assertEquals(View.INVISIBLE, noArrival.findViewById(R.id.layout_checkin_contact_pop).getVisibility());
    }

    @Test
    public void pullingDownReloadsAndPullingUpLoadsTheNextPage() {
        MainActivity main = calendar("operator", "operator123");
        RecyclerView moves = main.findViewById(R.id.rv_order_house_list);
        assertEquals(1, rowCount(moves));
        // 31 added arrivals plus the existing one make 32 rows in total. The pull-down must
        // reload, and the first page holds 30 of them.
        addRoomsArrivingToday(31);

        drag(main.findViewById(R.id.swi_pull_refresh), 400);
        waitUntil("the first page", () -> rowCount(moves) == 30);

        // Reaches row 29, the end of the first page, before pulling up to load more.
        row(moves, 29);
        drag(main.findViewById(R.id.spring_index_load), -400);
        // The next page adds the remaining 2 rows for 32 in all, the last being the room added
        // last, 加房30.
        waitUntil("the next page", () -> rowCount(moves) == 32);
        assertEquals("加房30", text(row(moves, 31), R.id.tv_room_name));
    }

    @Test
    public void withoutRoomPermissionTheCalendarSaysSo() {
        MainActivity main = signIn("visitor", "visitor123");
        String message = main.getString(R.string.no_permission_room);
        // A user without room permission gets the no-permission message in the state layout
        // instead of a calendar.
        waitUntil("the no-permission state", () -> texts(main.findViewById(R.id.sl_index_state)).contains(message));
    }

    @Test
    public void anOrderChangeRedrawsThatRoomsThumbnail() {
        MainActivity main = calendar("operator", "operator123");
        RecyclerView thumbs = main.findViewById(R.id.order_thum_view);
        String before = text(row(thumbs, 0), R.id.tv_occupancy_rate);
        // Only room 102 gets a booking and only its event is posted. So only row 1 redraws to
        // 100%, while row 0 keeps its earlier rate.
        bookWholeMonth("102", LocalDate.now());

        RxBus.instance.post(new OrderDetailActivity.UpdateOrderEvent("102"));
        waitUntil("the room's new rate", () -> text(row(thumbs, 1), R.id.tv_occupancy_rate).equals("入住率：100%"));
        assertEquals(before, text(row(thumbs, 0), R.id.tv_occupancy_rate));
    }

    @Test
    public void aGuestIsCalledOrMessagedFromTheirRow() {
        MainActivity main = calendar("operator", "operator123");
        RecyclerView moves = main.findViewById(R.id.rv_order_house_list);
        View today = row(moves, 0);

        today.findViewById(R.id.tv_guest_phone).performClick();
        // The phone text opens the departure guest's contact popup, and its call item fires an
        // ACTION_DIAL intent with a tel: URI.
        assertEquals(View.VISIBLE, today.findViewById(R.id.layout_contact_pop).getVisibility());
        today.findViewById(R.id.layout_call_phone).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13600001001", dial.getDataString());

        today.findViewById(R.id.iv_checkin_contact).performClick();
        assertEquals(View.VISIBLE, today.findViewById(R.id.layout_checkin_contact_pop).getVisibility());
        // Opening the arrival guest's popup closes the departure one. Its message item starts
        // SendMessageActivity with the order id 1002 as an extra.
        assertEquals(View.INVISIBLE, today.findViewById(R.id.layout_contact_pop).getVisibility());
        today.findViewById(R.id.layout_checkin_send_msg).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(SendMessageActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals("1002", sms.getStringExtra("order_id"));

        main.findViewById(R.id.tv_tomorrow_index).performClick();
        View thirdParty = row(moves, 1);
        // The third-party room is the second row of tomorrow's list, and its message entry must
        // not be clickable.
        assertFalse("no messages to guests of third-party rooms", thirdParty.findViewById(R.id.layout_send_sms).isClickable());
    }

    @Test
    public void theCleanerIsCalledOrTheirNumberCopied() {
        MainActivity main = calendar("operator", "operator123");
        View today = row(main.findViewById(R.id.rv_order_house_list), 0);
        // The cleaning entry shows the contact-cleaner label.
        assertEquals(main.getString(R.string.contact_clean), text(today, R.id.tv_clean));

        today.findViewById(R.id.tv_clean).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The cleaner sheet shows name and phone joined by a dash. Copying puts only the number on
        // the clipboard, toasts, and closes the sheet.
        assertEquals("张阿姨-13700000101", ((TextView) sheet.findViewById(R.id.tv_name_phone)).getText().toString());
        sheet.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("13700000101", clipboard.getText().toString());
        assertEquals(main.getString(R.string.copy_ready), ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());

        // The sheet is reopened and its call item tapped through the earlier reference. This
        // expects the same dialog instance to be shown again.
        today.findViewById(R.id.tv_clean).performClick();
        sheet.findViewById(R.id.tv_call_phone).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13700000101", dial.getDataString());
    }

    @Test
    public void allRoomsAreShownByMonthAndARowOpensThatRoomsCalendar() {
        LocalDate lastMonth = LocalDate.now().minusMonths(1);
        // Room 101 is booked for all of last month before signing in, so that after switching
        // months row 0 must read 100%.
        bookWholeMonth("101", lastMonth);
        OrderThumActivity thum = allRooms(calendar("operator", "operator123"));
        RecyclerView list = thum.findViewById(R.id.rv_thum_order_list);
        assertEquals(3, rowCount(list));
        // The month label shows the month number without padding, followed by 月.
        assertEquals(LocalDate.now().getMonthValue() + "月", ((TextView) thum.findViewById(R.id.tv_month)).getText().toString());

        thum.findViewById(R.id.layout_switch_date).performClick();
        // The year wheel's positions start at 1900, so year Y sits at position Y - 1900. Month
        // positions are zero-based, so March is 2.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelPicker) picker.findViewById(R.id.yearPicker)).setSelectedItemPosition(lastMonth.getYear() - 1900);
        ((WheelPicker) picker.findViewById(R.id.monthPicker)).setSelectedItemPosition(lastMonth.getMonthValue() - 1);
        picker.findViewById(R.id.confirm).performClick();
        assertEquals(lastMonth.getMonthValue() + "月", ((TextView) thum.findViewById(R.id.tv_month)).getText().toString());
        // The rates of the picked month arrive from the server later, so the test waits for row 0
        // to show 100%.
        waitUntil("last month's rates", () -> text(row(list, 0), R.id.tv_occupancy_rate).equals("入住率：100%"));

        row(list, 0).performClick();
        Intent opened = shadowOf(thum).getNextStartedActivity();
        assertEquals(RoomAllOrderActivity.class.getName(), opened.getComponent().getClassName());
        // Tapping a room opens its own calendar, passing the id as a long, the name, and the first
        // day of the shown month.
        assertEquals(101L, opened.getLongExtra("room_id", 0));
        assertEquals("望京SOHO一居", opened.getStringExtra("room_name"));
        // first_time is built without zero padding, as year-month-1: March of year Y gives
        // "Y-3-1".
        assertEquals(lastMonth.getYear() + "-" + lastMonth.getMonthValue() + "-1", opened.getStringExtra("first_time"));
    }

    @Test
    public void pullingUpTheMonthViewLoadsTheNextRooms() {
        // The 31 rooms are added before signing in, giving 34 in all. The month view first shows
        // 30 rows.
        addRoomsArrivingToday(31);
        OrderThumActivity thum = allRooms(calendar("operator", "operator123"));
        RecyclerView list = thum.findViewById(R.id.rv_thum_order_list);
        assertEquals(30, rowCount(list));

        row(list, 29);
        drag(thum.findViewById(R.id.order_thum_refresh), -400);
        // Pulling up loads the remaining 4 rows, 34 in all, the last being 加房30.
        waitUntil("the next rooms", () -> rowCount(list) == 34);
        assertEquals("加房30", text(row(list, 33), R.id.tv_room_name));
    }

    @Test
    public void syncingARoomImportsItsAirbnbCalendarAndRedrawsItsRowEverywhere() {
        MainActivity main = calendar("operator", "operator123");
        OrderThumActivity thum = allRooms(main);
        RecyclerView list = thum.findViewById(R.id.rv_thum_order_list);
        // The whole-month booking for room 102 exists only on the server until a sync makes the
        // app fetch it again.
        bookWholeMonth("102", LocalDate.now());

        // Syncing row 1 must toast success and set airbnb_synced_at on that room in the server
        // data.
        row(list, 1).findViewById(R.id.tv_synchronize).performClick();
        String ok = thum.getString(R.string.synchronize_calendar_ok);
        waitUntil("the sync", () -> ok.equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server.data()) {
            assertTrue(server.data().getAsJsonArray("rooms").get(1).getAsJsonObject().has("airbnb_synced_at"));
        }
        // Both the month view's row and the calendar home's row for the room must redraw to 100%,
        // and the sync button text must return to its idle label.
        waitUntil("the redrawn row", () -> text(row(list, 1), R.id.tv_occupancy_rate).equals("入住率：100%"));
        assertEquals("同步", text(row(list, 1), R.id.tv_synchronize));
        RecyclerView thumbs = main.findViewById(R.id.order_thum_view);
        waitUntil("the calendar home's row", () -> text(row(thumbs, 1), R.id.tv_occupancy_rate).equals("入住率：100%"));

        // Row 2 is a room without an Airbnb link, so its sync must end with the error toast.
        row(list, 2).findViewById(R.id.tv_synchronize).performClick();
        String failed = thum.getString(R.string.synchronize_calendar_error);
        waitUntil("the refused sync of a room without Airbnb", () -> failed.equals(ShadowToast.getTextOfLatestToast()));

        // An order-change event for room 101 alone must lead to a sync of that room, seen as the
        // flag appearing on rooms[0]. The read is locked because requests write the data
        // concurrently.
        RxBus.instance.post(new OrderDetailActivity.UpdateOrderEvent("101"));
        waitUntil("the sync after an order change", () -> {
            synchronized (server.data()) {
                return server.data().getAsJsonArray("rooms").get(0).getAsJsonObject().has("airbnb_synced_at");
            }
        });

        // A sync while next month is shown redraws the row with next month's figures.
        LocalDate nextMonth = LocalDate.now().plusMonths(1);
        thum.findViewById(R.id.layout_switch_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelPicker) picker.findViewById(R.id.yearPicker)).setSelectedItemPosition(nextMonth.getYear() - 1900);
        ((WheelPicker) picker.findViewById(R.id.monthPicker)).setSelectedItemPosition(nextMonth.getMonthValue() - 1);
        picker.findViewById(R.id.confirm).performClick();
        letCallsInFlightEnd();
        // Before next month's booking exists, row 0 must not show 100% for next month.
        assertNotEquals("入住率：100%", text(row(list, 0), R.id.tv_occupancy_rate));
        bookWholeMonth("101", nextMonth);
        // The sync must redraw row 0 with next month's rate and leave the month label on next
        // month.
        row(list, 0).findViewById(R.id.tv_synchronize).performClick();
        waitUntil("the row redrawn for next month", () -> text(row(list, 0), R.id.tv_occupancy_rate).equals("入住率：100%"));
        assertEquals(nextMonth.getMonthValue() + "月", ((TextView) thum.findViewById(R.id.tv_month)).getText().toString());
    }

    @Test
    public void aGuestRowReusedForAnotherRoomShowsItsTitleFallbackAndNoContactOfTheLastGuest() {
        synchronized (server.data()) {
            // Room 102's name is blanked on the server, so its row must show a fallback title
            // instead.
            server.data().getAsJsonArray("rooms").get(1).getAsJsonObject().addProperty("name", "");
        }
        MainActivity main = calendar("operator", "operator123");
        RecyclerView moves = main.findViewById(R.id.rv_order_house_list);
        View today = row(moves, 0);
        assertEquals("陈晓", text(today, R.id.tv_guest_name));
        today.findViewById(R.id.tv_guest_phone).performClick();
        // The departure guest's popup is left open on purpose before the row is reused for another
        // room.
        assertEquals(View.VISIBLE, today.findViewById(R.id.layout_contact_pop).getVisibility());

        main.findViewById(R.id.tv_tomorrow_index).performClick();
        View reused = row(moves, 0);
        assertEquals("三里屯太古里旁 精装两居", text(reused, R.id.tv_room_name));
        assertEquals("林静", text(reused, R.id.tv_guest_name_in));
        // After reuse the row shows the fallback title and the new arrival guest. The popup opened
        // for the last guest must be INVISIBLE, and that guest's name must be gone from the row.
        assertEquals(View.INVISIBLE, reused.findViewById(R.id.layout_contact_pop).getVisibility());
        assertFalse(texts(reused).toString(), texts(reused).contains("陈晓"));
    }

    /** Picks the month of the day in the all-rooms screen's month picker. */
    private static void pickMonth(OrderThumActivity thum, LocalDate day) {
        // Year and month positions follow the same scheme as above: year minus 1900, and a
        // zero-based month.
        thum.findViewById(R.id.layout_switch_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelPicker) picker.findViewById(R.id.yearPicker)).setSelectedItemPosition(day.getYear() - 1900);
        ((WheelPicker) picker.findViewById(R.id.monthPicker)).setSelectedItemPosition(day.getMonthValue() - 1);
        picker.findViewById(R.id.confirm).performClick();
    }

    /** The shown error view of the all-rooms screen, or null. */
    private static View errorView(OrderThumActivity thum) {
        // Looks only at the state layout's direct children for a visible one containing the retry
        // text. Returns null when none is showing.
        ViewGroup state = thum.findViewById(R.id.layout_state_thum_more);
        for (int i = 0; i < state.getChildCount(); i++) {
            View child = state.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && texts(child).contains("加载失败，点击重试")) return child;
        }
        return null;
    }

    /** Hands the all-rooms screen the result of its room search: a picked room (101) or search words (102). */
    private static void searchResult(OrderThumActivity thum, int code, String key, String value) {
        // Tapping the search entry starts the search screen. receiveResult then hands the activity
        // the given code and extra as the result for the intent that tap started.
        thum.findViewById(R.id.layout_thum_search).performClick();
        shadowOf(thum).receiveResult(nextStarted(thum), code, new Intent().putExtra(key, value));
    }

    @Test
    public void aRoomListAnsweredWithAnErrorShowsTheErrorViewAndItsRetryLoadsTheRooms() {
        MainActivity main = calendar("operator", "operator123");
        // The fault is set before the screen opens, so its first load fails and shows the error
        // view.
        server.fault("/orders/calendar/", 500, 0, 0);
        main.findViewById(R.id.tv_check_more).performClick();
        OrderThumActivity thum = open(OrderThumActivity.class, nextStarted(main));
        waitUntil("the error view", () -> errorView(thum) != null);

        // With the answer set to {200, 0}, tapping the error view reloads the three rooms and the
        // error view disappears.
        server.fault("/orders/calendar/", 200, 0, 0);
        errorView(thum).performClick();
        RecyclerView list = thum.findViewById(R.id.rv_thum_order_list);
        waitUntil("the rooms", () -> rowCount(list) == 3 && errorView(thum) == null);
    }

    @Test
    public void aSearchAnsweredWithAnErrorCodeShowsTheErrorView() {
        OrderThumActivity thum = allRooms(calendar("operator", "operator123"));
        // A 200 answer carrying 10001 as its second value must still show the error view for a
        // search.
        server.fault("/orders/calendar/", 200, 10001, 0);
        searchResult(thum, 102, "words", "望京");
        waitUntil("the error view", () -> errorView(thum) != null);
    }

    @Test
    public void aMonthPickThatFailsShowsTheErrorViewForARoomOrForSearchWords() {
        OrderThumActivity thum = allRooms(calendar("operator", "operator123"));
        RecyclerView list = thum.findViewById(R.id.rv_thum_order_list);
        searchResult(thum, 101, "id", "102");
        // A picked room narrows the list to one row. A failing month change must then show the
        // error view for that room.
        waitUntil("the picked room", () -> rowCount(list) == 1);
        server.fault("/orders/calendar/", 0, 0, 0);
        pickMonth(thum, LocalDate.now().plusMonths(1));
        waitUntil("the error view for the room", () -> errorView(thum) != null);

        server.fault("/orders/calendar/", 200, 0, 0);
        searchResult(thum, 102, "words", "望京");
        // Searching for words recovers from the error, and a failing month change must then show
        // the error view for the words too.
        waitUntil("the matching room", () -> errorView(thum) == null && texts(row(list, 0)).contains("望京SOHO一居"));
        server.fault("/orders/calendar/", 0, 0, 0);
        pickMonth(thum, LocalDate.now().plusMonths(2));
        waitUntil("the error view for the words", () -> errorView(thum) != null);
    }

    @Test
    public void aMonthPickedAfterARoomAndThenASearchShowsTheSearchResults() {
        OrderThumActivity thum = allRooms(calendar("operator", "operator123"));
        RecyclerView list = thum.findViewById(R.id.rv_thum_order_list);
        searchResult(thum, 101, "id", "102");
        waitUntil("the picked room", () -> rowCount(list) == 1 && texts(row(list, 0)).contains("三里屯两居"));
        searchResult(thum, 102, "words", "望京");
        waitUntil("the matching room", () -> texts(row(list, 0)).contains("望京SOHO一居"));

        // After a room pick and then a word search, the month change must reload for the words.
        // The list must still hold one row with the matching room, not the room picked earlier.
        pickMonth(thum, LocalDate.now().plusMonths(1));
        letCallsInFlightEnd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rowCount(list));
        assertTrue(texts(row(list, 0)).contains("望京SOHO一居"));
    }

    @Test
    public void thePickedMonthsRoomsAreDrawnOnThatMonthsGrid() {
        LocalDate lastMonth = LocalDate.now().minusMonths(1);
        OrderThumActivity thum = allRooms(calendar("operator", "operator123"));
        RecyclerView list = thum.findViewById(R.id.rv_thum_order_list);
        pickMonth(thum, lastMonth);
        letCallsInFlightEnd();
        // Reads the private field month of the row's calendar view by reflection. The test expects
        // its month to be zero-based, so it equals the picked month minus one, and its day count
        // to equal the month's length.
        com.qs.bnb.ui.custom.calendar.CalendarMonth grid = org.robolectric.util.ReflectionHelpers.getField(
                row(list, 0).findViewById(R.id.item_thum_order), "month");
        assertEquals(lastMonth.getYear(), grid.getYear());
        assertEquals(lastMonth.getMonthValue() - 1, grid.getMonth());
        assertEquals(lastMonth.lengthOfMonth(), grid.getMonthDaysCount());
    }
}
