/*
 * Exercises three room searches through the UI under Robolectric. The house-tab search has
 * suggestions and a result screen, the calendar's room search sends a room or keywords back to the
 * thumbnail grid, and the vacant-room search runs on a range picked on a calendar. Screens are
 * chained by taking the intent each one started and opening the next screen from it, and activity
 * results are handed back with receiveResult. Several tests slow down or fail a server path with
 * server.fault to check that late or failed answers are dropped or retried. One test scans thread
 * stacks to know when a call is being held.
 */
package com.qs.bnb.ui;

import static com.qs.bnb.ui.HouseJobsTest.houseTab;
import static com.qs.bnb.ui.HouseJobsTest.in;
import static com.qs.bnb.ui.HouseJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.qs.bnb.JobTest;
import com.qs.bnb.R;
import com.qs.bnb.ui.activity.CalendarSearchActivity;
import com.qs.bnb.ui.activity.EmptyHouseActivity;
import com.qs.bnb.ui.activity.HouseDetailActivity;
import com.qs.bnb.ui.activity.MainActivity;
import com.qs.bnb.ui.activity.OrderSearchActivity;
import com.qs.bnb.ui.activity.OrderThumActivity;
import com.qs.bnb.ui.activity.SearchListActivity;
import com.qs.bnb.ui.activity.SearchRoomResultActivity;
import com.qs.bnb.ui.fragment.HouseFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** House search, the calendar's room search and the vacant-room search, against the stand-in backend. */
public class SearchJobsTest extends JobTest {

    static SearchListActivity houseSearch(MainActivity main) {
        // The search box sits in the house tab; clicking it starts SearchListActivity, which is
        // opened from that intent.
        in(houseTab(main), R.id.searchView).performClick();
        return open(SearchListActivity.class, nextStarted(main));
    }

