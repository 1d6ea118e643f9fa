/*
 * Drives the ledger screens of room 101 under Robolectric, from the operating report down to
 * single entries and their receipt pictures. Each test signs in and opens the ledger through
 * ledger(), then switches date pages, filters, categories and entries, and checks the rows against
 * the backend's data in server.data(). ledgerRows finds the BalanceListFragment for a date type
 * and date and waits until its list holds an expected count, which countOf can work out from a
 * direct API call. Some tests first add or copy ledger entries in server.data() under its lock, so
 * the app loads the changed data. A receipt picture only loads once pictureHost serves it and
 * decodePicturesInJava has rebuilt Fresco.
 */
package com.qs.bnb.ui;

import static com.qs.bnb.ui.ReportJobsTest.THIS_MONTH;
import static com.qs.bnb.ui.ReportJobsTest.listOf;
import static com.qs.bnb.ui.ReportJobsTest.page;
import static com.qs.bnb.ui.ReportJobsTest.statsTab;
import static org.junit.Assert.assertEquals;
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
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.qs.bnb.JobTest;
import com.qs.bnb.net.OkHttpManager;
import com.qs.bnb.R;
import com.qs.bnb.bean.BalanceData;
import com.qs.bnb.bean.BalanceType;
import com.qs.bnb.net.ApiService;
import com.qs.bnb.net.api.ReportApi;
import com.qs.bnb.ui.activity.BalanceActivity;
import com.qs.bnb.ui.activity.BalanceDetailActivity;
import com.qs.bnb.ui.activity.BalanceDetailPicActivity;
import com.qs.bnb.ui.activity.BalanceSiftingActivity;
import com.qs.bnb.ui.activity.BalanceSubActivity;
import com.qs.bnb.ui.activity.HouseDetailActivity;
import com.qs.bnb.ui.activity.MainActivity;
import com.qs.bnb.ui.custom.BalanceSiftingItem;
import com.qs.bnb.ui.fragment.BalanceListFragment;
import com.qs.bnb.ui.fragment.ReportMonthFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import javax.imageio.ImageIO;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A room's income and cost ledger, its filters and its entries, against the stand-in backend. */
public class LedgerJobsTest extends JobTest {

    /** Opens the ledger of 望京SOHO一居 (room 101) from its row in this month's operating report. */
    static BalanceActivity ledger(MainActivity main) {
        // rooms is the size of the report list for date type "4" and this month; the report list
        // puts two rows before the rooms, so it is awaited with 2 + rooms rows.
        int rooms = ReportJobsTest.report("4", THIS_MONTH, "").getReportList().size();
        RecyclerView report = listOf(page(statsTab(main), ReportMonthFragment.class, "4", THIS_MONTH), 2 + rooms);
        // Position 2 is therefore the first room's row, and tapping it starts BalanceActivity; the
        // started intent is handed to open.
        row(report, 2).performClick();
        return open(BalanceActivity.class, nextStarted(main));
    }

    /** The ledger list of the page for the date type and value, once it shows the count of rows (summary included). */
    static RecyclerView ledgerRows(BalanceActivity ledger, String dateType, String date, int count) {
        // A one-slot array, because the lambda can only write to effectively final locals; it
        // keeps the last list that matched.
        RecyclerView[] found = new RecyclerView[1];
        waitUntil("the ledger page", () -> {
            // Pages are told apart by their "dataType" and "date" arguments, since several
            // BalanceListFragment pages can sit in the fragment manager at once; a page without a
            // view is skipped.
            for (Fragment f : ledger.getSupportFragmentManager().getFragments())
                if (f instanceof BalanceListFragment && f.isAdded() && f.getView() != null
                        && dateType.equals(f.getArguments().getString("dataType")) && date.equals(f.getArguments().getString("date"))) {
                    RecyclerView list = f.getView().findViewById(R.id.rv_report_list_fragment);
                    // Only an exact item count matches, so a page still showing an earlier or
                    // partial load keeps the wait going.
                    if (list.getAdapter().getItemCount() == count) found[0] = list;
                }
            return found[0] != null;
        });
        return found[0];
    }

