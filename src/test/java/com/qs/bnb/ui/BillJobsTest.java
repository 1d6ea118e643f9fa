/*
 * Robolectric tests of the landlord's money screens: monthly bills, confirming a bill, a bill's
 * detail with its drill-down, the rent list and the rent payment info. Each is reached by signing
 * in as the landlord and tapping the third bottom-navigation item. Month pages are fragments in a
 * ViewPager, each identified by a yyyy-MM month string stored in its arguments under "bill_date"
 * or "rent_date". The page and stateShowing helpers find the fragment for a month and return its
 * list or its state view. Rows are located by the name they show, and results are checked against
 * the server's JSON data, which the tests read or change only while holding its lock. The two
 * month constants come from the current date, so tab titles and bill periods are computed at run
 * time.
 */
package com.qs.bnb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qs.bnb.JobTest;
import com.qs.bnb.R;
import com.qs.bnb.ui.activity.BillDetailActivity;
import com.qs.bnb.ui.activity.BillOrderDetailActivity;
import com.qs.bnb.ui.activity.BillOrderListActivity;
import com.qs.bnb.ui.activity.LandlordBillActivity;
import com.qs.bnb.ui.activity.MainActivity;
import com.qs.bnb.ui.activity.RentListActivity;
import com.qs.bnb.ui.activity.RentPayInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.YearMonth;
import java.util.List;

/** The landlord's monthly bills, confirming one, a bill's detail, the rent list and its payment info. */
public class BillJobsTest extends JobTest {

    /**
     * YearMonth.toString gives yyyy-MM, the same shape as the month keys in the fragments'
     * arguments. In January, minusMonths moves LAST_MONTH back across the year boundary.
     */
    private static final String THIS_MONTH = YearMonth.now().toString();
    private static final String LAST_MONTH = YearMonth.now().minusMonths(1).toString();

    /** Signs the landlord in and taps the statistics tab, the landlord dashboard. */
    private static MainActivity dashboard() {
        MainActivity main = signIn("landlord", "landlord123");
        ViewGroup nav = main.findViewById(R.id.bnv_bottom_navigate);
        // Child 2 of the bottom navigation view is its third item, the statistics tab.
        nav.getChildAt(2).performClick();
        // The dashboard counts as loaded only once the bill-more icon both exists and is VISIBLE.
        waitUntil("the dashboard", () -> main.findViewById(R.id.iv_bill_more) != null
                && main.findViewById(R.id.iv_bill_more).getVisibility() == View.VISIBLE);
        return main;
    }

    /**
     * Opens the landlord bill screen from the dashboard. The activity is built from the intent the
     * dashboard fired on the tap.
     */
    private static LandlordBillActivity bills() {
        MainActivity main = dashboard();
        main.findViewById(R.id.layout_landlord_bill).performClick();
        return open(LandlordBillActivity.class, nextStarted(main));
    }

    /**
     * Opens the rent list the same way, through the dashboard's rent-bill entry.
     */
    private static RentListActivity rents() {
        MainActivity main = dashboard();
        main.findViewById(R.id.layout_rent_bill).performClick();
        return open(RentListActivity.class, nextStarted(main));
    }

    /** The list of the month's page, once its rows have arrived. */
    private static RecyclerView page(AppCompatActivity screen, String key, String month) {
        // The lambda can only capture effectively final locals, so it stores the list it finds in
        // a one-element array.
        RecyclerView[] list = new RecyclerView[1];
        waitUntil("the " + month + " page", () -> {
            // Scans the current fragments for the one whose argument under key equals the month
            // and whose view exists. The wait ends only when that page's list has at least one
            // item, so an empty page keeps it waiting.
            for (Fragment f : screen.getSupportFragmentManager().getFragments())
                if (f.getArguments() != null && month.equals(f.getArguments().getString(key)) && f.getView() != null)
                    list[0] = f.getView().findViewById(R.id.rv_base_list_fragnent);
            return list[0] != null && list[0].getAdapter().getItemCount() > 0;
        });
        return list[0];
    }

