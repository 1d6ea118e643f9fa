/*
 * Drives the house screens of the app through Robolectric against a backend whose JSON data the
 * tests edit in place. Each test signs in, opens the house tab or a room's detail through the
 * helpers here, then checks what the views show, the intents started, the dialogs, toasts and
 * download requests. Edits to the backend data are made inside a lock on that data, before the
 * screen that loads them opens. Most helpers idle the main looper after a click or touch, so that
 * posted work and fragment changes run before anything is checked.
 */
package com.qs.bnb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.google.gson.JsonObject;
import com.qs.bnb.JobTest;
import com.qs.bnb.R;
import com.qs.bnb.ui.activity.HouseDetailActivity;
import com.qs.bnb.ui.activity.HouseMapActivity;
import com.qs.bnb.ui.activity.HousePhotoActivity;
import com.qs.bnb.ui.activity.LargePhotoActivity;
import com.qs.bnb.ui.activity.MainActivity;
import com.qs.bnb.ui.fragment.HouseFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The house list, door passwords, the house detail tabs and its photos, against the stand-in backend. */
public class HouseJobsTest extends JobTest {

    /** Taps the second bottom tab and waits for the house list's first answer. */
    static HouseFragment houseTab(MainActivity main) {
        // The second child of the bottom navigation view is the house tab; idling the main looper
        // lets the fragment transaction from the click run before the fragments are searched.
        ViewGroup nav = main.findViewById(R.id.bnv_bottom_navigate);
        nav.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HouseFragment house = null;
        // If more than one HouseFragment is attached, the last one in the manager's list is kept.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof HouseFragment) house = (HouseFragment) f;
        // The lambda below needs an effectively final variable, and house is reassigned in the
        // loop, so it is copied.
        HouseFragment fragment = house;
        assertNotNull(fragment);
        // The adapter must exist and no request may be running, so callers see the list after its
        // first answer rather than an empty or loading state.
        waitUntil("the house list", () -> fragment.getAdapter() != null && !fragment.isRequestingData());
        return fragment;
    }

