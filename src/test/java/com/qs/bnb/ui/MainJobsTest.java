/*
 * Checks the main screen after sign-in: the update prompt and its download through the storage
 * permission, the lookup tables filled at start, the city switch and the bottom tabs. The helpers
 * read the app's preferences, collect names from CategoryField rows, find the single visible tab
 * fragment, and tap a tab of the bottom bar, waiting until that tab is shown and selected. Tests
 * change server.data() or add faults, some before sign-in and some after, to see that failed or
 * empty answers keep old data or leave lists empty. Permission answers and activity results are
 * handed to the screens by hand, since Robolectric does not deliver them.
 */
package com.qs.bnb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pgyersdk.update.PgyUpdateManager;
import com.qs.bnb.JobTest;
import com.qs.bnb.R;
import com.qs.bnb.application.BnbApplication;
import com.qs.bnb.db.table.BusinessRegionField;
import com.qs.bnb.db.table.BusinessRegionOperator;
import com.qs.bnb.db.table.CategoryField;
import com.qs.bnb.db.table.ContractTypeOperator;
import com.qs.bnb.db.table.LockTypeOperator;
import com.qs.bnb.db.table.PlatFormOperator;
import com.qs.bnb.db.table.RentCategoryOperator;
import com.qs.bnb.db.table.SiftingOperator;
import com.qs.bnb.db.table.SiftingTypeField;
import com.qs.bnb.db.table.UserInfoOperator;
import com.qs.bnb.ui.activity.MainActivity;
import com.qs.bnb.ui.activity.SwitchCityActivity;
import com.qs.bnb.ui.fragment.CalendarFragment;
import com.qs.bnb.ui.fragment.HouseFragment;
import com.qs.bnb.ui.fragment.LandlordStatisticsFragment;
import com.qs.bnb.ui.fragment.StatisticalFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The update check, the lookup tables, the city switch and the bottom tabs of the main screen. */
public class MainJobsTest extends JobTest {

    private static SharedPreferences prefs() {
        // The same preferences file in which start-up stores "cost_types" and "income_types".
        return RuntimeEnvironment.getApplication().getSharedPreferences("bnb_preferences", Context.MODE_PRIVATE);
    }

    private static Set<String> names(List<CategoryField> rows) {
        Set<String> out = new HashSet<>();
        // A null list gives an empty set, so assertions can compare sets directly.
        if (rows != null) for (CategoryField row : rows) out.add(row.getName());
        return out;
    }

    private static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    /**
     * One row, id 99 and named "旧数据", seeded before sign-in to show whether start-up replaces the
     * table.
     */
    private static ArrayList<CategoryField> oldRow() {
        CategoryField f = new CategoryField();
        f.setId(99);
        f.setName("旧数据");
        ArrayList<CategoryField> rows = new ArrayList<>();
        rows.add(f);
        return rows;
    }