    @Test
    public void houseSearchSuggestsRoomsAndOpensTheDetailOrTheResults() {
        MainActivity main = signIn("operator", "operator123");
        SearchListActivity search = houseSearch(main);
        RecyclerView suggestions = search.findViewById(R.id.recyclerViewSearch);
        type(search, R.id.editSearch2, "望京");
        // Suggestions load asynchronously as the text changes; this keyword matches one room.
        waitUntil("the suggestions", () -> suggestions.getAdapter().getItemCount() == 1);
        assertTrue(texts(row(suggestions, 0)).contains("望京SOHO一居"));
        row(suggestions, 0).performClick();
        // Picking a suggestion starts the detail screen directly, with room id 101 in the roomid
        // extra.
        Intent detail = nextStarted(search);
        assertEquals(HouseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("roomid"));

        search = houseSearch(main);
        type(search, R.id.editSearch2, "三里屯");
        ((EditText) search.findViewById(R.id.editSearch2)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The IME search action, not a suggestion, starts the result screen with the typed words
        // as key_word.
        Intent results = nextStarted(search);
        assertEquals("三里屯", results.getStringExtra("key_word"));
        SearchRoomResultActivity screen = open(SearchRoomResultActivity.class, results);
        HouseFragment found = (HouseFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container_search_room_result);
        // The results live in a HouseFragment. The wait needs both its adapter and the end of its
        // request before the list is counted.
        waitUntil("the results", () -> found.getAdapter() != null && !found.isRequestingData());
        RecyclerView list = in(found, R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(row(list, 0)).contains("三里屯两居"));
    }

    @Test
    public void calendarRoomSearchBringsThePickedRoomOrTheWordsBackToTheThumbnails() {
        MainActivity main = signIn("operator", "operator123");
        waitUntil("the calendar", () -> main.findViewById(R.id.tv_check_more) != null);
        main.findViewById(R.id.tv_check_more).performClick();
        OrderThumActivity thumbs = open(OrderThumActivity.class, nextStarted(main));
        RecyclerView grid = thumbs.findViewById(R.id.rv_thum_order_list);
        // The grid starts with all three rooms.
        waitUntil("all rooms", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);

        thumbs.findViewById(R.id.layout_thum_search).performClick();
        // The starting intent is kept so the search screen's result can be delivered back against
        // it.
        Intent started = nextStarted(thumbs);
        OrderSearchActivity search = open(OrderSearchActivity.class, started);
        type(search, R.id.et_order_word, "三里屯");
        RecyclerView found = search.findViewById(R.id.rv_order_search);
        waitUntil("the suggestions", () -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        row(found, 0).performClick();
        // Picking a suggestion finishes with result code 101, which narrows the grid to that room.
        // The IME action below returns 102 with the typed words and narrows the grid to the
        // matching rooms.
        assertEquals(101, shadowOf(search).getResultCode());
        // The result reaches the grid screen through its shadow, paired with the intent that
        // started the search.
        shadowOf(thumbs).receiveResult(started, 101, shadowOf(search).getResultIntent());
        waitUntil("the picked room", () -> grid.getAdapter().getItemCount() == 1);
        assertTrue(texts(row(grid, 0)).contains("三里屯两居"));

        thumbs.findViewById(R.id.layout_thum_search).performClick();
        started = nextStarted(thumbs);
        search = open(OrderSearchActivity.class, started);
        type(search, R.id.et_order_word, "望京");
        ((EditText) search.findViewById(R.id.et_order_word)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(102, shadowOf(search).getResultCode());
        shadowOf(thumbs).receiveResult(started, 102, shadowOf(search).getResultIntent());
        waitUntil("the matching room", () -> grid.getAdapter().getItemCount() == 1 && texts(row(grid, 0)).contains("望京SOHO一居"));
    }

    /** Taps the day on the search calendar's month view. */
    static void tapDay(CalendarSearchActivity screen, LocalDate day) {
        RecyclerView months = screen.findViewById(R.id.rv_search_calendar);
        LocalDate today = LocalDate.now();
        // Offset in months from the current month, which sits at position 0. December to the next
        // January gives 12 + 1 - 12 = 1.
        int position = (day.getYear() - today.getYear()) * 12 + day.getMonthValue() - today.getMonthValue();
        View month = row(months, position).findViewById(R.id.item_search_calendar);
        // Index in a Sunday-first grid: DayOfWeek runs from Monday 1 to Sunday 7, so % 7 makes
        // Sunday 0. For a month that starts on a Wednesday (3), day 10 gives 3 + 9 = 12, which is
        // row 1, column 5.
        int cell = day.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1;
        // Cells are taken as square: the inner width divided by seven serves as both cell width
        // and cell height.
        float size = (month.getWidth() - month.getPaddingLeft() - month.getPaddingRight()) / 7f;
        float x = month.getPaddingLeft() + (cell % 7 + 0.5f) * size, y = month.getPaddingTop() + (cell / 7 + 0.5f) * size;
        long t = SystemClock.uptimeMillis();
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void vacantRoomSearchListsTheRoomsFreeInThePickedRange() {
        MainActivity main = signIn("operator", "operator123");
        waitUntil("the calendar", () -> main.findViewById(R.id.iv_search_icon) != null);
        main.findViewById(R.id.iv_search_icon).performClick();
        CalendarSearchActivity calendar = open(CalendarSearchActivity.class, nextStarted(main));
        // Days 2 and 4 ahead bound the range. The two taps pick its ends and start the result
        // list.
        LocalDate from = LocalDate.now().plusDays(2), to = LocalDate.now().plusDays(4);
        tapDay(calendar, from);
        tapDay(calendar, to);
        Intent intent = nextStarted(calendar);
        EmptyHouseActivity empty = open(EmptyHouseActivity.class, intent);
        RecyclerView list = empty.findViewById(R.id.rv_empty_house_list);
        waitUntil("the free rooms", () -> list.getAdapter() != null);

        // Two rooms are free in the range. The first row shows the date one day after the start
        // and not the start itself; the second row is the third-party room.
        assertEquals(2, list.getAdapter().getItemCount());
        List<String> first = texts(row(list, 0)), second = texts(row(list, 1));
        assertTrue(first.toString(), first.contains("望京SOHO一居") && first.contains("整租"));
        assertTrue(first.toString(), String.join(" ", first).contains(from.plusDays(1).toString()) && !String.join(" ", first).contains(from.toString()));
        assertTrue(second.toString(), second.contains("国贸Loft【第三方】"));

        // Tapping the third-party room starts nothing, while tapping the first room opens its
        // detail.
        tap(row(list, 1));
        assertNull(shadowOf(empty).getNextStartedActivity());
        tap(row(list, 0));
        Intent detail = shadowOf(empty).getNextStartedActivity();
        assertEquals(HouseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("roomid"));

        // Tapping the date range ends the screen with result code 101.
        empty.findViewById(R.id.tv_date_range).performClick();
        assertEquals(101, shadowOf(empty).getResultCode());
        assertTrue(empty.isFinishing());
    }

    @Test
    public void calendarRoomSearchMatchesBracketsLiterally() {
        synchronized (server.data()) {
            // Gives the room at index 1 a name that contains a bracket. The change is made under
            // the data lock because server threads read this data.
            server.data().getAsJsonArray("rooms").get(1).getAsJsonObject().addProperty("name", "三里屯(东)两居");
        }
        MainActivity main = signIn("operator", "operator123");
        waitUntil("the calendar", () -> main.findViewById(R.id.tv_check_more) != null);
        main.findViewById(R.id.tv_check_more).performClick();
        OrderThumActivity thumbs = open(OrderThumActivity.class, nextStarted(main));
        thumbs.findViewById(R.id.layout_thum_search).performClick();
        OrderSearchActivity search = open(OrderSearchActivity.class, nextStarted(thumbs));
        type(search, R.id.et_order_word, "三里屯");
        RecyclerView found = search.findViewById(R.id.rv_order_search);
        waitUntil("the suggestions", () -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        // A typed bracket must match the name as a literal character. The list keeps its one row,
        // and the highlight span covers the four typed characters, from 0 to 4.
        type(search, R.id.et_order_word, "三里屯(");
        letCallsInFlightEnd();
        assertEquals(1, found.getAdapter().getItemCount());
        android.text.Spanned name = (android.text.Spanned) ((android.widget.TextView) row(found, 0).findViewById(R.id.room_name)).getText();
        assertEquals("三里屯(东)两居", name.toString());
        android.text.style.ForegroundColorSpan[] red = name.getSpans(0, name.length(), android.text.style.ForegroundColorSpan.class);
        assertEquals(1, red.length);
        assertEquals(0, name.getSpanStart(red[0]));
        assertEquals("三里屯(".length(), name.getSpanEnd(red[0]));
    }

    @Test
    public void vacantRoomSearchShowsAnErrorStatusAndItsRetryLoadsTheRooms() {
        // A nonzero third argument makes the availability search fail; the settings go back to
        // zeros before the retry.
        server.fault("/rooms/availability_search/", 200, 5, 0);
        MainActivity main = signIn("operator", "operator123");
        waitUntil("the calendar", () -> main.findViewById(R.id.iv_search_icon) != null);
        main.findViewById(R.id.iv_search_icon).performClick();
        CalendarSearchActivity calendar = open(CalendarSearchActivity.class, nextStarted(main));
        tapDay(calendar, LocalDate.now().plusDays(2));
        tapDay(calendar, LocalDate.now().plusDays(4));
        EmptyHouseActivity empty = open(EmptyHouseActivity.class, nextStarted(calendar));
        waitUntil("the error", () -> texts(empty.findViewById(R.id.layout_state_empty_house)).contains("加载失败，点击重试"));

        server.fault("/rooms/availability_search/", 200, 0, 0);
        ViewGroup state = empty.findViewById(R.id.layout_state_empty_house);
        // The retry view is taken to be the visible child of the state layout; if several children
        // are visible, the last one is used.
        View retry = null;
        for (int i = 0; i < state.getChildCount(); i++)
            if (state.getChildAt(i).getVisibility() == View.VISIBLE) retry = state.getChildAt(i);
        retry.performClick();
        RecyclerView list = empty.findViewById(R.id.rv_empty_house_list);
        waitUntil("the free rooms", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void houseSearchResultsKeepOneListWhenRecreated() {
        MainActivity main = signIn("operator", "operator123");
        SearchListActivity search = houseSearch(main);
        type(search, R.id.editSearch2, "三里屯");
        ((EditText) search.findViewById(R.id.editSearch2)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Built with an ActivityController rather than open, so the screen can be recreated below.
        ActivityController<SearchRoomResultActivity> results = Robolectric.buildActivity(SearchRoomResultActivity.class, nextStarted(search)).setup();
        waitUntil("the results", () -> results.get().getFragment().getAdapter() != null && !results.get().getFragment().isRequestingData());
        // After recreation the fragment manager must hold exactly one HouseFragment, the same one
        // the screen exposes, and it reloads to one row.
        results.recreate();

        SearchRoomResultActivity screen = results.get();
        List<Fragment> lists = new ArrayList<>();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (f instanceof HouseFragment) lists.add(f);
        assertEquals(1, lists.size());
        assertSame(lists.get(0), screen.getFragment());
        waitUntil("the results again", () -> screen.getFragment().getAdapter() != null && !screen.getFragment().isRequestingData());
        assertEquals(1, ((RecyclerView) in(screen.getFragment(), R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void houseSearchDropsTheAnswerForWordsNoLongerTyped() {
        SearchListActivity search = houseSearch(signIn("operator", "operator123"));
        RecyclerView suggestions = search.findViewById(R.id.recyclerViewSearch);
        type(search, R.id.editSearch2, "三里屯");
        waitUntil("the suggestions", () -> rowCount(suggestions) == 1);

        // Answers are held for 500 ms. Typing a keyword and then clearing the box must leave no
        // rows once the late answer arrives, and the list stays shown.
        server.fault("/rooms/list_public/", 200, 0, 500);
        type(search, R.id.editSearch2, "望京");
        type(search, R.id.editSearch2, "");
        letCallsInFlightEnd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rowCount(suggestions));
        assertTrue(suggestions.isShown());
    }

    /** Whether a call to the stand-in backend is waiting out the delay of a fault. */
    private static boolean aCallIsHeld() {
        // Checks every live thread's stack for a frame in the server class's sleep method, which
        // is where a faulted call waits out its delay.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement e : stack)
                if (e.getClassName().equals("stubs.server.StandInServer") && e.getMethodName().equals("sleep")) return true;
        return false;
    }

    @Test
    public void aLateAnswerForEarlierTextLeavesTheRoomsOfTheCurrentText() {
        signIn("operator", "operator123");
        OrderSearchActivity search = open(OrderSearchActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OrderSearchActivity.class));
        RecyclerView found = search.findViewById(R.id.rv_order_search);
        // The first call is held for 1500 ms. Waiting until a thread is seen sleeping ensures that
        // call was sent before the delay is cleared.
        server.fault("/rooms/list_public/", 200, 0, 1500);
        type(search, R.id.et_order_word, "居");
        waitUntil("the first call held", SearchJobsTest::aCallIsHeld);
        server.fault("/rooms/list_public/", 200, 0, 0);
        // The second call answers at once with one room. When the held answer for the earlier text
        // arrives later, the list still holds that one row.
        type(search, R.id.et_order_word, "一居");
        waitUntil("the rooms of 一居", () -> rowCount(found) == 1);
        letCallsInFlightEnd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rowCount(found));
    }
}