    /**
     * Finds a view inside the fragment's root; the fragment must already have created its view,
     * since getView() is dereferenced directly.
     */
    static <T extends View> T in(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    /** The house list's row of the room (position 0 is the count header). */
    static View roomRow(HouseFragment house, String roomId) {
        // The search uses the adapter's room list, and its index i maps to row i + 1 because the
        // count header takes row 0; for example, the room at index 0 is row 1.
        for (int i = 0; i < house.getAdapter().getHomeRoomList().size(); i++)
            if (roomId.equals(house.getAdapter().getHomeRoomList().get(i).getId())) return row(in(house, R.id.recyclerView), i + 1);
        // Failing here keeps a missing room from surfacing later as a confusing null view.
        throw new AssertionError("no row for room " + roomId);
    }

    /**
     * Reads one field of a room straight from the backend data, so tests can check what a save
     * actually stored rather than what the screen shows.
     */
    static String room(String id, String key) {
        // Takes the same lock that every edit of the data in this class takes.
        synchronized (server.data()) {
            for (com.google.gson.JsonElement e : server.data().getAsJsonArray("rooms")) {
                JsonObject room = e.getAsJsonObject();
                // Only the first room with a matching id is read, and the field is read as a
                // string, so numeric fields come back in their string form.
                if (id.equals(room.get("id").getAsString())) return room.get(key).getAsString();
            }
        }
        throw new AssertionError("no room " + id);
    }

    /**
     * Sends a real touch through dispatch rather than performClick, for views that act on touch
     * events; down and up share the centre point and are 50 ms apart.
     */
    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The extra 500 ms of looper time runs handlers posted with a delay by the touch handling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Opens the detail of a room by tapping its row in the house list. */
    static HouseDetailActivity detail(MainActivity main, String roomId) {
        // The click on the row is expected to start the detail screen with the room id as the
        // "roomid" extra; that intent is then used to open the detail activity.
        roomRow(houseTab(main), roomId).performClick();
        Intent intent = nextStarted(main);
        assertEquals(roomId, intent.getStringExtra("roomid"));
        return open(HouseDetailActivity.class, intent);
    }

    /**
     * Tab indexes used below: 1 facilities, 2 price rules, 3 FAQ, 4 photos; idling lets the
     * selected page be attached before it is searched.
     */
    static void showTab(HouseDetailActivity detail, int tab) {
        TabLayout tabs = detail.findViewById(R.id.tl_house_detail_tab);
        tabs.getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is absent from the activity.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void houseListShowsPublishedRoomsFiltersByStatusAndOpensTheDetail() {
        // room 102 offline, so that the status filter has a room of this city to show
        synchronized (server.data()) {
            // Index 1 of the rooms array is room 102, as the last check of this test confirms, and
            // status 3 puts it under the offline filter.
            server.data().getAsJsonArray("rooms").get(1).getAsJsonObject().addProperty("status", 3);
        }
        MainActivity main = signIn("operator", "operator123");
        HouseFragment house = houseTab(main);
        RecyclerView list = in(house, R.id.recyclerView);
        // Three items: the count header plus the two rooms still published in this city.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("在线房源数 (2)", texts(row(list, 0)).get(0));
        List<String> first = texts(row(list, 1));
        assertTrue(first.toString(), first.contains("望京SOHO一居") && first.contains("￥398") && first.contains("已发布"));
        assertEquals("the starting filter", "已发布", ((TextView) in(house, R.id.tab_all)).getText().toString());

        in(house, R.id.tab_all).performClick();
        // The filter opens as a popup window, so its content is taken from the application
        // shadow's latest popup rather than from the fragment's views.
        View filters = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(List.of("全部", "已发布", "未发布", "已下线"), texts(filters));
        filters.findViewById(R.id.pop_all_offline).performClick();
        waitUntil("the offline rooms", () -> !house.isRequestingData());
        // Two items now: the header plus room 102, the only offline room.
        assertEquals(2, list.getAdapter().getItemCount());
        List<String> offline = texts(row(list, 1));
        assertTrue(offline.toString(), offline.contains("三里屯两居") && offline.contains("已下线"));
        assertEquals("已下线", ((TextView) in(house, R.id.tab_all)).getText().toString());

        row(list, 1).performClick();
        Intent intent = nextStarted(main);
        assertEquals(HouseDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("102", intent.getStringExtra("roomid"));
    }

    @Test
    public void pullingUpLoadsTheNextPage() {
        // Twelve copies of the first room get ids 201 to 212 and the names 加推房源1 to 加推房源12.
        addRoomCopies(server.data().getAsJsonArray("rooms").get(0).getAsJsonObject(), 200, 12, "加推房源");
        MainActivity main = signIn("operator", "operator123");
        HouseFragment house = houseTab(main);
        // The header reports 15 published rooms, so the first page holds 10 of them plus the
        // header, 11 items.
        assertEquals(11, house.getAdapter().getItemCount());

        RecyclerView list = in(house, R.id.recyclerView);
        pullUp(house, list);
        // The second page adds the other 5, giving 16 items; the last row, 15, is the twelfth
        // copy.
        waitUntil("the second page", () -> house.getAdapter().getItemCount() == 16);
        assertEquals("加推房源12", ((TextView) row(list, 15).findViewById(R.id.roomName)).getText().toString());
        assertEquals("在线房源数 (15)", texts(row(list, 0)).get(0));

        // After that last page, another filter with two pages loads its second page too.
        in(house, R.id.tab_all).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_all_all).performClick();
        waitUntil("all rooms", () -> !house.isRequestingData());
        assertEquals(11, house.getAdapter().getItemCount());
        pullUp(house, list);
        waitUntil("all rooms' second page", () -> house.getAdapter().getItemCount() > 11);
    }

    /** A finger pulling the list up from its last row, so that the footer loads more. */
    /** Adds count copies of the room to the backend, with ids after firstId and numbered names. */
    private static void addRoomCopies(JsonObject template, int firstId, int count, String name) {
        // Edits the backend data under the same lock the readers in this class take.
        synchronized (server.data()) {
            for (int n = 1; n <= count; n++) {
                // Each copy is deep, so changing its id and name leaves the template and the other
                // copies alone.
                JsonObject copy = template.deepCopy();
                // Ids are firstId + 1 through firstId + count; for example, firstId 200 and count
                // 12 give 201 to 212.
                copy.addProperty("id", String.valueOf(firstId + n));
                copy.addProperty("name", name + n);
                server.data().getAsJsonArray("rooms").add(copy);
            }
        }
    }

    private static void pullUp(HouseFragment house, RecyclerView list) {
        // The last row is fetched before the gesture; the returned view is not used.
        row(list, list.getAdapter().getItemCount() - 1);
        View spring = in(house, R.id.sv_load_view);
        long t = SystemClock.uptimeMillis();
        // The finger starts 20 px above the bottom of the spring view.
        float x = spring.getWidth() / 2f, y = spring.getHeight() - 20;
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 40 px each, 20 ms apart, drag the finger 400 px up in total, and the up
        // event is sent at that final point.
        for (int step = 1; step <= 10; step++)
            spring.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x, y - step * 40, 0));
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y - 400, 0));
        // 500 ms of looper time lets the footer's release and its load request start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void houseListWithoutRoomPermissionShowsTheNoPermissionState() {
        // The visitor account is used here as the one without room permission; the check waits for
        // the state layout to hold the no-permission text.
        MainActivity main = signIn("visitor", "visitor123");
        ViewGroup nav = main.findViewById(R.id.bnv_bottom_navigate);
        nav.getChildAt(1).performClick();
        String noPermission = main.getString(R.string.no_permission_house);
        // The state layout may not be attached yet, so the null check comes before its texts are
        // read.
        waitUntil("the no-permission state", () -> main.findViewById(R.id.stateLayout) != null
                && texts(main.findViewById(R.id.stateLayout)).contains(noPermission));
    }

    @Test
    public void lockIconChangesTheDoorPasswordOrShowsTheLockRemark() {
        MainActivity main = signIn("operator", "operator123");
        HouseFragment house = houseTab(main);

        // Room 103's lock icon opens a dialog with the lock remark instead of the password editor.
        roomRow(house, "103").findViewById(R.id.lockType).performClick();
        Dialog remark = ShadowDialog.getLatestDialog();
        assertEquals("钥匙在前台领取", ((TextView) remark.findViewById(R.id.dialog_content)).getText().toString());
        remark.dismiss();

        roomRow(house, "101").findViewById(R.id.lockType).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.edit_dialog);
        // The editor's hint carries the room's current door password.
        assertEquals("246810", field.getHint().toString());
        dialog.findViewById(R.id.okBtn).performClick();
        // A press of OK with the field empty leaves the dialog open.
        assertTrue(dialog.isShowing());
        field.setText("135790");
        dialog.findViewById(R.id.okBtn).performClick();
        assertFalse(dialog.isShowing());
        // The save is checked in the backend data as well as through the toast that follows it.
        waitUntil("the new password", () -> "135790".equals(room("101", "door_password")));
        waitUntil("the toast", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        roomRow(house, "101").findViewById(R.id.lockType).performClick();
        // Opening the editor again shows the new password as its hint, so the list row itself was
        // updated and not just the backend.
        assertEquals("135790", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_dialog)).getHint().toString());
    }

    @Test
    public void detailChangesTheDoorPasswordAndTheListFollows() {
        MainActivity main = signIn("operator", "operator123");
        HouseDetailActivity detail = detail(main, "102");
        // Room 102's base info shows its door password once loaded; the test waits for it before
        // clicking.
        waitUntil("the base info", () -> "1357".equals(text(detail, R.id.tv_door_password)));

        detail.findViewById(R.id.tv_door_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_dialog)).setText("2468");
        dialog.findViewById(R.id.okBtn).performClick();
        waitUntil("the new password", () -> "2468".equals(room("102", "door_password")));
        waitUntil("the shown password", () -> "2468".equals(text(detail, R.id.tv_door_password)));

        // Going back to the house tab reloads the list, and the row's editor hint must match the
        // password saved from the detail screen.
        HouseFragment house = houseTab(main);
        roomRow(house, "102").findViewById(R.id.lockType).performClick();
        assertEquals("2468", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_dialog)).getHint().toString());
    }

    @Test
    public void baseInfoTabShowsTheRoomAndItsContactsLinksAndMap() {
        MainActivity main = signIn("operator", "operator123");
        HouseDetailActivity detail = detail(main, "101");
        // The landlord's name is the last sign that the base info has loaded before the other
        // fields are read.
        waitUntil("the base info", () -> "王建国".equals(text(detail, R.id.tv_landlord_name)));

        assertEquals("望京SOHO一居", text(detail, R.id.tv_house_name));
        assertEquals("望京SOHO 明亮一居室 近地铁", text(detail, R.id.tv_house_title));
        List<String> tags = texts(detail.findViewById(R.id.tag_flow_item));
        assertTrue(tags.toString(), tags.contains("Airbnb") && tags.contains("途家") && tags.contains("城家直销"));
        assertEquals("1室1厅1厨1卫", text(detail, R.id.tv_door_model));
        assertEquals("独立卫生间", text(detail, R.id.tv_toilet_type));
        // The bed text is checked exactly as the screen joins it, so any change to how bed fields
        // are combined shows here.
        assertEquals("双人双人床", text(detail, R.id.tv_bed_preInfo));
        assertEquals("智能门锁", text(detail, R.id.tv_lock_type));
        assertEquals("智能门锁，密码入住当天发送", text(detail, R.id.tv_lock_remark));
        assertEquals("246810", text(detail, R.id.tv_door_password));
        assertEquals("预付费，用卡，去物业交费", text(detail, R.id.tv_electric_pay));
        assertEquals("联通", text(detail, R.id.tv_supplier_name));
        assertEquals("wifi1010", text(detail, R.id.tv_wifi_password));
        assertEquals("张阿姨", text(detail, R.id.tv_cleaner_name));
        assertEquals("固定保洁", text(detail, R.id.tv_clean_preInfo));
        assertEquals("望京", text(detail, R.id.tv_near_business));

        detail.findViewById(R.id.tv_contact_landlord).performClick();
        Dialog dial = ShadowDialog.getLatestDialog();
        assertEquals("王建国-13800000001", ((TextView) dial.findViewById(R.id.tv_name_phone)).getText().toString());
        dial.findViewById(R.id.tv_call_phone).performClick();
        // The dial intent is read from the application shadow, since it is started from the
        // dialog's context rather than from the activity.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());

        detail.findViewById(R.id.tv_airbnb_url).performClick();
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.airbnb.example/rooms/101", browser.getDataString());

        // The map preview is touched through tap, since it does not take a performClick.
        tap(detail.findViewById(R.id.map_house_address));
        Intent mapIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the map preview opens the map", mapIntent);
        LatLng at = mapIntent.getParcelableExtra("latlng");
        // Coordinates are compared with a tolerance of 1e-6 because they travel as doubles in a
        // LatLng.
        assertEquals(39.9965, at.latitude, 1e-6);
        assertEquals(116.4806, at.longitude, 1e-6);
        // The map screen is opened with the same intent to check the address line it builds from
        // the room.
        HouseMapActivity map = open(HouseMapActivity.class, mapIntent);
        assertEquals("国内 | 北京市朝阳区望京街10号望京SOHO", text(map, R.id.tv_address_house));
    }

    @Test
    public void facilityPriceRuleAndFaqTabsShowTheRoomsLists() {
        MainActivity main = signIn("operator", "operator123");
        HouseDetailActivity detail = detail(main, "101");

        showTab(detail, 1);
        RecyclerView facilities = detail.findViewById(R.id.rv_house_facility);
        waitUntil("the facilities", () -> facilities.getAdapter() != null);
        List<List<String>> shown = rows(facilities);
        assertEquals(4, shown.size());
        // Each row's texts come back in order: the facility group name, then its items joined by
        // commas.
        assertEquals(java.util.Arrays.asList("厨房", "冰箱,微波炉"), shown.get(0));

        showTab(detail, 2);
        RecyclerView prices = detail.findViewById(R.id.recyclerView);
        // The price rules page uses the shared recyclerView id, so the wait also needs at least
        // one item before the rows are read.
        waitUntil("the price rules", () -> prices.getAdapter() != null && prices.getAdapter().getItemCount() > 0);
        shown = rows(prices);
        assertEquals(3, shown.size());
        // Row 1 is the second rule, its name and its price per night.
        assertEquals(java.util.Arrays.asList("周末价", "458元/晚"), shown.get(1));

        showTab(detail, 3);
        RecyclerView faq = detail.findViewById(R.id.rv_house_faq);
        waitUntil("the FAQ", () -> faq.getAdapter() != null);
        shown = rows(faq);
        assertEquals(2, shown.size());
        assertTrue(shown.get(0).contains("可以提前入住吗？"));
    }

    @Test
    public void photosOpenByCategoryInAGridAndAPagerAndOneIsSaved() {
        MainActivity main = signIn("operator", "operator123");
        HouseDetailActivity detail = detail(main, "101");
        showTab(detail, 4);
        RecyclerView categories = detail.findViewById(R.id.rv_house_photo_type);
        waitUntil("the photo categories", () -> categories.getAdapter() != null);
        List<List<String>> shown = rows(categories);
        assertEquals(3, shown.size());
        assertEquals("客厅", shown.get(0).get(0));

        // The category's "more" control opens the photo grid for that category, here the first
        // one, 客厅.
        row(categories, 0).findViewById(R.id.layout_photo_more).performClick();
        HousePhotoActivity grid = open(HousePhotoActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("客厅", text(grid, R.id.tv_photo_type_name));
        RecyclerView photos = grid.findViewById(R.id.tv_house_photo);
        assertEquals(2, photos.getAdapter().getItemCount());

        row(photos, 1).findViewById(R.id.sdv_house_photo).performClick();
        // Opening the second photo starts the pager at it, so the page label reads 2/2 before any
        // swipe.
        LargePhotoActivity large = open(LargePhotoActivity.class, nextStarted(grid));
        assertEquals("2/2", text(large, R.id.tv_photo_page));
        ViewPager pager = large.findViewById(R.id.vp_house_photo);
        pager.setCurrentItem(0, false);
        assertEquals("1/2", text(large, R.id.tv_photo_page));
        // Back on the second page, whose photo is the one saved below.
        pager.setCurrentItem(1, false);

        shadowOf(Looper.getMainLooper()).idle();
        View photo = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i).findViewById(R.id.sdv_large_photo);
            // Pages lie side by side, so the page whose left edge equals the pager's scroll offset
            // is the one on screen.
            if (page != null && pager.getChildAt(i).getLeft() == pager.getScrollX()) photo = page;
        }
        assertNotNull(photo);
        photo.performLongClick();
        Dialog save = ShadowDialog.getLatestDialog();
        assertTrue(save.isShowing());
        save.findViewById(R.id.tv_save).performClick();

        // Saving first asks for the storage permission; the test grants it and passes the result
        // back by hand with the same request code.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(large).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        large.onRequestPermissionsResult(shadowOf(large).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        DownloadManager downloads = (DownloadManager) large.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download must be queued after the grant.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = null;
        // The id of the queued request is not fixed, so ids 0 to 4 are tried until one returns a
        // request.
        for (long id = 0; request == null && id < 5; id++) request = shadowOf(downloads).getRequest(id);
        assertEquals("http://img.lodging.example/rooms/101/living2.jpg", shadowOf(request).getUri().toString());

        // A download-complete broadcast is what the screen answers with the success toast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void houseRowsReusedForRoomsWithoutAPriceShowNoPrice() {
        // The copy template is the first room with its price removed, so eight unpriced rooms are
        // added with ids 301 to 308.
        JsonObject template = server.data().getAsJsonArray("rooms").get(0).getAsJsonObject().deepCopy();
        template.remove("price");
        addRoomCopies(template, 300, 8, "待定价房源");
        MainActivity main = signIn("operator", "operator123");
        HouseFragment house = houseTab(main);
        RecyclerView list = in(house, R.id.recyclerView);
        int unpriced = 0;
        // Row 0 is the count header, so the loop starts at 1; rows fetched further down reuse
        // views bound earlier to priced rooms.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            String name = ((TextView) row.findViewById(R.id.roomName)).getText().toString();
            String price = ((TextView) row.findViewById(R.id.price)).getText().toString();
            if (name.startsWith("待定价房源")) {
                unpriced++;
                // An unpriced room must show an empty price, not a price left over from the room
                // its view showed before.
                assertEquals(name, "", price);
            } else {
                assertTrue(name + " " + price, price.startsWith("￥"));
            }
        }
        // More than four of the eight unpriced copies must be checked, so that enough reused rows
        // are covered.
        assertTrue(unpriced > 4);
    }

    @Test
    public void faqRowsReusedForOtherQuestionsFollowTheirOwnExpandedState() {
        synchronized (server.data()) {
            com.google.gson.JsonArray faq = server.data().getAsJsonArray("rooms").get(0).getAsJsonObject().getAsJsonArray("faq");
            // Questions 3 to 24 are copies of the first one with new ids and titles; with the two
            // questions already there this makes 24.
            for (int n = 3; n <= 24; n++) {
                JsonObject f = faq.get(0).getAsJsonObject().deepCopy();
                f.addProperty("id", n);
                f.addProperty("title", "问题" + n);
                faq.add(f);
            }
        }
        MainActivity main = signIn("operator", "operator123");
        HouseDetailActivity detail = detail(main, "101");
        showTab(detail, 3);
        RecyclerView faq = detail.findViewById(R.id.rv_house_faq);
        waitUntil("the FAQ", () -> faq.getAdapter() != null && faq.getAdapter().getItemCount() == 24);
        rows(faq);
        // Only the rows attached at this moment are expanded.
        int opened = faq.getChildCount();
        for (int i = 0; i < opened; i++) faq.getChildAt(i).findViewById(R.id.layout_faq_expand).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first attached row must now show its expanded part.
        assertEquals(View.VISIBLE, faq.getChildAt(0).findViewById(R.id.layout_expand_faq).getVisibility());

        // Rows from two past the expanded ones to the end must stay collapsed even when they reuse
        // the views of expanded rows.
        for (int i = opened + 2; i < 24; i++)
            assertEquals("question " + i, View.GONE, row(faq, i).findViewById(R.id.layout_expand_faq).getVisibility());
    }

    @Test
    public void afterTheNoPermissionAnswerTheFilterStillOpens() {
        MainActivity main = signIn("visitor", "visitor123");
        ViewGroup nav = main.findViewById(R.id.bnv_bottom_navigate);
        nav.getChildAt(1).performClick();
        String noPermission = main.getString(R.string.no_permission_house);
        waitUntil("the no-permission state", () -> main.findViewById(R.id.stateLayout) != null
                && texts(main.findViewById(R.id.stateLayout)).contains(noPermission));
        HouseFragment house = null;
        // The fragment is taken from the manager directly, since houseTab would wait for a list
        // answer that this account does not get.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof HouseFragment) house = (HouseFragment) f;
        in(house, R.id.tab_all).performClick();
        // The filter popup must still open while the no-permission state is shown.
        assertTrue("the filter opens", house.getPop().isShowing());
    }

    @Test
    public void aNewDoorPasswordReachesOnlyThatRoomsRow() {
        // room 1101, whose id holds 101
        synchronized (server.data()) {
            // The copy keeps room 101's data, so its password is still 246810 unless a save for
            // 101 also changes it.
            JsonObject copy = server.data().getAsJsonArray("rooms").get(0).getAsJsonObject().deepCopy();
            copy.addProperty("id", "1101");
            copy.addProperty("name", "望京SOHO一居B");
            server.data().getAsJsonArray("rooms").add(copy);
        }
        MainActivity main = signIn("operator", "operator123");
        HouseFragment house = houseTab(main);
        roomRow(house, "101").findViewById(R.id.lockType).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_dialog)).setText("135790");
        dialog.findViewById(R.id.okBtn).performClick();
        waitUntil("the toast", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        roomRow(house, "1101").findViewById(R.id.lockType).performClick();
        // Room 1101's hint is unchanged, so the new password went only to the row whose whole id
        // is 101.
        assertEquals("246810", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_dialog)).getHint().toString());
        ShadowDialog.getLatestDialog().dismiss();
        roomRow(house, "101").findViewById(R.id.lockType).performClick();
        assertEquals("135790", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_dialog)).getHint().toString());
    }

    @Test
    public void leavingTheDetailBeforeItsTabsAnswerIsNoCrash() {
        MainActivity main = signIn("operator", "operator123");
        roomRow(houseTab(main), "101").performClick();
        Intent intent = nextStarted(main);
        // The fault is set after the row click and before the detail screen is built, so it
        // applies to the detail's requests under /rooms/101/.
        server.fault("/rooms/101/", 200, 0, 1000);
        org.robolectric.android.controller.ActivityController<HouseDetailActivity> screen =
                org.robolectric.Robolectric.buildActivity(HouseDetailActivity.class, intent).setup();
        // Tabs 1, 3 and 4 each start their request; then the screen goes through pause, stop and
        // destroy.
        for (int tab : new int[]{1, 3, 4}) showTab(screen.get(), tab);
        screen.pause().stop().destroy();

        // The calls still in flight end after the activity is destroyed, and the looper runs so
        // that their answers arrive there; the test passes if nothing throws.
        letCallsInFlightEnd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