    /** Category name and sum of each ledger row after the summary. */
    static List<String> categories(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Starts at 1 to skip the summary row; each row's texts are joined with single spaces, as
        // in "清洁费 共2条 160.00" or a group heading like "支出 4485.50".
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) out.add(String.join(" ", texts(row(list, i))));
        return out;
    }

    @Test
    public void ledgerShowsMonthYearAndPeriodPagesWithPiesAndCategories() {
        MainActivity main = signIn("operator", "operator123");
        BalanceActivity ledger = ledger(main);
        // The month page is the one selected when the ledger opens.
        assertTrue(ledger.findViewById(R.id.tv_month_balance).isSelected());
        // The expected count comes from countOf, so it follows whatever this month's data in the
        // backend gives.
        RecyclerView month = ledgerRows(ledger, "4", THIS_MONTH, countOf("4", THIS_MONTH));
        assertTrue(texts(row(month, 0)).contains("望京SOHO一居"));

        ledger.findViewById(R.id.tv_year_balance).performClick();
        assertEquals(View.VISIBLE, ledger.findViewById(R.id.layout_year_balance).getVisibility());
        String year = String.valueOf(LocalDate.now().getYear());
        // The year page uses date type "3" with the current year as its date.
        ledgerRows(ledger, "3", year, countOf("3", year));

        ledger.findViewById(R.id.tv_period_balance).performClick();
        // The period page uses date type "2" and an empty date; its 10 rows are the summary, 2
        // group headings, 2 income and 5 cost categories.
        RecyclerView period = ledgerRows(ledger, "2", "", 10);
        View summary = row(period, 0);
        assertEquals("3240.00", ((TextView) summary.findViewById(R.id.tv_total_income)).getText().toString());
        assertEquals("4485.50", ((TextView) summary.findViewById(R.id.tv_total_pay)).getText().toString());
        // Profit is income minus cost: 3240.00 − 4485.50 = −1245.50.
        assertEquals("-1245.50", ((TextView) summary.findViewById(R.id.tv_total_profit)).getText().toString());
        // The pie legends print amounts without fixed decimals ("3240.0", "4485.5"), unlike the
        // two-decimal totals above.
        assertEquals(Arrays.asList("收入:  3240.0"), texts(summary.findViewById(R.id.layout_all_income_detail)));
        assertEquals(Arrays.asList("支出:  4485.5"), texts(summary.findViewById(R.id.layout_all_cost_detail)));
        assertEquals(Arrays.asList("收入 3240.00", "订单收入 共3条 3140.00", "额外订单收入 100.00", "支出 4485.50", "房租 4000.00",
                "水电燃气 230.50", "清洁费 共2条 160.00", "额外订单支出 50.00", "其他 45.00"), categories(period));

        // The room area of the summary opens the room's detail screen, passing "101" as "roomid".
        summary.findViewById(R.id.layout_room_detail).performClick();
        Intent house = nextStarted(ledger);
        assertEquals(HouseDetailActivity.class.getName(), house.getComponent().getClassName());
        assertEquals("101", house.getStringExtra("roomid"));
    }

    /** The row count of a ledger page as the backend's answer makes it: summary, each group's heading and its categories. */
    static int countOf(String dateType, String date) {
        try {
            // Asks the same ledger API synchronously for room 101 with the given date type and
            // date.
            BalanceData data = ApiService.Companion.create(ReportApi.class).getIncomeCostList(101L, "", dateType, date).execute().body().getData();
            int count = 1;
            // The count starts at 1 for the summary, and each group adds its heading plus one row
            // per sub type; for the period page that is 1 + (1 + 2) + (1 + 5) = 10.
            for (BalanceType group : data.getList()) count += 1 + group.getSubType().size();
            return count;
        } catch (java.io.IOException e) {
            // An IOException becomes an AssertionError so the test fails here instead of waiting
            // on a count.
            throw new AssertionError(e);
        }
    }

    @Test
    public void ledgerFiltersByCostOrIncomeAndByTheChosenTypes() {
        MainActivity main = signIn("operator", "operator123");
        BalanceActivity ledger = ledger(main);
        ledger.findViewById(R.id.tv_period_balance).performClick();
        ledgerRows(ledger, "2", "", 10);

        ledger.findViewById(R.id.tv_title_balance).performClick();
        // Tapping the title shows a popup to pick income or cost; the shadow application hands
        // back the latest popup.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.layout_income).performClick();
        assertEquals("收入", ((TextView) ledger.findViewById(R.id.tv_title_balance)).getText().toString());
        // With income only, the page keeps 4 rows: summary, the income heading and its 2
        // categories.
        RecyclerView income = ledgerRows(ledger, "2", "", 4);
        assertEquals(Arrays.asList("收入 3240.00", "订单收入 共3条 3140.00", "额外订单收入 100.00"), categories(income));
        // The summary's income/cost block stays visible under the filter.
        assertEquals(View.VISIBLE, row(income, 0).findViewById(R.id.layout_income_cost).getVisibility());

        ledger.findViewById(R.id.tv_title_balance).performClick();
        pop.getContentView().findViewById(R.id.layout_pay).performClick();
        // With cost only: summary, heading and 5 categories make 7 rows.
        ledgerRows(ledger, "2", "", 7);

        ledger.findViewById(R.id.iv_balance_sifting).performClick();
        ShadowActivity.IntentForResult started = shadowOf(ledger).getNextStartedActivityForResult();
        // The sifting screen is started for a result with request code 99.
        assertEquals(99, started.requestCode);
        Intent siftingIntent = started.intent;
        BalanceSiftingActivity sifting = open(BalanceSiftingActivity.class, siftingIntent);
        assertEquals("支出筛选", ((TextView) sifting.findViewById(R.id.tv_balance_title)).getText().toString());
        ViewGroup groups = sifting.findViewById(R.id.layout_sifting);
        // Only one group of chips appears, since the ledger is filtered to costs.
        assertEquals(1, groups.getChildCount());
        BalanceSiftingItem costs = (BalanceSiftingItem) groups.getChildAt(0);
        ViewGroup chips = costs.findViewById(R.id.tag_flow_item);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) names.add(texts(chips.getChildAt(i)).get(0));
        // The chips list every cost type, including 中介服务费, which has no entries in the period.
        assertEquals(Arrays.asList("房租", "水电燃气", "清洁费", "中介服务费", "额外订单支出", "其他"), names);
        // The third chip is 清洁费; confirming finishes the screen with result code 100 and "sifting"
        // set to "2006".
        chips.getChildAt(2).performClick();
        sifting.findViewById(R.id.tv_sifting_sure).performClick();
        assertTrue(sifting.isFinishing());
        assertEquals(100, shadowOf(sifting).getResultCode());
        Intent chosen = shadowOf(sifting).getResultIntent();
        assertEquals("2006", chosen.getStringExtra("sifting"));

        // The result is handed to the ledger by hand; the page then shows the summary, the cost
        // heading and the one chosen category, 3 rows.
        shadowOf(ledger).receiveResult(siftingIntent, 100, chosen);
        RecyclerView cleaning = ledgerRows(ledger, "2", "", 3);
        assertEquals(Arrays.asList("支出 160.00", "清洁费 共2条 160.00"), categories(cleaning));
    }

    /**
     * Kept in a static field, so every call after the first returns the same server and port.
     */
    private static HttpServer pictures;

    /** Serves one small JPEG at every path, standing in for the receipt pictures' image host. */
    static String pictureHost() throws Exception {
        if (pictures == null) {
            // A blank 40×30 RGB image encoded as JPEG by ImageIO gives the bytes sent for every
            // request.
            BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", jpeg);
            byte[] bytes = jpeg.toByteArray();
            // Port 0 lets the system pick a free port, which the returned URL reads back; a
            // backlog of 0 means the system default.
            pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // The context "/" matches every path, so the receipt and its "_l.jpg" variant get the
            // same image.
            pictures.createContext("/", exchange -> {
                exchange.getResponseHeaders().add("Content-Type", "image/jpeg");
                // The length is sent in the headers before the body is written, and close ends the
                // exchange.
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            pictures.start();
        }
        return "http://127.0.0.1:" + pictures.getAddress().getPort();
    }

    /**
     * The host's part: Robolectric has no native code for Fresco's memory chunks, so the image
     * pipeline is set up again, as the app sets it up, with Java memory.
     */
    static void decodePicturesInJava() {
        // Fresco has to be shut down before it can be initialised again; the pipeline is built on
        // the app's OkHttp client from OkHttpManager, and BUFFER_MEMORY with native code disabled
        // keeps decoding in Java memory.
        Fresco.shutDown();
        Fresco.initialize(RuntimeEnvironment.getApplication(), OkHttpImagePipelineConfigFactory
                .newBuilder(RuntimeEnvironment.getApplication(), OkHttpManager.Companion.getInstance().build())
                .setDownsampleEnabled(true)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());
    }

    /** Eleven more cleaning costs of room 101, 40 days ago and before, so the category pages on. */
    private static void addCleaningEntries() {
        // The ledger JSON is changed while holding the lock on server.data(), so no request reads
        // it half changed.
        synchronized (server.data()) {
            JsonArray entries = server.data().getAsJsonArray("ledger");
            for (int i = 0; i < 11; i++) {
                JsonObject e = new JsonObject();
                // Ids run "790" to "7910" and type 2006 is 清洁费.
                e.addProperty("id", "79" + i);
                e.addProperty("room_id", "101");
                e.addProperty("kind", "cost");
                e.addProperty("type", 2006);
                // Amounts are 10 to 20, together 165; with the 160.00 already in the category that
                // makes the 325.00 over 13 entries checked below.
                e.addProperty("amount", 10 + i);
                // Dates run from 40 to 50 days back.
                e.addProperty("date", LocalDate.now().minusDays(40 + i).toString());
                e.addProperty("person", "张阿姨");
                e.addProperty("remark", "保洁" + i);
                e.addProperty("expend_type", "运营支出");
                entries.add(e);
            }
        }
    }

    /**
     * Robolectric's native graphics mode is used so the receipt picture is really drawn.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ledgerCategoryListsItsEntriesPageByPageAndAnEntryShowsItsDetailAndReceipt() throws Exception {
        addCleaningEntries();
        String receipt = pictureHost() + "/receipts/7002.jpg";
        synchronized (server.data()) {
            // Entry "7002" gets the receipt URL as its "image".
            for (JsonElement e : server.data().getAsJsonArray("ledger"))
                if ("7002".equals(e.getAsJsonObject().get("id").getAsString())) e.getAsJsonObject().addProperty("image", receipt);
        }
        MainActivity main = signIn("operator", "operator123");
        decodePicturesInJava();
        BalanceActivity ledger = ledger(main);
        ledger.findViewById(R.id.tv_period_balance).performClick();
        RecyclerView period = ledgerRows(ledger, "2", "", 10);
        // Item 6 of categories() is 清洁费: 2 + 11 = 13 entries, 160.00 + 165.00 = 325.00.
        assertEquals("清洁费 共13条 325.00", categories(period).get(6));

        // categories() skips the summary, so its item 6 is list position 7; a category with
        // several entries opens its own list, keyed by "type".
        row(period, 7).performClick();
        Intent subIntent = nextStarted(ledger);
        assertEquals("2006", subIntent.getStringExtra("type"));
        BalanceSubActivity sub = open(BalanceSubActivity.class, subIntent);
        assertEquals("清洁费", ((TextView) sub.findViewById(R.id.balance_title)).getText().toString());
        RecyclerView entriesList = sub.findViewById(R.id.recyclerView);
        // The first page holds the total row plus 10 entries.
        waitUntil("the first page", () -> entriesList.getAdapter().getItemCount() == 1 + 10);
        assertEquals(Arrays.asList("支出合计", "325.00"), texts(row(entriesList, 0)));
        // Asking for row 10, the last of the first page, makes the screen fetch the next page,
        // bringing the list to 1 + 13.
        row(entriesList, 10);
        waitUntil("the next page", () -> entriesList.getAdapter().getItemCount() == 1 + 13);

        row(entriesList, 1).performClick();
        BalanceDetailActivity entry = open(BalanceDetailActivity.class, nextStarted(sub));
        // The detail rows' texts are flattened into one list so values can be found wherever they
        // sit.
        List<String> shown = rows(entry.findViewById(R.id.recyclerView)).stream().reduce(new ArrayList<>(), (a, b) -> { a.addAll(b); return a; });
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("清洁费", "80.00", "张阿姨", "退房保洁")));

        // The ledger page is still there after the sub screens; position 6 is 水电燃气, whose single
        // entry opens straight into its detail.
        RecyclerView categories = ledgerRows(ledger, "2", "", 10);
        row(categories, 6).performClick();
        BalanceDetailActivity receiptEntry = open(BalanceDetailActivity.class, nextStarted(ledger));
        RecyclerView detail = receiptEntry.findViewById(R.id.recyclerView);
        // The receipt picture is in the last row of the detail list.
        View picture = row(detail, detail.getAdapter().getItemCount() - 1).findViewById(R.id.itemValuePic);
        // The app asks for the large variant, named by putting "_l" before ".jpg".
        String large = receipt.replace(".jpg", "_l.jpg");
        saveWithPermission(receiptEntry, picture, large, 1);

        // The permission is revoked so the save from the picture screen has to ask for it again,
        // giving the second download.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        picture.performClick();
        Intent picIntent = nextStarted(receiptEntry);
        assertEquals(large, picIntent.getStringExtra("img_url"));
        BalanceDetailPicActivity pic = open(BalanceDetailPicActivity.class, picIntent);
        saveWithPermission(pic, row(pic.findViewById(R.id.recyclerView), 0).findViewById(R.id.image), large, 2);
    }

    /** Long-presses the loaded picture, saves it, grants the storage permission and checks the download. */
    static void saveWithPermission(Activity screen, View picture, String url, int count) {
        // Retries the long press until a listener handles it, which happens once the picture has
        // loaded.
        waitUntil("the loaded picture", picture::performLongClick);
        Dialog save = ShadowDialog.getLatestDialog();
        assertTrue(save.isShowing());
        save.findViewById(R.id.tv_save).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not deliver permission answers, so the granted result is passed to the
        // screen by hand.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        DownloadManager manager = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        // count is the total of downloads queued so far in the test, 1 after the first save and 2
        // after the second.
        assertEquals(count, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = null;
        // Ids from 0 up to count are scanned and the last one found is kept, so the newest request
        // is checked whichever id it was given.
        for (long id = 0; id <= count; id++) if (shadowOf(manager).getRequest(id) != null) request = shadowOf(manager).getRequest(id);
        assertEquals(url, shadowOf(request).getUri().toString());
    }

    @Test
    public void ledgerCategoryWhoseEntriesAnswerAnHttpErrorShowsNoRows() {
        MainActivity main = signIn("operator", "operator123");
        BalanceActivity ledger = ledger(main);
        ledger.findViewById(R.id.tv_period_balance).performClick();
        RecyclerView period = ledgerRows(ledger, "2", "", 10);
        assertEquals("清洁费 共2条 160.00", categories(period).get(6));
        // From here on the category entries endpoint answers with status 500.
        server.fault("/finance/income_cost/list/single_type/", 500, 0, 0);
        row(period, 7).performClick();
        BalanceSubActivity sub = open(BalanceSubActivity.class, nextStarted(ledger));
        // All pending calls are let finish before the list is read, so an empty list is the
        // settled outcome.
        letCallsInFlightEnd();
        RecyclerView entries = sub.findViewById(R.id.recyclerView);
        assertEquals(List.of(), rows(entries));
        assertEquals(0, entries.getAdapter().getItemCount());
    }

    @Test
    public void theLedgerHasNoSortBarAndARecreatedPageLoadsAgain() {
        MainActivity main = signIn("operator", "operator123");
        BalanceActivity ledger = ledger(main);
        ledger.findViewById(R.id.tv_period_balance).performClick();
        RecyclerView period = ledgerRows(ledger, "2", "", 10);
        Fragment page = null;
        // The fragment owning the period list is found by identity of its RecyclerView.
        for (Fragment f : ledger.getSupportFragmentManager().getFragments())
            if (f instanceof BalanceListFragment && f.getView() != null && f.getView().findViewById(R.id.rv_report_list_fragment) == period) page = f;
        // Asking for the last row scrolls the list, and the sort bar still stays hidden.
        row(period, 9);
        assertEquals("no sort bar", View.GONE, page.getView().findViewById(R.id.layout_suspension).getVisibility());

        // another month's rent, then the page's view is destroyed and made again
        synchronized (server.data()) {
            // The first ledger entry is the 4000.00 rent; deepCopy keeps the new id off the
            // original entry.
            JsonObject rent = server.data().getAsJsonArray("ledger").get(0).getAsJsonObject().deepCopy();
            rent.addProperty("id", "7990");
            server.data().getAsJsonArray("ledger").add(rent);
        }
        // Detaching and attaching with commitNow destroys the page's view and builds it again at
        // once, which makes the page load again.
        ledger.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        ledger.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        Fragment again = page;
        // The new cost total is 4485.50 + 4000.00 = 8485.50.
        waitUntil("the new total", () -> {
            RecyclerView list = again.getView().findViewById(R.id.rv_report_list_fragment);
            return list.getAdapter().getItemCount() > 0
                    && "8485.50".equals(((TextView) row(list, 0).findViewById(R.id.tv_total_pay)).getText().toString());
        });
        RecyclerView list = again.getView().findViewById(R.id.rv_report_list_fragment);
        // The copy lands in the existing 房租 category, so the row count stays 10 while 房租 shows 2
        // entries and 8000.00.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("支出:  8485.5"), texts(row(list, 0).findViewById(R.id.layout_all_cost_detail)));
        assertEquals("房租 共2条 8000.00", String.join(" ", texts(row(list, 5))));
    }

    @Test
    public void aRetryAfterAFailedPageShowsTheEntriesOnce() {
        addCleaningEntries();
        BalanceActivity ledger = ledger(signIn("operator", "operator123"));
        ledger.findViewById(R.id.tv_period_balance).performClick();
        row(ledgerRows(ledger, "2", "", 10), 7).performClick();
        BalanceSubActivity sub = open(BalanceSubActivity.class, nextStarted(ledger));
        RecyclerView entriesList = sub.findViewById(R.id.recyclerView);
        waitUntil("the first page", () -> entriesList.getAdapter().getItemCount() == 1 + 10);

        // The next page's request is made to fail, after which the screen hides the list.
        server.fault("/finance/income_cost/list/single_type/", 0, 0, 0);
        row(entriesList, 10);
        waitUntil("the error", () -> entriesList.getVisibility() == View.GONE);
        // Normal answers are restored before the retry is tapped.
        server.fault("/finance/income_cost/list/single_type/", 200, 0, 0);
        ViewGroup state = sub.findViewById(R.id.stateLayout);
        View retry = null;
        // The retry view is taken as the visible child of the state layout.
        for (int i = 0; i < state.getChildCount(); i++)
            if (state.getChildAt(i).getVisibility() == View.VISIBLE) retry = state.getChildAt(i);
        retry.performClick();
        // The retry reloads from the first page; the wait ends once the list is back and no
        // request is running.
        waitUntil("the first page again", () -> entriesList.getVisibility() == View.VISIBLE && !sub.getRequestingData());
        row(entriesList, 0);
        // Asking for the last row loads the remaining pages until getHasMore is false.
        row(entriesList, entriesList.getAdapter().getItemCount() - 1);
        waitUntil("the last page", () -> !sub.getHasMore() && !sub.getRequestingData());
        // Exactly 1 + 13 rows means the retried page added no duplicate entries.
        assertEquals(1 + 13, entriesList.getAdapter().getItemCount());
    }
}