    private static View rowOf(RecyclerView list, int nameId, String name) {
        // The loop starts at position 1 because position 0 is the summary header in these lists.
        // The first row whose name view shows exactly the given text is returned. If no row
        // matches, an AssertionError fails the test.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            TextView named = row.findViewById(nameId);
            if (named != null && name.equals(named.getText().toString())) return row;
        }
        throw new AssertionError("no row for " + name);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * A TabLayout's first child is its strip of tab views, so the position-th child of that strip
     * is the tab's view. Idling half a second lets the pager switch pages and the new page start
     * loading.
     */
    private static void tapTab(TabLayout tabs, int position) {
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String title(String month) {
        String[] p = month.split("-");
        // Reproduces the tab title rule: the year is dropped for the current year and kept for
        // other years, and the month keeps its leading zero. With current year Y, "Y-03" gives
        // "03月" and "(Y-1)-12" gives "(Y-1)年12月".
        return p[0].equals(String.valueOf(YearMonth.now().getYear())) ? p[1] + "月" : p[0] + "年" + p[1] + "月";
    }

    /**
     * Finds a landlord bill in the server data by its item_id string. Callers wrap this in a lock
     * on server.data().
     */
    private static JsonObject bill(String itemId) {
        for (com.google.gson.JsonElement e : server.data().getAsJsonArray("landlord_bills"))
            if (itemId.equals(e.getAsJsonObject().get("item_id").getAsString())) return e.getAsJsonObject();
        throw new AssertionError("no bill " + itemId);
    }

    @Test
    public void monthlyBillsShowATabPerMonthWithItsSummaryAndRows() {
        LandlordBillActivity bills = bills();
        TabLayout tabs = bills.findViewById(R.id.tl_bill_table);
        // Two months of bills give two tabs, ordered oldest first. The pager opens on the last
        // tab, the current month.
        assertEquals(2, tabs.getTabCount());
        assertEquals(title(LAST_MONTH), tabs.getTabAt(0).getText().toString());
        assertEquals(title(THIS_MONTH), tabs.getTabAt(1).getText().toString());
        ViewPager pager = bills.findViewById(R.id.vp_bill);
        assertEquals(1, pager.getCurrentItem());

        tapTab(tabs, 0);
        assertEquals(0, pager.getCurrentItem());
        RecyclerView list = page(bills, "bill_date", LAST_MONTH);
        // Three adapter items: the summary header at 0 and two bill rows, one confirmed and one
        // pending.
        assertEquals(3, list.getAdapter().getItemCount());
        View summary = row(list, 0);
        assertEquals("已结算: 1", text(summary, R.id.tv_settle));
        assertEquals("未结算: 1", text(summary, R.id.tv_unsettle));
        assertTrue(text(summary, R.id.tv_unconfirm_tips).startsWith("您有1笔账单待确认"));
        assertEquals("已确认", text(rowOf(list, R.id.tv_room_name, "望京SOHO一居"), R.id.tv_bill_state));
        View pending = rowOf(list, R.id.tv_room_name, room("102"));
        assertEquals("待确认", text(pending, R.id.tv_bill_state));
        assertEquals(View.VISIBLE, pending.findViewById(R.id.btn_confirm_bill).getVisibility());
        // A pending bill's period runs from the first to the last day of last month. atEndOfMonth
        // supplies 28, 29, 30 or 31 as the month needs.
        assertEquals(LAST_MONTH + "-01 至 " + YearMonth.now().minusMonths(1).atEndOfMonth(), text(pending, R.id.tv_bill_period));
    }

    @Test
    public void confirmingABillRecordsItAndMarksTheRow() {
        LandlordBillActivity bills = bills();
        RecyclerView list = page(bills, "bill_date", THIS_MONTH);
        rowOf(list, R.id.tv_room_name, "望京SOHO一居").findViewById(R.id.btn_confirm_bill).performClick();
        // The confirm button only opens a dialog. The confirmation is sent when the dialog's sure
        // button is tapped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_sure).performClick();

        // The row's state text is polled until the server's answer has redrawn it.
        waitUntil("the confirmed row", () -> "已确认".equals(text(rowOf(list, R.id.tv_room_name, "望京SOHO一居"), R.id.tv_bill_state)));
        assertFalse(dialog.isShowing());
        // After confirming, the button becomes INVISIBLE, not GONE. The other room's bill in the
        // same month must stay pending.
        assertEquals(View.INVISIBLE, rowOf(list, R.id.tv_room_name, "望京SOHO一居").findViewById(R.id.btn_confirm_bill).getVisibility());
        assertEquals("待确认", text(rowOf(list, R.id.tv_room_name, room("102")), R.id.tv_bill_state));
        // The data is checked under its monitor, so a request being handled cannot change it
        // mid-check. Bill 9004 is the one just confirmed and 9005 the untouched one.
        synchronized (server.data()) {
            assertTrue(bill("9004").get("landlord_confirmed").getAsBoolean());
            assertFalse(bill("9005").get("landlord_confirmed").getAsBoolean());
        }
    }

    @Test
    public void billDetailShowsOverviewFormulasAndDrillsDownToEntries() {
        String first = THIS_MONTH + "-01";
        synchronized (server.data()) {
            // Three cost entries for room 101 on the month's first day: two of type 2006 (70 and
            // 90) and one of type 9999 (33). The steps below expect at least two cleaning-fee
            // entries, and 33.00 under the other type.
            server.data().getAsJsonArray("ledger").add(cost("t1", 2006, 70, first));
            server.data().getAsJsonArray("ledger").add(cost("t2", 2006, 90, first));
            server.data().getAsJsonArray("ledger").add(cost("t3", 9999, 33, first));
        }
        LandlordBillActivity bills = bills();
        RecyclerView list = page(bills, "bill_date", THIS_MONTH);
        rowOf(list, R.id.tv_room_name, "望京SOHO一居").performClick();
        BillDetailActivity detail = open(BillDetailActivity.class, nextStarted(bills));
        // The overview is read from the window's decor view, and the wait ends when it shows the
        // room's name.
        waitUntil("the overview", () -> "望京SOHO一居".equals(text(detail.getWindow().getDecorView(), R.id.tv_room_name)));
        assertTrue(text(detail.getWindow().getDecorView(), R.id.tv_income_amount).startsWith("应收金额: "));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_overview_detail).getVisibility());

