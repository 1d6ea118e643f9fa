/*
 * Runs the report screens under Robolectric. Each test signs in as a given user, opens the main
 * activity's statistics tab and checks what it shows: the operating report's month, year and
 * period pages, the report search, the landlord dashboard and the contract-type wheel. Expected
 * rows and totals come from calling ReportApi for the same type, date, contract type and order, so
 * the UI is compared with what the API answers. Static helpers find pages by their arguments, wait
 * for row counts, drive touch gestures and read row texts. Tests that add data or inject faults
 * change the shared server before or between UI steps.
 */
package com.qs.bnb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.liaoinstan.springview.widget.SpringView;
import com.qs.bnb.JobTest;
import com.qs.bnb.R;
import com.qs.bnb.bean.ReportData;
import com.qs.bnb.bean.ReportInfo;
import com.qs.bnb.net.ApiService;
import com.qs.bnb.net.api.ReportApi;
import com.qs.bnb.ui.activity.BalanceActivity;
import com.qs.bnb.ui.activity.LandlordBillActivity;
import com.qs.bnb.ui.activity.MainActivity;
import com.qs.bnb.ui.activity.OperatingStatementActivity;
import com.qs.bnb.ui.activity.RentListActivity;
import com.qs.bnb.ui.activity.ReportSearchActivity;
import com.qs.bnb.ui.activity.ReportSearchResultActivity;
import com.qs.bnb.ui.custom.wheel.WheelView;
import com.qs.bnb.ui.fragment.LandlordStatisticsFragment;
import com.qs.bnb.ui.fragment.ReportMonthFragment;
import com.qs.bnb.ui.fragment.ReportResultFragment;
import com.qs.bnb.ui.fragment.StatisticalFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The operating report, the report search and the landlord dashboard, against the stand-in backend. */
public class ReportJobsTest extends JobTest {

    /**
     * Computed once when the class loads, in YearMonth's ISO form of four-digit year, hyphen and
     * two-digit month; it is the date argument the month pages, the search and the API calls are
     * all matched against.
     */
    static final String THIS_MONTH = YearMonth.now().toString();

    /** Taps the third bottom tab and returns the fragment it shows. */
    static Fragment statsTab(MainActivity main) {
        ViewGroup nav = main.findViewById(R.id.bnv_bottom_navigate);
        // Child 2 of the bottom navigation view is its third item.
        nav.getChildAt(2).performClick();
        // Draining the main looper lets the fragment transaction started by the click commit
        // before the fragment list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Which of the two classes appears depends on the signed-in user: operators get
        // StatisticalFragment and landlords LandlordStatisticsFragment, as the tests' casts
        // expect. The first match is returned.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof StatisticalFragment || f instanceof LandlordStatisticsFragment) return f;
        throw new AssertionError("no statistics fragment");
    }

    /** The report page of the host's pagers built for the date type and value, once its view exists. */
    static Fragment page(Fragment host, Class<? extends Fragment> kind, String type, String date) {
        // Passing a supplier instead of a fixed list makes each poll re-read the child fragments,
        // because the pager adds its pages after the host is shown.
        return page(() -> host.getChildFragmentManager().getFragments(), kind, type, date);
    }

    static Fragment page(java.util.function.Supplier<List<Fragment>> fragments, Class<? extends Fragment> kind, String type, String date) {
        // A one-element array lets the polled lambda hand the match back, since a lambda may only
        // capture effectively final locals.
        Fragment[] found = new Fragment[1];
        try {
            waitUntil("the page", () -> {
                for (Fragment f : fragments.get())
                    if (kind.isInstance(f) && f.getView() != null && type.equals(f.getArguments().getString("type"))
                            && date.equals(f.getArguments().getString("date")))
                        found[0] = f;
                // If several fragments match, the last one in the list wins. Once found, the slot
                // stays set even if a later poll would not match.
                return found[0] != null;
            });
        } catch (AssertionError e) {
            // The timeout is rethrown with the page class, type and date in the message and the
            // original error as its cause.
            throw new AssertionError("no " + kind.getSimpleName() + " page " + type + "/" + date, e);
        }
        return found[0];
    }