    private static Fragment shownTab(MainActivity main) {
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                // Fails as soon as a second fragment is visible.
                assertNull("one tab at a time", shown);
                shown = f;
            }
        }
        return shown;
    }

    private static void tapTab(MainActivity main, int position) {
        ViewGroup bar = main.findViewById(R.id.bnv_bottom_navigate);
        bar.getChildAt(position).performClick();
        // Waits both for a shown tab and for the tapped bar item to be selected.
        waitUntil("tab " + position, () -> shownTab(main) != null && bar.getChildAt(position).isSelected());
    }

    /** The income totals of the report pages under the view. */
    private static List<String> totalIncomes(View view) {
        List<String> out = new ArrayList<>();
        // Walks the whole view tree, collecting the text of each view with the income total id.
        if (view.getId() == R.id.tv_total_income) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(totalIncomes(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    @Test
    public void anAvailableUpdateAsksToUpgradeAndDownloadsOnceAllowed() {
        MainActivity main = signIn("operator", "operator123");
        // No update dialog is showing right after sign-in.
        assertNull("the stand-in answers that there is no update", ShadowAlertDialog.getLatestAlertDialog());

        // The listener the app registered gets an answer in JSON with a release note and a
        // download URL.
        PgyUpdateManager.registeredListener().onUpdateAvailable(
                "{\"data\":{\"releaseNote\":\"修复日历显示问题\",\"downloadURL\":\"http://download.lodging.example/bnb-2.0.apk\"}}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        assertEquals("修复日历显示问题", shadowOf(dialog).getMessage().toString());
        // The dialog cannot be dismissed by cancelling.
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the button.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // No download is queued until the permission is answered.
        assertEquals("nothing before the answer", 0, shadowOf(downloads).getRequestCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // All permissions granted: exactly one download, for the URL from the update answer.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertNotNull(request);
        assertEquals("http://download.lodging.example/bnb-2.0.apk", shadowOf(request).getUri().toString());
    }

    @Test
    public void aRefusalLeadsToTheSettingsAndComingBackFromThemDownloads() {
        MainActivity main = signIn("operator", "operator123");
        PgyUpdateManager.registeredListener().onUpdateAvailable(
                "{\"data\":{\"releaseNote\":\"新版本\",\"downloadURL\":\"http://download.lodging.example/bnb-2.1.apk\"}}");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Every permission is denied, which leads to a dialog pointing to the system settings.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);

        AlertDialog toSettings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("系统设置权限", shadowOf(toSettings).getTitle().toString());
        toSettings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        // Its button opens the app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // Back from the settings with the permission now granted, the download starts even though
        // the result is RESULT_CANCELED.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("http://download.lodging.example/bnb-2.1.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void startReplacesTheLookupTablesWithTheBackendsLists() {
        // Old rows and an old "cost_types" are seeded so the test can see them replaced.
        RentCategoryOperator.Companion.getInstance().insert(oldRow());
        prefs().edit().putString("cost_types", "1,2").apply();

        signIn("operator", "operator123");
        // an empty table reads as null
        waitUntil("the lookup tables", () -> SiftingOperator.Companion.getInstance().queryAll() != null
                && BusinessRegionOperator.Companion.getInstance().queryAll() != null
                && !names(RentCategoryOperator.Companion.getInstance().queryAll()).contains("旧数据"));

        // Each table now holds only the backend's names.
        assertEquals(set("整租", "单间"), names(RentCategoryOperator.Companion.getInstance().queryAll()));
        assertEquals(set("线下", "Airbnb", "小猪", "途家", "自如", "蚂蚁", "美团", "城家直销"), names(PlatFormOperator.Companion.getInstance().queryAll()));
        assertEquals(6, LockTypeOperator.Companion.getInstance().queryAll().size());
        assertEquals(set("普通租房", "业主委托", "托管服务"), names(ContractTypeOperator.Companion.getInstance().queryAll()));
        Set<String> regions = new HashSet<>();
        for (BusinessRegionField r : BusinessRegionOperator.Companion.getInstance().queryAll()) regions.add(r.getName());
        assertEquals(set("望京", "三里屯", "国贸", "静安寺"), regions);
        Set<String> sifting = new HashSet<>();
        for (SiftingTypeField f : SiftingOperator.Companion.getInstance().queryAll()) sifting.add(f.getMainName() + "/" + f.getSubName());
        // Nine distinct main/sub type pairs for the sifting table.
        assertEquals(9, sifting.size());
        assertTrue(sifting.contains("支出/清洁费"));
        assertTrue(sifting.contains("收入/订单收入"));
        // Cost and income type ids are stored as comma-joined strings.
        assertEquals("1001,2004,2006,1009,6,9999", prefs().getString("cost_types", ""));
        assertEquals("4,5,3", prefs().getString("income_types", ""));
    }

    @Test
    public void failedLookupCallsKeepTheOldRows() {
        RentCategoryOperator.Companion.getInstance().insert(oldRow());
        prefs().edit().putString("cost_types", "1,2").apply();
        synchronized (server.data()) {
            // Without these lists in the backend's data, the start-up lookup calls fail.
            server.data().remove("categories");
            server.data().remove("finance_types");
            server.data().remove("business_regions");
        }

        MainActivity main = signIn("operator", "operator123");
        // A filled calendar shows the start-up calls have answered.
        waitUntil("the calendar", () -> rowCount(main.findViewById(R.id.order_thum_view)) > 0);

        // The old row and the old cost types survive the failed calls.
        assertEquals(set("旧数据"), names(RentCategoryOperator.Companion.getInstance().queryAll()));
        assertEquals("1,2", prefs().getString("cost_types", ""));
    }

    @Test
    public void aPickedCityIsStoredSentWithEveryCallAndReloadsTheTabs() {
        MainActivity main = signIn("operator", "operator123");
        tapTab(main, 1);
        View houses = shownTab(main).getView();
        waitUntil("the house list", () -> texts(houses).contains("三里屯两居"));
        tapTab(main, 2);
        View statistics = shownTab(main).getView();
        waitUntil("the statistics", () -> !totalIncomes(statistics).isEmpty());
        // Beijing's totals are kept to tell the statistics of 上海 apart later.
        List<String> beijingIncomes = totalIncomes(statistics);
        tapTab(main, 0);
        View thumbs = main.findViewById(R.id.order_thum_view);
        // Beijing's calendar has three rows.
        waitUntil("the calendar", () -> rowCount(thumbs) == 3);

        main.findViewById(R.id.tv_switch_city).performClick();
        Intent asked = nextStarted(main);
        SwitchCityActivity cities = open(SwitchCityActivity.class, asked);
        RecyclerView list = cities.findViewById(R.id.lv_city_list);
        waitUntil("the places", () -> rowCount(list) == 2);
        // Idling lets the city rows bind before their texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("北京", "上海"), Arrays.asList(
                texts(list.findViewHolderForAdapterPosition(0).itemView).get(0),
                texts(list.findViewHolderForAdapterPosition(1).itemView).get(0)));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(cities.isFinishing());
        // Picking 上海 finishes the city screen with result code 1001, which is passed back to the
        // main screen.
        assertEquals(1001, shadowOf(cities).getResultCode());
        shadowOf(main).receiveResult(asked, 1001, shadowOf(cities).getResultIntent());

        assertEquals("上海", ((TextView) main.findViewById(R.id.tv_switch_city)).getText().toString());
        // The choice is stored both in the user row (place "2", name 上海) and in the application's
        // extra info.
        assertEquals("2", UserInfoOperator.Companion.getInstance().queryFirst().getPlace());
        assertEquals("上海", UserInfoOperator.Companion.getInstance().queryFirst().getPlaceName());
        assertEquals(2, BnbApplication.Companion.getInstance().getExtraInfo().getPlace());
        // Shanghai's calendar has one row, for its offline room.
        waitUntil("the calendar of 上海", () -> rowCount(thumbs) == 1 && texts(thumbs).contains("[已下线] 静安江景房"));
        assertTrue(texts(thumbs).toString(), texts(thumbs).contains("已下线"));
        String noRooms = main.getString(R.string.room_list_empty);
        tapTab(main, 1);
        // The house list shows its empty text, since the only room of 上海 is offline.
        waitUntil("the house list of 上海, whose one room is offline", () -> texts(houses).contains(noRooms) && !texts(houses).contains("三里屯两居"));
        tapTab(main, 2);
        waitUntil("the statistics of 上海", () -> !totalIncomes(statistics).isEmpty() && !totalIncomes(statistics).equals(beijingIncomes));
    }

    @Test
    public void theTabsAreCalendarHousesAndTheStatisticsOfTheRole() {
        MainActivity landlord = signIn("landlord", "landlord123");
        // A landlord's tabs are calendar, houses and the landlord statistics.
        assertTrue(shownTab(landlord) instanceof CalendarFragment);
        tapTab(landlord, 1);
        assertTrue(shownTab(landlord) instanceof HouseFragment);
        tapTab(landlord, 2);
        assertTrue(shownTab(landlord) instanceof LandlordStatisticsFragment);
        tapTab(landlord, 0);
        assertTrue(shownTab(landlord) instanceof CalendarFragment);

        MainActivity operator = signIn("operator", "operator123");
        tapTab(operator, 2);
        // An operator's third tab is StatisticalFragment instead.
        assertTrue(shownTab(operator) instanceof StatisticalFragment);
    }

    @Test
    public void leavingTheMainScreenBeforeTheCalendarAndHouseListAnswerIsNoCrash() {
        // Signing in by hand yields the intent for the main screen before it is built, so the
        // fault below is in place for its first calls.
        com.qs.bnb.ui.activity.LoginActivity login = org.robolectric.Robolectric.setupActivity(com.qs.bnb.ui.activity.LoginActivity.class);
        type(login, R.id.et_login_email, "operator");
        type(login, R.id.et_password_login, "operator123");
        login.findViewById(R.id.btn_login).performClick();
        Intent intent = nextStarted(login);
        // The rooms endpoint gets a fault before the main screen makes its first calls.
        server.fault("/rooms/", 200, 0, 1000);
        org.robolectric.android.controller.ActivityController<MainActivity> screen =
                org.robolectric.Robolectric.buildActivity(MainActivity.class, intent).setup();
        tapTab(screen.get(), 1);
        // The screen is torn down while its calls may still be pending.
        screen.pause().stop().destroy();

        letCallsInFlightEnd();
        // Pending calls then finish and the looper runs for 500 ms, so late callbacks reach the
        // destroyed screen; the test passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    @Test
    public void withoutPlaceGroupsTheCityListStaysEmpty() {
        MainActivity main = signIn("operator", "operator123");
        synchronized (server.data()) {
            // An empty "place_groups" list is set after sign-in, before the city screen asks for
            // places.
            server.data().add("place_groups", new com.google.gson.JsonArray());
        }
        waitUntil("the city button", () -> main.findViewById(R.id.tv_switch_city) != null);
        main.findViewById(R.id.tv_switch_city).performClick();
        SwitchCityActivity cities = open(SwitchCityActivity.class, nextStarted(main));
        letCallsInFlightEnd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, rowCount(cities.findViewById(R.id.lv_city_list)));
        // With no places the city screen stays open.
        assertFalse(cities.isFinishing());
    }
}