        detail.findViewById(R.id.iv_income_tips).performClick();
        List<String> formulas = texts(ShadowDialog.getLatestDialog().findViewById(R.id.layout_formula));
        // The income tips dialog lists exactly four formula lines, the first starting with the
        // payable-amount label. It is dismissed so that later dialog lookups find the right
        // dialog.
        assertEquals(4, formulas.size());
        assertTrue(formulas.get(0).startsWith("应付金额"));
        ShadowDialog.getLatestDialog().dismiss();

        detail.findViewById(R.id.tv_bill_detail).performClick();
        // Switching to the detail tab hides the overview (GONE) and shows the per-type list.
        assertEquals(View.GONE, detail.findViewById(R.id.layout_overview_detail).getVisibility());
        RecyclerView types = detail.findViewById(R.id.rv_bill_detail);
        assertEquals(View.VISIBLE, types.getVisibility());

        View cleaning = rowOf(types, R.id.tv_detail_type, "清洁费");
        String count = text(cleaning, R.id.rbg_type_count);
        // Strips every non-digit from the count label, so a label with text around 3 yields the
        // number 3.
        int n = Integer.parseInt(count.replaceAll("\\D", ""));
        assertTrue(n >= 2);
        cleaning.performClick();
        BillOrderListActivity entries = open(BillOrderListActivity.class, nextStarted(detail));
        RecyclerView entryList = entries.findViewById(R.id.rv_bill_order);
        // The entry list holds a total-expense header plus one row per entry, so n entries give n
        // + 1 items.
        assertEquals(n + 1, entryList.getAdapter().getItemCount());
        assertEquals("总支出", text(row(entryList, 0), R.id.tv_balance_title));
        row(entryList, 1).performClick();
        BillOrderDetailActivity entry = open(BillOrderDetailActivity.class, nextStarted(entries));
        assertEquals(View.VISIBLE, entry.findViewById(R.id.layout_clean_fee).getVisibility());
        assertEquals("支出", text(entry.getWindow().getDecorView(), R.id.tv_fee_type));