    static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.rv_report_list_fragment);
    }

    /** Waits for the page's list to hold the count of rows (headers included). */
    static RecyclerView listOf(Fragment page, int count) {
        RecyclerView list = list(page);
        try {
            waitUntil("the report rows", () -> list.getAdapter().getItemCount() == count);
        } catch (AssertionError e) {
            // On timeout the message adds the actual row count and the page's texts, so a mismatch
            // shows what was on screen.
            throw new AssertionError(e.getMessage() + ": " + list.getAdapter().getItemCount() + " rows, " + texts(page.getView()), e);
        }
        return list;
    }

    /** The room names of the report rows shown from the first content position. */
    static List<String> roomNames(RecyclerView list, int first) {
        List<String> names = new ArrayList<>();
        for (int i = first; i < list.getAdapter().getItemCount(); i++)
            names.add(((TextView) row(list, i).findViewById(R.id.tv_room_name)).getText().toString());
        return names;
    }

    /** Turns the contract-type wheel of the latest dialog to the position and confirms. */
    static void pickContractType(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WheelView wheel = dialog.findViewById(R.id.wheel_contract);
        // Every event carries the current uptime, so the wheel sees a fresh gesture that is timed
        // from now.
        long t = SystemClock.uptimeMillis();
        float y = 400;
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Moving the finger up by position item heights in a single move turns the wheel by that
        // many entries; with position 2 it moves up two item heights. No ACTION_UP follows, so no
        // fling can carry the wheel further.
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y - position * wheel.getItemHeight(), 0));
        // The index is checked before confirming, so a failed drag is reported here and not as a
        // wrong filter later.
        assertEquals(position, wheel.getCurrentIndex());
        dialog.findViewById(R.id.tv_sure).performClick();
        // Draining the looper applies the confirmed choice before the caller checks the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the list's pull view up past its footer, as a user asks for the next page. */
    static void pullUp(SpringView spring) {
        long t = SystemClock.uptimeMillis();
        // The drag starts at the horizontal centre, 10 pixels above the bottom edge of the pull
        // view.
        float x = spring.getWidth() / 2f, y = spring.getHeight() - 10;
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves of 30 pixels, 10 ms apart, take the finger 600 pixels up in 200 ms before
        // it lifts at 300 ms.
        for (int i = 1; i <= 20; i++)
            spring.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y - 600, 0));
        // Advancing the main looper's clock by two seconds lets callbacks the pull view posts with
        // a delay run before the caller checks the rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The backend's answer to the signed-in user's report of a date type and value (and contract type), in an order. */
    static ReportData report(String type, String date, String order) {
        // Passes an empty contract type, the value the unfiltered expectations use.
        return report(type, date, "", order);
    }

    static ReportData report(String type, String date, String contractType, String order) {
        try {
            // The call runs synchronously on the test thread, with page argument 0 for the first
            // page. An IOException fails the test as an AssertionError, so helpers can be used
            // inside lambdas and assertions.
            return ApiService.Companion.create(ReportApi.class).getAllReport(type, date, 0, contractType, order).execute().body().getData();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    static ReportData reportByWord(String word, String order) {
        try {
            // The date type "4" and THIS_MONTH are fixed, matching the month result page the
            // search tests check.
            return ApiService.Companion.create(ReportApi.class).getAllReportByWord(word, "4", THIS_MONTH, 0, "", order).execute().body().getData();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    static List<String> names(ReportData data) {
        List<String> names = new ArrayList<>();
        for (ReportInfo info : data.getReportList())
            names.add((info.getRoom().getStatus() == 3 ? "[已下线] " : "") + info.getRoom().getName());
        return names;
    }

    @Test
    public void operatingReportShowsMonthYearAndPeriodPagesWithTotalsSortAndContractFilter() {
        MainActivity main = signIn("operator", "operator123");
        StatisticalFragment stats = (StatisticalFragment) statsTab(main);
        // Type "4" with this month's value is the page the statistics tab opens on.
        Fragment month = page(stats, ReportMonthFragment.class, "4", THIS_MONTH);
        ViewPager monthPager = stats.getView().findViewById(R.id.vp_report_month);
        // The month pager opens on its last page.
        assertEquals(monthPager.getAdapter().getCount() - 1, monthPager.getCurrentItem());

        ReportData all = report("4", THIS_MONTH, "");
        // Two header rows plus one row per room in the API's answer.
        RecyclerView rows = listOf(month, 2 + all.getReportList().size());
        List<String> total = rows(rows).get(0);
        // The totals row must show all four summary figures the API returns, in any order among
        // its texts.
        assertTrue(total.toString(), total.containsAll(Arrays.asList(all.getSummary().getTotalIncome(), all.getSummary().getTotalCost(),
                all.getSummary().getTotalProfit(), all.getSummary().getTotalCommission())));
        List<String> unsorted = names(all);
        // Pins the unsorted order of the seed data, so the sorts below have something to change.
        assertEquals(Arrays.asList("望京SOHO一居", "三里屯两居", "国贸Loft"), unsorted);
        assertEquals(unsorted, roomNames(rows, 2));

        List<String> byProfit = names(report("4", THIS_MONTH, "2,desc"));
        // Profit order must differ from the default order, or the wait below would pass without
        // any re-sort.
        assertFalse(byProfit.equals(unsorted));
        row(rows, 1).findViewById(R.id.layout_profit).performClick();
        // The list must also be shown, so rows read while a reload hides the list do not count.
        waitUntil("the rows by profit", () -> rows.isShown() && roomNames(rows, 2).equals(byProfit));

        row(rows, 1).findViewById(R.id.tv_title_contract_type).performClick();
        pickContractType(2);
        // Three rows are the two headers plus the one remaining room.
        waitUntil("the owner-entrusted rooms", () -> rows.isShown() && rows.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("望京SOHO一居"), roomNames(rows, 2));
        assertEquals("业主委托", ((TextView) row(rows, 2).findViewById(R.id.tv_contract_type)).getText().toString());
        // Contract type "2" is the API value for the wheel position 2 picked above, so these
        // totals are the filtered ones the header must show.
        ReportData entrusted = report("4", THIS_MONTH, "2", "");
        assertTrue(texts(row(rows, 0)).containsAll(Arrays.asList(entrusted.getSummary().getTotalIncome(), entrusted.getSummary().getTotalCost())));

        // The year tab shows the year layout and loads the page of type "3" for the current year.
        stats.getView().findViewById(R.id.tv_year_report).performClick();
        assertEquals(View.VISIBLE, stats.getView().findViewById(R.id.layout_year_report).getVisibility());
        String year = String.valueOf(YearMonth.now().getYear());
        listOf(page(stats, ReportMonthFragment.class, "3", year), 2 + report("3", year, "").getReportList().size());

        // The period tab's first page, type "2", has an empty date value.
        stats.getView().findViewById(R.id.tv_period_report).performClick();
        TabLayout periods = stats.getView().findViewById(R.id.tl_period_report_table);
        assertEquals("自上线以来", periods.getTabAt(0).getText().toString());
        assertEquals("合同完整周期", periods.getTabAt(1).getText().toString());
        listOf(page(stats, ReportMonthFragment.class, "2", ""), 2 + report("2", "", "").getReportList().size());
    }

    /** Eight more rooms like the first one (201 to 208), so the report pages on. */
    private static void addBranchRooms() {
        // Edits are made under the data object's lock, so they do not interleave with other code
        // that synchronizes on it.
        synchronized (server.data()) {
            JsonArray rooms = server.data().getAsJsonArray("rooms");
            for (int i = 0; i < 8; i++) {
                // deepCopy keeps the first room unchanged. Only the id and name differ, so the
                // copies get the first room's figures.
                JsonObject copy = rooms.get(0).getAsJsonObject().deepCopy();
                copy.addProperty("id", String.valueOf(201 + i));
                copy.addProperty("name", "分店" + i);
                rooms.add(copy);
            }
        }
    }

    @Test
    public void operatingReportPagesOnAndARowOpensTheRoomLedger() {
        addBranchRooms();
        MainActivity main = signIn("operator", "operator123");
        Fragment month = page(statsTab(main), ReportMonthFragment.class, "4", THIS_MONTH);
        // With the three seed rooms and eight copies there are eleven rooms; the first page shows
        // ten of them under the two headers.
        RecyclerView rows = listOf(month, 2 + 10);
        // Position 11 is the last row of the first page, reached before the pull asks for more.
        row(rows, 11);
        pullUp(month.getView().findViewById(R.id.report_fragment_refresh));
        // The second page adds the one remaining room.
        waitUntil("the second page", () -> rows.getAdapter().getItemCount() == 2 + 11);

        // Position 2 is the first room row, the seed room with id 101.
        row(rows, 2).performClick();
        Intent ledger = nextStarted(main);
        assertEquals(BalanceActivity.class.getName(), ledger.getComponent().getClassName());
        // The ledger gets the room id and the same date type and value as the page, so it opens on
        // the period that was tapped.
        assertEquals(101L, ledger.getLongExtra("room_id", 0));
        assertEquals("4", ledger.getStringExtra("type"));
        assertEquals(THIS_MONTH, ledger.getStringExtra("time"));
    }

    @Test
    public void operatingReportWithoutPermissionShowsNoPermission() {
        // This user's report request ends in the no-permission state, as the wait below checks.
        MainActivity main = signIn("assistant", "assistant123");
        StatisticalFragment stats = (StatisticalFragment) statsTab(main);
        String noPermission = main.getString(R.string.no_permission_report);
        waitUntil("the no-permission state", () -> texts(stats.getView().findViewById(R.id.layout_report_state)).contains(noPermission));
        // The state layout's first child is hidden, so only the no-permission message is showing.
        assertEquals(View.GONE, ((ViewGroup) stats.getView().findViewById(R.id.layout_report_state)).getChildAt(0).getVisibility());
    }

    @Test
    public void reportSearchSuggestsRoomsAndShowsOneRoomOrAllMatchingRooms() {
        MainActivity main = signIn("operator", "operator123");
        StatisticalFragment stats = (StatisticalFragment) statsTab(main);
        page(stats, ReportMonthFragment.class, "4", THIS_MONTH);
        stats.getView().findViewById(R.id.iv_search).performClick();
        ReportSearchActivity search = open(ReportSearchActivity.class, nextStarted(main));
        // A partial name yields one suggestion, whose row shows the full room name.
        type(search, R.id.et_report_word, "三里屯");
        RecyclerView suggestions = search.findViewById(R.id.rv_report_search);
        waitUntil("the suggestions", () -> suggestions.getAdapter() != null && suggestions.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("三里屯两居"), rows(suggestions).get(0));
        row(suggestions, 0).performClick();
        // Tapping a suggestion opens the result screen for that room alone.
        ReportSearchResultActivity one = open(ReportSearchResultActivity.class, nextStarted(search));
        Fragment onePage = page(() -> one.getSupportFragmentManager().getFragments(), ReportResultFragment.class, "4", THIS_MONTH);
        // One header row plus the one room.
        RecyclerView oneRows = listOf(onePage, 1 + 1);
        assertEquals(Arrays.asList("三里屯两居"), roomNames(oneRows, 1));
        row(oneRows, 1).performClick();
        Intent ledger = nextStarted(one);
        assertEquals(BalanceActivity.class.getName(), ledger.getComponent().getClassName());
        // The second seed room has id 102.
        assertEquals(102L, ledger.getLongExtra("room_id", 0));

        stats.getView().findViewById(R.id.iv_search).performClick();
        search = open(ReportSearchActivity.class, nextStarted(main));
        type(search, R.id.et_report_word, "居");
        ((EditText) search.findViewById(R.id.et_report_word)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ReportSearchResultActivity all = open(ReportSearchResultActivity.class, nextStarted(search));
        // The search screen finishes once it opens the results.
        assertTrue(search.isFinishing());
        RecyclerView allRows = listOf(page(() -> all.getSupportFragmentManager().getFragments(), ReportResultFragment.class, "4", THIS_MONTH), 1 + 2);
        // Two of the three seed rooms have names that contain the word.
        assertEquals(Arrays.asList("望京SOHO一居", "三里屯两居"), roomNames(allRows, 1));
        // Each tap on the profit title changes the order: the first must give the descending and
        // the second the ascending answer of the API.
        for (String order : new String[]{"2,desc", "2,asc"}) {
            List<String> sorted = names(reportByWord("居", order));
            row(allRows, 0).findViewById(R.id.layout_profit).performClick();
            waitUntil("the results by profit " + order, () -> allRows.isShown() && roomNames(allRows, 1).equals(sorted));
        }

        all.findViewById(R.id.tv_year_report).performClick();
        String year = String.valueOf(YearMonth.now().getYear());
        // The year tab on the result screen loads the year page for the same two rooms.
        listOf(page(() -> all.getSupportFragmentManager().getFragments(), ReportResultFragment.class, "3", year), 1 + 2);
    }

    @Test
    public void landlordDashboardShowsThisAndLastMonthAndLinksOn() {
        MainActivity main = signIn("landlord", "landlord123");
        // The landlord's room count is read from the API before the dashboard opens, to size the
        // statement list later.
        int rooms = report("4", THIS_MONTH, "").getReportList().size();
        LandlordStatisticsFragment dashboard = (LandlordStatisticsFragment) statsTab(main);
        View view = dashboard.getView();
        TextView income = view.findViewById(R.id.tv_total_income);
        // The figures have loaded once the income text carries its label prefix.
        waitUntil("this month's figures", () -> income.getText().toString().startsWith("总收入"));
        String thisMonth = income.getText().toString();
        view.findViewById(R.id.layout_befor_month).performClick();
        // Switching to the previous month must change the figures, and switching back must restore
        // this month's text.
        assertFalse(thisMonth.equals(income.getText().toString()));
        view.findViewById(R.id.layout_current_month).performClick();
        assertEquals(thisMonth, income.getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_bill).getVisibility());
        // The rent sum is shown with a thousands separator.
        assertEquals("9,200", ((TextView) view.findViewById(R.id.tv_rent_sum)).getText().toString());

        view.findViewById(R.id.layout_report).performClick();
        Intent report = nextStarted(main);
        OperatingStatementActivity statement = open(OperatingStatementActivity.class, report);
        // The statement screen hosts a StatisticalFragment in its container, the same fragment the
        // operator's tab uses.
        Fragment inner = statement.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(inner instanceof StatisticalFragment);
        listOf(page(inner, ReportMonthFragment.class, "4", THIS_MONTH), 2 + rooms);
        // Inside the statement the close icon is visible.
        assertEquals(View.VISIBLE, inner.getView().findViewById(R.id.iv_close).getVisibility());

        view.findViewById(R.id.layout_landlord_bill).performClick();
        assertEquals(LandlordBillActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        view.findViewById(R.id.layout_rent_bill).performClick();
        assertEquals(RentListActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void landlordDashboardWithoutStatisticsShowsTheEmptyState() {
        // This landlord's overview ends in the empty state, as the waits below check.
        MainActivity main = signIn("landlord2", "landlord2123");
        LandlordStatisticsFragment dashboard = (LandlordStatisticsFragment) statsTab(main);
        View empty = dashboard.getView().findViewById(R.id.layout_empty_bill);
        waitUntil("the empty state", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(List.of("暂无数据"), texts(empty));
        // The figures layout stays hidden while the empty state shows.
        assertEquals(View.GONE, dashboard.getView().findViewById(R.id.stateLayout_bill).getVisibility());
    }

    @Test
    public void operatingReportShowsFailedLoadsAsErrorsAndLetsThemBeRetriedAndPagedOn() {
        addBranchRooms();
        String failed = "加载失败，点击重试";
        String year = String.valueOf(YearMonth.now().getYear());
        MainActivity main = signIn("operator", "operator123");
        ReportData first = report("3", year, "");
        // The precondition that, with the added rooms, the year report has a second page, so
        // paging can be tested below.
        assertTrue(first.getMore());
        StatisticalFragment stats = (StatisticalFragment) statsTab(main);
        page(stats, ReportMonthFragment.class, "4", THIS_MONTH);
        // Letting the month page's calls end first makes the fault below hit only the year page's
        // first load.
        letCallsInFlightEnd();
        // With all these fault values the year page's first load fails, as the wait below checks.
        server.fault("/finance/cost/overview/", 0, 0, 0);
        stats.getView().findViewById(R.id.tv_year_report).performClick();
        Fragment page = page(stats, ReportMonthFragment.class, "3", year);
        waitUntil("the error state of the failed first load", () -> stateShowing(page, failed) != null);

        // A retry that is answered with an HTTP error or an error status ends in the error state again, not in loading.
        for (int[] answer : new int[][]{{500, 0}, {200, 1}}) {
            server.fault("/finance/cost/overview/", answer[0], answer[1], 0);
            stateShowing(page, failed).performClick();
            waitUntil("the error state after " + answer[0] + "/" + answer[1], () -> stateShowing(page, failed) != null);
        }
        // Answered normally, the retry loads the first page.
        server.fault("/finance/cost/overview/", 200, 0, 0);
        stateShowing(page, failed).performClick();
        // Two header rows plus the rooms of the API's first page.
        int firstPage = 2 + first.getReportList().size();
        RecyclerView rows = listOf(page, firstPage);

        // A next page answered with an error status lets the footer go, so the next pull loads the page.
        SpringView spring = page.getView().findViewById(R.id.report_fragment_refresh);
        server.fault("/finance/cost/overview/", 200, 1, 0);
        // Row firstPage - 1 is the last row of the first page, reached before pulling.
        row(rows, firstPage - 1);
        pullUp(spring);
        letCallsInFlightEnd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The failed next page adds no rows.
        assertEquals(firstPage, rows.getAdapter().getItemCount());
        server.fault("/finance/cost/overview/", 200, 0, 0);
        pullUp(spring);
        // The second pull is not blocked by the earlier failure and loads the next page.
        waitUntil("the second page", () -> rows.getAdapter().getItemCount() > firstPage);
    }

    @Test
    public void leavingTheReportWhileASortIsLoadingEndsQuietly() {
        MainActivity main = signIn("landlord", "landlord123");
        int rooms = report("4", THIS_MONTH, "").getReportList().size();
        LandlordStatisticsFragment dashboard = (LandlordStatisticsFragment) statsTab(main);
        View view = dashboard.getView();
        waitUntil("this month's figures", () -> ((TextView) view.findViewById(R.id.tv_total_income)).getText().toString().startsWith("总收入"));
        view.findViewById(R.id.layout_report).performClick();
        Intent intent = nextStarted(main);
        assertEquals(OperatingStatementActivity.class.getName(), intent.getComponent().getClassName());
        // Building the activity from the started intent gives a controller, so its lifecycle can
        // be driven below.
        ActivityController<OperatingStatementActivity> screen = Robolectric.buildActivity(OperatingStatementActivity.class, intent).setup();
        Fragment inner = screen.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView rows = listOf(page(inner, ReportMonthFragment.class, "4", THIS_MONTH), 2 + rooms);
        letCallsInFlightEnd();

        // This fault on the overview call is set so the sort started next is still waiting for its
        // answer while the screen goes away.
        server.fault("/finance/cost/overview/", 0, 0, 300);
        row(rows, 1).findViewById(R.id.layout_profit).performClick();
        // The screen is paused, stopped and destroyed while the sort's request is outstanding.
        screen.pause().stop().destroy();
        // The test passes if the late answer after destruction throws nothing.
        letCallsInFlightEnd();
    }

    /** Picks the city as the calendar's city picker hands it back. */
    private static void switchCity(MainActivity main, long placeId, String name) {
        // Every CalendarFragment in the main activity gets the same result with a Place extra
        // built from the id and name.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof com.qs.bnb.ui.fragment.CalendarFragment)
                f.onActivityResult(100, 1001, new Intent().putExtra("place", new com.qs.bnb.bean.Place(placeId, name)));
    }

    @Test
    public void landlordDashboardReloadsIntoTheChosenMonthAfterAnEmptyAnswer() {
        MainActivity main = signIn("landlord", "landlord123");
        LandlordStatisticsFragment dashboard = (LandlordStatisticsFragment) statsTab(main);
        View view = dashboard.getView();
        TextView income = view.findViewById(R.id.tv_total_income);
        waitUntil("this month's figures", () -> income.getText().toString().startsWith("总收入"));
        // The previous month is chosen before the reloads, so the test can check that the choice
        // survives them.
        view.findViewById(R.id.layout_befor_month).performClick();

        // Answered with this error status, the overview reload ends in the empty state.
        server.fault("/contract/stats/overviews/", 200, 80007, 0);
        switchCity(main, 1, "北京");
        waitUntil("the empty state", () -> view.findViewById(R.id.layout_empty_bill).getVisibility() == View.VISIBLE);
        server.fault("/contract/stats/overviews/", 200, 0, 0);
        switchCity(main, 1, "北京");
        // A normal answer brings the figures back and hides the empty state.
        waitUntil("the figures again", () -> view.findViewById(R.id.stateLayout_bill).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.layout_empty_bill).getVisibility());
        String shown = income.getText().toString();
        view.findViewById(R.id.layout_befor_month).performClick();
        // Tapping the previous month again must leave the text unchanged, which holds only if the
        // reload already showed the previous month.
        assertEquals("last month's figures under the last month's tab", income.getText().toString(), shown);
    }

    @Test
    public void operatingReportYearTabsFollowTheCitySwitch() {
        // a 上海 ledger entry of 2019, a year no 北京 room has
        synchronized (server.data()) {
            // The copy keeps the first ledger entry's fields except id, room and date, so only the
            // year is new.
            JsonObject entry = server.data().getAsJsonArray("ledger").get(0).getAsJsonObject().deepCopy();
            entry.addProperty("id", "7990");
            entry.addProperty("room_id", "104");
            entry.addProperty("date", "2019-06-01");
            server.data().getAsJsonArray("ledger").add(entry);
        }
        MainActivity main = signIn("operator", "operator123");
        StatisticalFragment stats = (StatisticalFragment) statsTab(main);
        page(stats, ReportMonthFragment.class, "4", THIS_MONTH);
        ViewPager monthPager = stats.getView().findViewById(R.id.vp_report_month);
        // Before the switch the month adapter's years lack 2019.
        assertFalse(((com.qs.bnb.ui.adapter.ReportMonthAdapter) monthPager.getAdapter()).getData().getYears().contains("2019"));

        switchCity(main, 2, "上海");
        // After switching to place 2 the adapter's data must list 2019.
        waitUntil("the report of 上海", () -> ((com.qs.bnb.ui.adapter.ReportMonthAdapter) monthPager.getAdapter()).getData().getYears().contains("2019"));
        stats.getView().findViewById(R.id.tv_year_report).performClick();
        TabLayout years = stats.getView().findViewById(R.id.tl_year_report_table);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < years.getTabCount(); i++) titles.add(years.getTabAt(i).getText().toString());
        // The year tab titles add a suffix to the year.
        assertTrue(titles.toString(), titles.contains("2019年"));
    }

    /** The contract-type dialog's wheel with five entries, laid out as in the dialog. */
    private static WheelView contractWheel() {
        // The layout is inflated with a freshly set-up activity as context.
        View sheet = LayoutInflater.from(Robolectric.setupActivity(android.app.Activity.class)).inflate(R.layout.layout_contract_type, null);
        WheelView wheel = sheet.findViewById(R.id.wheel_contract);
        wheel.setEntries(new ArrayList<>(Arrays.asList("普通租房", "业主委托", "托管服务", "其他", "不限")));
        // Measuring at an exact width of 720 with an unspecified height, then laying out, gives
        // the wheel a size and item height without a dialog.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, wheel.getMeasuredWidth(), wheel.getMeasuredHeight());
        return wheel;
    }

    @Test
    public void theContractWheelFollowsASlowDragAndADragThatStopsAFling() {
        WheelView wheel = contractWheel();
        long t = SystemClock.uptimeMillis();
        float y = 400;
        // Both gestures start at y = 400, as pickContractType does.
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // half a pixel per move, two items up in all
        for (int i = 1; i <= 4 * wheel.getItemHeight(); i++)
            wheel.onTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 10, y - i * 0.5f, 0));
        // Two items up lands on index 2.
        assertEquals(2, wheel.getCurrentIndex());

        wheel = contractWheel();
        t = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Two item heights in 10 ms, then a lift at the same point, start a fling upward.
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y - 2 * wheel.getItemHeight(), 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, y - 2 * wheel.getItemHeight(), 0));
        // a finger stops the fling and drags back down by one item before the next frame
        wheel.onTouchEvent(MotionEvent.obtain(t + 30, t + 30, MotionEvent.ACTION_DOWN, 10, y, 0));
        // The finger comes down 10 ms after the lift, stopping the fling, and drags down by one
        // item height.
        wheel.onTouchEvent(MotionEvent.obtain(t + 30, t + 40, MotionEvent.ACTION_MOVE, 10, y + wheel.getItemHeight(), 0));
        // One frame of scroll computation runs after the drag; the index must be 2 - 1 = 1, so the
        // fling did not continue past the finger.
        wheel.computeScroll();
        assertEquals(1, wheel.getCurrentIndex());
    }

    @Test
    public void reportSearchDropsTheAnswerForWordsNoLongerTyped() {
        MainActivity main = signIn("operator", "operator123");
        StatisticalFragment stats = (StatisticalFragment) statsTab(main);
        page(stats, ReportMonthFragment.class, "4", THIS_MONTH);
        stats.getView().findViewById(R.id.iv_search).performClick();
        ReportSearchActivity search = open(ReportSearchActivity.class, nextStarted(main));
        RecyclerView suggestions = search.findViewById(R.id.rv_report_search);
        type(search, R.id.et_report_word, "三里屯");
        // The first word's suggestions arrive normally.
        waitUntil("the suggestions", () -> rowCount(suggestions) == 1);

        // This fault on the rooms call is set so the answer for the next word comes only after the
        // field is cleared.
        server.fault("/rooms/list_public/", 200, 0, 500);
        type(search, R.id.et_report_word, "望京");
        type(search, R.id.et_report_word, "");
        // Clearing the field empties the list at once.
        assertEquals(0, rowCount(suggestions));
        letCallsInFlightEnd();
        shadowOf(Looper.getMainLooper()).idle();
        // After the delayed answer for the earlier word arrives, the list must still be empty.
        assertEquals(0, rowCount(suggestions));
    }

    @Test
    public void theStatementKeepsOneStatisticsPageWhenRecreated() {
        // Signing in only sets up the session; the statement screen is built without an intent.
        signIn("operator", "operator123");
        org.robolectric.android.controller.ActivityController<OperatingStatementActivity> statement =
                org.robolectric.Robolectric.buildActivity(OperatingStatementActivity.class).setup();
        // Recreating restores the saved fragments, so the activity must not add another
        // StatisticalFragment on top of the restored one.
        statement.recreate();
        int pages = 0;
        for (Fragment f : statement.get().getSupportFragmentManager().getFragments())
            if (f instanceof StatisticalFragment) pages++;
        // Exactly one StatisticalFragment remains after the activity is recreated.
        assertEquals(1, pages);
    }
}