        // This type's row opens a single entry's detail directly, not an entry list. Its only
        // entry, of 33, is shown with two decimals.
        rowOf(types, R.id.tv_detail_type, "其他").performClick();
        BillOrderDetailActivity other = open(BillOrderDetailActivity.class, nextStarted(detail));
        assertEquals("其他", text(other.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("33.00", text(other.getWindow().getDecorView(), R.id.tv_clean_sum));

        View orders = rowOf(types, R.id.tv_detail_type, "订单收入");
        orders.performClick();
        Intent next = nextStarted(detail);
        // The order-income row may open either an entry list or a single order's detail, and the
        // test accepts both. On the list route it taps the first entry to reach the detail.
        if (next.getComponent().getClassName().equals(BillOrderListActivity.class.getName())) {
            BillOrderListActivity orderList = open(BillOrderListActivity.class, next);
            assertEquals("总收入", text(row(orderList.findViewById(R.id.rv_bill_order), 0), R.id.tv_balance_title));
            row(orderList.findViewById(R.id.rv_bill_order), 1).performClick();
            next = nextStarted(orderList);
        }
        BillOrderDetailActivity order = open(BillOrderDetailActivity.class, next);
        assertEquals(View.VISIBLE, order.findViewById(R.id.layout_order_income).getVisibility());
        // The order number must be one of 1001 to 1009.
        assertTrue(text(order.getWindow().getDecorView(), R.id.tv_order_number).matches("100[1-9]"));
    }

    @Test
    public void rentListShowsEachMonthsTotalAndRows() {
        RentListActivity rents = rents();
        TabLayout tabs = rents.findViewById(R.id.tl_rent_table);
        assertEquals(2, tabs.getTabCount());
        RecyclerView list = page(rents, "rent_date", THIS_MONTH);
        // Header plus two rent rows. The total is shown with a thousands separator, 9,200, and the
        // same total appears on last month's page.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("总应付金额（元）：9,200", text(row(list, 0), R.id.tv_rent_pay));
        assertEquals("4,000", text(rowOf(list, R.id.tv_rent_room_name, "望京SOHO一居"), R.id.tv_pay_num));

        tapTab(tabs, 0);
        assertEquals(0, ((ViewPager) rents.findViewById(R.id.vp_rent_room)).getCurrentItem());
        RecyclerView last = page(rents, "rent_date", LAST_MONTH);
        assertEquals(3, last.getAdapter().getItemCount());
        assertEquals("总应付金额（元）：9,200", text(row(last, 0), R.id.tv_rent_pay));
        // The row's period runs from the first to the last day of last month, computed the same
        // way as for the landlord bills.
        assertEquals(LAST_MONTH + "-01 至 " + YearMonth.now().minusMonths(1).atEndOfMonth(),
                text(rowOf(last, R.id.tv_rent_room_name, room("102")), R.id.tv_bill_period));
    }

    @Test
    public void rentPayInfoShowsThePaymentCardsAndCopiesANumber() {
        RentListActivity rents = rents();
        RecyclerView list = page(rents, "rent_date", THIS_MONTH);
        // Each rent row's pay-info button opens a screen with one card per payment method. Here
        // there are two, the bank card first and then Alipay.
        rowOf(list, R.id.tv_rent_room_name, "望京SOHO一居").findViewById(R.id.rbg_pay_info).performClick();
        RentPayInfoActivity info = open(RentPayInfoActivity.class, nextStarted(rents));
        LinearLayout cards = info.findViewById(R.id.layout_rent_info);
        assertEquals(2, cards.getChildCount());
        List<String> bank = texts(cards.getChildAt(0));
        assertTrue(bank.contains("支付信息1"));
        assertTrue(bank.contains("6225880000000101"));
        assertTrue(bank.contains("招商银行"));
        List<String> alipay = texts(cards.getChildAt(1));
        assertTrue(alipay.contains("支付信息2"));
        assertTrue(alipay.contains("landlord@alipay.example"));

        // Each copy icon puts its value on the clipboard as the primary clip, and the bank copy
        // also toasts success. The Alipay copy then replaces the bank number on the clipboard.
        info.findViewById(R.id.iv_bank_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("6225880000000101", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.iv_ali_copy).performClick();
        assertEquals("landlord@alipay.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Builds one ledger cost entry for room 101 in the JSON shape the server data uses. Only the
     * id, type, amount and date differ between calls.
     */
    private static JsonObject cost(String id, int type, double amount, String date) {
        JsonObject e = new JsonObject();
        e.addProperty("id", id);
        e.addProperty("room_id", "101");
        e.addProperty("kind", "cost");
        e.addProperty("type", type);
        e.addProperty("amount", amount);
        e.addProperty("date", date);
        e.addProperty("person", "张阿姨");
        e.addProperty("remark", "测试");
        e.addProperty("expend_type", "运营支出");
        return e;
    }

    /**
     * Returns a room's name from the server data, looked up by id under the data lock, so
     * assertions follow whatever name the data holds. An unknown id fails the test.
     */
    private static String room(String id) {
        synchronized (server.data()) {
            for (com.google.gson.JsonElement e : server.data().getAsJsonArray("rooms"))
                if (id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject().get("name").getAsString();
        }
        throw new AssertionError("no room " + id);
    }

    /** The shown state view (empty, error) of the month's page whose texts hold the text, or null. */
    private static View stateShowing(AppCompatActivity screen, String key, String month, String text) {
        // Uses the same fragment match as page, skipping pages without arguments, with another
        // month, or without a view. It returns the first state view found, or null when no
        // matching page shows the text.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() == null || !month.equals(f.getArguments().getString(key)) || f.getView() == null) continue;
            View shown = stateShowing(f, text);
            if (shown != null) return shown;
        }
        return null;
    }

    @Test
    public void rentListRetryAnsweredWithAnErrorShowsTheErrorAgainAndTheNextRetryLoads() {
        MainActivity main = dashboard();
        // The fault is set before the screen opens, so the page's first load already fails and
        // shows the retry view.
        server.fault("/contract/rent_room_bills/", 0, 0, 0);
        main.findViewById(R.id.layout_rent_bill).performClick();
        RentListActivity rents = open(RentListActivity.class, nextStarted(main));
        String failed = "加载失败，点击重试";
        waitUntil("the error state", () -> stateShowing(rents, "rent_date", THIS_MONTH, failed) != null);

        // Each pair sets another failing answer, first {500, 0} and then {200, 1}. A tap on the
        // retry view must bring the error state back each time.
        for (int[] answer : new int[][]{{500, 0}, {200, 1}}) {
            server.fault("/contract/rent_room_bills/", answer[0], answer[1], 0);
            stateShowing(rents, "rent_date", THIS_MONTH, failed).performClick();
            waitUntil("the error state after " + answer[0] + "/" + answer[1], () -> stateShowing(rents, "rent_date", THIS_MONTH, failed) != null);
        }
        // Only with the answer set to {200, 0} does the retry load the page's three items, the
        // header and two rows.
        server.fault("/contract/rent_room_bills/", 200, 0, 0);
        stateShowing(rents, "rent_date", THIS_MONTH, failed).performClick();
        assertEquals(3, page(rents, "rent_date", THIS_MONTH).getAdapter().getItemCount());
    }
}
