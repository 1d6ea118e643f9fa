/*
 * Drives the order screens end to end under Robolectric against a fake backend whose JSON store,
 * server.data(), the tests read after each action and sometimes seed before it. openOrder signs
 * in, opens the room calendar and taps a day into the order detail, and it sets the main and room
 * fields so later waits can watch the home thumbnail and the calendar redraw. The pick,
 * pickOnceLoaded and pickDateTime helpers work the app's dialogs, and subForm relays a child
 * screen's result back to the order form. Every read of the store takes the store's lock, so a
 * read never overlaps a write from a request still running.
 */
package com.qs.bnb.ui;

import static com.qs.bnb.ui.RoomCalendarJobsTest.openRoomCalendar;
import static com.qs.bnb.ui.RoomCalendarJobsTest.stateDay;
import static com.qs.bnb.ui.RoomCalendarJobsTest.tap;
import static com.qs.bnb.ui.RoomCalendarJobsTest.thumbnail;
import static com.qs.bnb.ui.RoomCalendarJobsTest.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.aigestudio.wheelpicker.WheelPicker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qs.bnb.JobTest;
import com.qs.bnb.R;
import com.qs.bnb.ui.activity.AddCustomerActivity;
import com.qs.bnb.ui.activity.EditOrderActivity;
import com.qs.bnb.ui.activity.ExtraIncomActivity;
import com.qs.bnb.ui.activity.MainActivity;
import com.qs.bnb.ui.activity.OrderDetailActivity;
import com.qs.bnb.ui.activity.OrderQRCodeActiivty;
import com.qs.bnb.ui.activity.RoomAllOrderActivity;
import com.qs.bnb.ui.activity.SendMessageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.util.List;

/** An order's detail and its changes, its message, door code and ID link. */
public class OrderJobsTest extends JobTest {

    /**
     * Home screen from the last openOrder call; the cancel test reads its room thumbnail before
     * and after the change.
     */
    private MainActivity main;
    /**
     * Room calendar screen, set by openOrder or directly by tests that start from the calendar;
     * stateDay reads it to check redraws after a form closes.
     */
    private RoomAllOrderActivity room;

    /** Lets the calls still in flight end here, so that none answers into the next test. */
    /** Opens the order detail from a day of the room's calendar, as a user does. */
    private OrderDetailActivity openOrder(String roomName, LocalDate day, String guest) {
        main = signIn("operator", "operator123");
        room = openRoomCalendar(main, roomName);
        tap(room.findViewById(R.id.rv_order_state_calendar), 12, day);
        OrderDetailActivity detail = open(OrderDetailActivity.class, nextStarted(room));
        waitUntil("the order", () -> texts(detail.getWindow().getDecorView()).contains(guest));
        return detail;
    }

    /**
     * Texts of the whole view tree, in the order texts returns them; containsAll checks in the
     * tests ignore that order.
     */
    private static List<String> shown(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    /**
     * Scans the stored orders by id under the lock and returns a deep copy, so asserts made after
     * the lock is released see the order as it was. Returns null when no order has the id, which
     * the delete test relies on.
     */
    private static JsonObject storedOrder(String id) {
        synchronized (server.data()) {
            for (JsonElement e : server.data().getAsJsonArray("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (id.equals(o.get("id").getAsString())) return o.deepCopy();
            }
        }
        return null;
    }

    /**
     * The store's current order count. The seed holds 9, so an added order makes 10 and a deleted
     * one makes 8.
     */
    private static int storedOrderCount() {
        synchronized (server.data()) {
            return server.data().getAsJsonArray("orders").size();
        }
    }

    /**
     * Gson's get returns null for an absent key, so a missing key fails here with a
     * NullPointerException rather than returning a value. Numbers come back as text, so a numeric
     * payee of 22 reads as "22".
     */
    private static String stored(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    /** Turns the wheel of the open picker to the item and presses its OK button. */
    private static void pick(String item) {
        // Assumes the most recent dialog is the picker that the caller's click just opened. The
        // assert message prints the whole wheel list when the item is absent.
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelPicker wheel = picker.findViewById(R.id.wheelPicker);
        assertTrue(wheel.getData() + " has " + item, wheel.getData().contains(item));
        // The selection must be moved before OK is pressed, because OK takes whatever item the
        // wheel is on.
        wheel.setSelectedItemPosition(wheel.getData().indexOf(item));
        picker.findViewById(R.id.okBtn).performClick();
    }

    /** Taps the button until its picker offers the item (the list comes from the backend), then picks it. */
    private static void pickOnceLoaded(View button, String item) {
        // A click can open the picker before the backend list arrives. A picker without the item
        // is dismissed so that the next try opens a fresh one. After a try succeeds, that picker
        // stays showing and pick reuses it.
        waitUntil(item + " offered", () -> {
            button.performClick();
            Dialog picker = ShadowDialog.getLatestDialog();
            if (picker != null && picker.isShowing() && ((WheelPicker) picker.findViewById(R.id.wheelPicker)).getData().contains(item)) return true;
            if (picker != null) picker.dismiss();
            return false;
        });
        pick(item);
    }

    /** Taps the button, sets the date in the date dialog and then the time in the time dialog that follows. */
    private static void pickDateTime(Activity screen, int button, LocalDate date, int hour, int minute) {
        screen.findViewById(button).performClick();
        DatePickerDialog dates = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0 while LocalDate counts from 1, so for March
        // getMonthValue() gives 3 and the dialog gets 2.
        dates.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date listener, which shows the time dialog. Without it the next
        // getLatestDialog would still return the date dialog and the cast would fail.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second idle lets the time listener write the chosen date and time into the screen
        // before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses 修改订单 in the order's menu; returns the request that opens the form. */
    private static IntentForResult changeFromMenu(OrderDetailActivity detail) {
        detail.findViewById(R.id.iv_order_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.changeOrder).performClick();
        // Returns the for-result request itself, so a caller can later pass the form's result back
        // to the detail with receiveResult.
        return shadowOf(detail).getNextStartedActivityForResult();
    }

    /**
     * Callback that fills in a child screen opened by subForm.
     */
    private interface Fill<T extends Activity> {
        void in(T screen);
    }

    /** Opens the screen the form started for a result, lets the test fill it, and hands its result back. */
    private static <T extends Activity> void subForm(Activity form, Class<T> screenClass, Fill<T> fill) {
        // Takes the request the form started most recently, so the caller's click must be the last
        // thing that started a screen.
        IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        T screen = open(screenClass, request.intent);
        fill.in(screen);
        // A fill that never saves fails here, instead of sending an empty result back to the form.
        assertTrue(screenClass.getSimpleName() + " finished", screen.isFinishing());
        // Robolectric does not deliver results between screens by itself, so the child's code and
        // intent are passed back by hand into the form's onActivityResult.
        shadowOf(form).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void aTemplatedMessageIsSentWithItsScheduledTime() {
        // The order on the sixth day from today is the one stored with id 1006, which the
        // assertions on the sent message check.
        OrderDetailActivity detail = openOrder("望京SOHO一居", today(6), "吴磊");
        detail.findViewById(R.id.tv_send_message).performClick();
        SendMessageActivity send = open(SendMessageActivity.class, nextStarted(detail));
        // The guest's mobile number appears only once the order and its templates have loaded.
        waitUntil("the templates", () -> shown(send).contains("13600001006"));

        send.findViewById(R.id.msgTemplateName).performClick();
        pick("提前入住提醒");
        String content = "吴磊您好，望京SOHO一居已打扫完毕，您可以提前入住。";
        assertTrue(shown(send).contains(content));
        // Turning the toggle on is what puts the schedule into the stored message; a later test
        // leaves it off and stores an empty schedule.
        send.findViewById(R.id.toggleButton).performClick();
        // Built as LocalDate's ISO text plus the time, e.g. 2024-03-05 09:30, which is the same
        // form the screen shows and the backend stores.
        String schedule = today(5) + " 09:30";
        pickDateTime(send, R.id.schedule_time, today(5), 9, 30);
        assertTrue(shown(send).contains(schedule));
        send.findViewById(R.id.sendMsgBtn).performClick();
        waitUntil("the message to be sent", send::isFinishing);

        assertEquals("消息发送成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent;
        synchronized (server.data()) {
            JsonArray all = server.data().getAsJsonArray("sent_messages");
            // Exactly one stored message shows that nothing earlier in the flow sent one.
            assertEquals(1, all.size());
            sent = all.get(0).getAsJsonObject();
        }
        assertEquals("1006", stored(sent, "order_id"));
        assertEquals("13600001006", stored(sent, "mobile_num"));
        // The chosen template is stored under its key rather than its title.
        assertEquals("early_checkin", stored(sent, "key"));
        assertEquals(content, stored(sent, "content"));
        assertEquals(schedule, stored(sent, "schedule"));
    }

    @Test
    public void anOrderAddedFromTheRoomCalendarIsStoredAndDrawn() {
        room = openRoomCalendar("operator", "operator123", "望京SOHO一居");
        room.findViewById(R.id.iv_add_order).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_order).performClick();
        EditOrderActivity form = open(EditOrderActivity.class, nextStarted(room));
        // A new form starts with check-in today at 15:00, check-out tomorrow at 12:00, and the +86
        // country code.
        assertTrue(shown(form).containsAll(List.of("添加订单", "望京SOHO一居", today(0) + " 15:00", today(1) + " 12:00", "+86")));

        form.findViewById(R.id.btnBookPlatform).performClick();
        pick("线下");
        // Choosing the offline platform is what reveals the payee row.
        assertEquals(View.VISIBLE, form.findViewById(R.id.layout_payee).getVisibility());
        // The payee list comes from the backend, so the picker is retried until it has loaded.
        pickOnceLoaded(form.findViewById(R.id.tv_offline_payee), "陈管家");
        type(form, R.id.editOrderNumber, "OFF-2001");
        type(form, R.id.editCustomerName, "钱多多");
        type(form, R.id.editCustomerPhone, "13611112222");
        type(form, R.id.edit_identify, "110101199505050055");
        type(form, R.id.editPeopleCount, "2");
        type(form, R.id.editOrderIncome, "900");
        pickDateTime(form, R.id.btnCheckinTime, today(14), 14, 0);
        pickDateTime(form, R.id.btnCheckoutTime, today(16), 11, 0);
        form.findViewById(R.id.btnSave).performClick();
        waitUntil("the order to be saved", form::isFinishing);
        // The form finishes with 2345 as its result code; the test checks only that value.
        assertEquals(2345, shadowOf(form).getResultCode());

        // The 9 seeded orders plus this one.
        assertEquals(10, storedOrderCount());
        JsonObject order;
        synchronized (server.data()) {
            JsonArray all = server.data().getAsJsonArray("orders");
            // Takes the last stored order as the new one, which holds only because the backend
            // appends new orders to the end.
            order = all.get(all.size() - 1).getAsJsonObject().deepCopy();
        }
        // 101 is the room's id; the form sends it without the user picking a room.
        assertEquals("101", stored(order, "room_id"));
        assertEquals("0", stored(order, "platform"));
        assertEquals("OFF-2001", stored(order, "third_party_id"));
        assertEquals("钱多多", stored(order, "real_name"));
        // The country code is stored without its plus sign.
        assertEquals("86", stored(order, "country_num"));
        assertEquals("110101199505050055", stored(order, "identity_num"));
        // The dates picked replace the defaults: check-in 14 days out at 14:00, check-out 16 days
        // out at 11:00.
        assertEquals(today(14).toString(), stored(order, "checkin_date"));
        assertEquals("14:00", stored(order, "checkin_time"));
        assertEquals(today(16).toString(), stored(order, "checkout_date"));
        assertEquals("11:00", stored(order, "checkout_time"));
        assertEquals("2", stored(order, "people_count"));
        // Price is compared as a number with zero tolerance, so it is stored as 900 whether it is
        // written as 900 or 900.0.
        assertEquals(900, order.get("price").getAsDouble(), 0);
        // The id the backend gives the chosen payee.
        assertEquals("22", stored(order, "payee"));
        // Day 15 falls between check-in on day 14 and check-out on day 16, so it shows the order
        // however the edge days are drawn.
        waitUntil("the calendar to redraw", () -> stateDay(room, today(15)).getOrderInfo() != null);
        assertEquals(stored(order, "id"), stateDay(room, today(15)).getOrderInfo().getId());
    }

    @Test
    public void theOrderFormRefusesBadInput() {
        room = openRoomCalendar("operator", "operator123", "望京SOHO一居");
        room.findViewById(R.id.iv_add_order).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_order).performClick();
        EditOrderActivity form = open(EditOrderActivity.class, nextStarted(room));
        View save = form.findViewById(R.id.btnSave);

        // The order of the toasts shows the order of the checks: platform first, then head count,
        // then identity number.
        save.performClick();
        assertEquals("请选择预订平台", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.btnBookPlatform).performClick();
        pick("Airbnb");
        type(form, R.id.editOrderNumber, "HM-2002");
        type(form, R.id.editCustomerName, "孙琳");
        type(form, R.id.editCustomerPhone, "13622223333");
        type(form, R.id.editPeopleCount, "0");
        save.performClick();
        // 0 and 100 are the values just outside the accepted 1 to 99, so both ends of the range
        // are tested.
        assertEquals("入住人数应为1到99人", ShadowToast.getTextOfLatestToast());
        type(form, R.id.editPeopleCount, "100");
        save.performClick();
        assertEquals("入住人数应为1到99人", ShadowToast.getTextOfLatestToast());
        type(form, R.id.editPeopleCount, "2");
        // 17 digits, one short of the 18 required.
        type(form, R.id.edit_identify, "11010119950505005");
        save.performClick();
        assertEquals("请输入正确的18位身份证号", ShadowToast.getTextOfLatestToast());

        // Idling runs anything still queued, so the still-open form and the unchanged count of 9
        // prove that no refused save reached the backend.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isFinishing());
        assertEquals(9, storedOrderCount());
    }

    @Test
    public void anOrderEditedFromItsDetailKeepsWhatWasNotChanged() {
        // Day 1 lies inside the stay of order 1002, which runs from today to day 3.
        OrderDetailActivity detail = openOrder("望京SOHO一居", today(1), "Tom Smith");
        IntentForResult request = changeFromMenu(detail);
        EditOrderActivity form = open(EditOrderActivity.class, request.intent);
        // The form is prefilled with the stored order: platform, payee, guest, phone, head count
        // and price.
        assertTrue(shown(form).containsAll(List.of("修改订单", "线下", "李运营", "Tom Smith", "+1", "2025550102", "3", "1200.00")));
        assertTrue(((RadioButton) form.findViewById(R.id.rbGenderMale)).isChecked());

        // The same payee is picked again; the test expects its stored id, 21, to stay the same.
        pickOnceLoaded(form.findViewById(R.id.tv_offline_payee), "李运营");
        type(form, R.id.editOrderNumber, "OFF-1002");
        type(form, R.id.editOrderIncome, "1500");
        pickDateTime(form, R.id.btnCheckoutTime, today(4), 11, 30);
        form.findViewById(R.id.btnSave).performClick();
        waitUntil("the order to be saved", form::isFinishing);

        JsonObject order = storedOrder("1002");
        assertEquals("OFF-1002", stored(order, "third_party_id"));
        assertEquals(1500, order.get("price").getAsDouble(), 0);
        assertEquals(today(4).toString(), stored(order, "checkout_date"));
        assertEquals("11:30", stored(order, "checkout_time"));
        // These fields are not touched in the form, so each must keep its stored value: country
        // code, gender matching the checked male button, phone, payee, platform, two co-guests and
        // one extra income.
        assertEquals("1", stored(order, "country_num"));
        assertEquals("0", stored(order, "gender"));
        assertEquals("2025550102", stored(order, "mobile_num"));
        assertEquals("21", stored(order, "payee"));
        assertEquals("0", stored(order, "platform"));
        assertEquals(2, order.getAsJsonArray("other_guests").size());
        assertEquals(1, order.getAsJsonArray("extra_prices").size());

        // The checkout moved to day 4, so that day now holds the order; the calendar redraws
        // without waiting for the detail.
        waitUntil("the room calendar to redraw", () -> stateDay(room, today(4)).getOrderInfo() != null);
        // The form's result is passed to the detail by hand, which makes the detail reload the
        // order.
        shadowOf(detail).receiveResult(request.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitUntil("the detail to reload", () -> shown(detail).contains("OFF-1002"));
        assertTrue(shown(detail).contains("￥1500.00"));
    }

    @Test
    public void extraItemsAndCoGuestsComeBackIntoTheOrderForm() {
        OrderDetailActivity detail = openOrder("望京SOHO一居", today(1), "Tom Smith");
        EditOrderActivity form = open(EditOrderActivity.class, changeFromMenu(detail).intent);
        ViewGroup guests = form.findViewById(R.id.otherGuestContainer);

        // Child 1 is the second co-guest, shown as the third guest after the main guest.
        guests.getChildAt(1).findViewById(R.id.tvOtherGuestName).performClick();
        subForm(form, AddCustomerActivity.class, add -> {
            assertTrue(shown(add).containsAll(List.of("入住人3", "Leo Smith", "P12345679")));
            type(add, R.id.editCustomerName, "Leo Smith Jr");
            add.findViewById(R.id.save).performClick();
            // The guest's stored number is not 18 digits, so the first save is refused until a
            // valid one is typed.
            assertEquals("请输入正确的18位身份证号", ShadowToast.getTextOfLatestToast());
            type(add, R.id.eidt_identify_num, "110101201001010017");
            add.findViewById(R.id.save).performClick();
        });
        assertTrue(texts(guests.getChildAt(0)).contains("Anna Smith"));
        assertTrue(texts(guests.getChildAt(1)).contains("Leo Smith Jr"));

        form.findViewById(R.id.btnAddExtroOrderIncome).performClick();
        // The first touchable in the menu opens an income form and the second, used below, opens a
        // cost form.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().getTouchables().get(0).performClick();
        subForm(form, ExtraIncomActivity.class, income -> {
            // Numbered 2 because the order already has one extra income; the cost below is
            // numbered 2 for the same reason.
            assertTrue(shown(income).contains("额外订单收入2"));
            type(income, R.id.editPrice, "80");
            // The signed-in operator is the payee without a pick.
            waitUntil("the payee", () -> shown(income).contains("李运营"));
            type(income, R.id.editRemark, "早餐");
            income.findViewById(R.id.save).performClick();
        });
        form.findViewById(R.id.btnAddExtroOrderIncome).performClick();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().getTouchables().get(1).performClick();
        subForm(form, ExtraIncomActivity.class, cost -> {
            assertTrue(shown(cost).contains("额外订单支出2"));
            type(cost, R.id.editPrice, "30");
            pickOnceLoaded(cost.findViewById(R.id.editPayee), "刘维修");
            cost.findViewById(R.id.save).performClick();
        });
        // Both new items appear in the form's list, each amount followed by the yuan sign.
        assertTrue(shown(form).containsAll(List.of("额外收入2", "80元", "额外支出2", "30元")));

        type(form, R.id.editOrderNumber, "OFF-1002");
        form.findViewById(R.id.btnSave).performClick();
        waitUntil("the order to be saved", form::isFinishing);

        JsonObject order = storedOrder("1002");
        JsonArray others = order.getAsJsonArray("other_guests");
        assertEquals("Anna Smith", stored(others.get(0).getAsJsonObject(), "name"));
        assertEquals("Leo Smith Jr", stored(others.get(1).getAsJsonObject(), "name"));
        assertEquals("110101201001010017", stored(others.get(1).getAsJsonObject(), "identity_num"));
        // Index 1 is the newly added item, after the existing one; it is dated today.
        JsonObject income = order.getAsJsonArray("extra_prices").get(1).getAsJsonObject();
        assertEquals("80", stored(income, "price"));
        // 21 is the id of the signed-in operator, who was preset as payee.
        assertEquals("21", stored(income, "payee"));
        assertEquals("早餐", stored(income, "remark"));
        assertEquals(today(0).toString(), stored(income, "date"));
        JsonObject cost = order.getAsJsonArray("extra_costs").get(1).getAsJsonObject();
        assertEquals("30", stored(cost, "price"));
        // Costs store the person under payer, not payee.
        assertEquals("23", stored(cost, "payer"));
    }

    @Test
    public void theOrderDetailCancelsAndDeletesTheOrderAndTheCalendarsFollow() {
        OrderDetailActivity detail = openOrder("望京SOHO一居", today(1), "Tom Smith");
        assertTrue(shown(detail).containsAll(List.of("望京SOHO 明亮一居室 近地铁", "线下", "+1 2025550102", "2人",
                today(0) + " 16:00", today(3) + " 12:00", "￥1200.00", "￥1250.00", "100元", "50元", "李运营")));
        // The second text of the room's home thumbnail, saved before the change so the later wait
        // can detect that it redrew.
        String homeRate = texts(thumbnail(main, "望京SOHO一居")).get(1);

        detail.findViewById(R.id.iv_order_menu).performClick();
        // A live order's menu offers change, cancel, delete and dismiss, in that order.
        assertEquals(List.of("修改订单", "取消订单", "删除订单", "取消"), texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelMenuContainer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        waitUntil("the order to be cancelled", () -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));

        // The status code a cancelled order is stored with.
        assertEquals("7", stored(storedOrder("1002"), "status"));
        waitUntil("the room calendar to redraw", () -> stateDay(room, today(1)).getOrderInfo() == null);
        waitUntil("the home thumbnail to redraw", () -> !homeRate.equals(texts(thumbnail(main, "望京SOHO一居")).get(1)));

        // The menu may still offer the old four entries until the detail has reloaded the
        // cancelled status, so it is reopened until only delete and dismiss remain.
        waitUntil("the menu of a cancelled order", () -> {
            detail.findViewById(R.id.iv_order_menu).performClick();
            Dialog menu = ShadowDialog.getLatestDialog();
            if (texts(menu.getWindow().getDecorView()).equals(List.of("删除订单", "取消"))) return true;
            menu.dismiss();
            return false;
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteOrder).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        waitUntil("the order to be deleted", detail::isFinishing);
        assertNull(storedOrder("1002"));
        // 9 seeded orders minus the deleted one.
        assertEquals(8, storedOrderCount());
    }

    @Test
    public void theDoorCodeIsShownAndSavedToTheAlbum() {
        OrderDetailActivity detail = openOrder("望京SOHO一居", today(1), "Tom Smith");
        detail.findViewById(R.id.tv_order_qr).performClick();
        OrderQRCodeActiivty qr = open(OrderQRCodeActiivty.class, nextStarted(detail));
        // %02d zero-pads, so March 5 is shown as 03月05日.
        String dates = String.format("入住退房日期: %02d月%02d日-%02d月%02d日", today(0).getMonthValue(), today(0).getDayOfMonth(),
                today(3).getMonthValue(), today(3).getDayOfMonth());
        assertTrue(shown(qr).containsAll(List.of("望京SOHO 明亮一居室 近地铁", dates)));
        SimpleDraweeView code = qr.findViewById(R.id.sdv_order_qr);
        // The image controller is set only after the backend returns the code's address.
        waitUntil("the code", () -> code.getController() != null);
        // The controller's text includes the image address, which shows the code is loaded for
        // order 1002.
        assertTrue(code.getController().toString().contains("uri=http://img.lodging.example/qrcode/order-1002.png"));

        // Write permission is granted first, so saving goes straight to the album.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        qr.findViewById(R.id.tv_save_qr).performClick();
        waitUntil("the save", () -> "二维码已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        String[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM").list();
        // Exactly one file in DCIM, named qr_ followed by digits with the jpg extension.
        assertEquals(1, saved.length);
        assertTrue(saved[0].matches("qr_\\d+\\.jpg"));
    }

    @Test
    public void theGuestIdLinkIsShownAndCopied() {
        OrderDetailActivity detail = openOrder("望京SOHO一居", today(1), "Tom Smith");
        detail.findViewById(R.id.tv_checkin_link).performClick();
        waitUntil("the link", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String link = shadowOf(dialog).getMessage().toString();
        // Only the prefix is checked, because the key after it varies; the prefix carries the
        // order id.
        assertTrue(link, link.startsWith("http://checkin.lodging.example/identity/1002?key="));

        // The positive button copies the link; idling lets the copy and its toast take place.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEarlyCheckinMessageWithTheScheduleOffGoesNowAndShowsItsBody() {
        // Seeds a saved schedule for order 1006 in a preference file with the same name as its
        // key. The schedule toggle is left off below, and the message must still go out with no
        // schedule.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_send_msg1006", 0).edit()
                .putString("pref_send_msg1006", today(5) + " 09:30").commit();
        OrderDetailActivity detail = openOrder("望京SOHO一居", today(6), "吴磊");
        detail.findViewById(R.id.tv_send_message).performClick();
        SendMessageActivity send = open(SendMessageActivity.class, nextStarted(detail));
        waitUntil("the templates", () -> shown(send).contains("13600001006"));

        send.findViewById(R.id.msgTemplateName).performClick();
        // Another template is picked before the early check-in one, so switching templates must
        // replace the body rather than keep the earlier one.
        pick("全部信息");
        send.findViewById(R.id.msgTemplateName).performClick();
        pick("提前入住提醒");
        String content = "吴磊您好，望京SOHO一居已打扫完毕，您可以提前入住。";
        assertTrue(shown(send).contains(content));
        send.findViewById(R.id.sendMsgBtn).performClick();
        waitUntil("the message to be sent", send::isFinishing);

        JsonObject sent;
        synchronized (server.data()) {
            sent = server.data().getAsJsonArray("sent_messages").get(0).getAsJsonObject();
        }
        assertEquals("early_checkin", stored(sent, "key"));
        assertEquals(content, stored(sent, "content"));
        // With the schedule off the message is stored with an empty schedule, which means it is
        // sent now.
        assertEquals("", stored(sent, "schedule"));
    }

    @Test
    public void theOrderFormCountsAMissingOrUnfinishedPriceAsNothing() {
        // Seeds order 1002 with a blank price on its first extra income and no price at all on its
        // first extra cost.
        synchronized (server.data()) {
            for (JsonElement e : server.data().getAsJsonArray("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (!"1002".equals(o.get("id").getAsString())) continue;
                o.getAsJsonArray("extra_prices").get(0).getAsJsonObject().addProperty("price", "");
                o.getAsJsonArray("extra_costs").get(0).getAsJsonObject().remove("price");
            }
        }
        OrderDetailActivity detail = openOrder("望京SOHO一居", today(1), "Tom Smith");
        EditOrderActivity form = open(EditOrderActivity.class, changeFromMenu(detail).intent);
        // A lone dot is an unfinished number; the form must count it as nothing and still accept
        // the 1500 typed after it.
        type(form, R.id.editOrderIncome, ".");
        type(form, R.id.editOrderIncome, "1500");
        type(form, R.id.editOrderNumber, "OFF-1002");
        form.findViewById(R.id.btnSave).performClick();
        waitUntil("the order to be saved", form::isFinishing);

        JsonObject order = storedOrder("1002");
        assertEquals(1500, order.get("price").getAsDouble(), 0);
        assertEquals("", stored(order.getAsJsonArray("extra_prices").get(0).getAsJsonObject(), "price"));
        // The price that was removed comes back stored as an empty string, the same as the blank
        // one.
        assertEquals("", stored(order.getAsJsonArray("extra_costs").get(0).getAsJsonObject(), "price"));
    }

    @Test
    public void anExtraIncomeWithoutAPayeeAsksForOneBeforeSaving() {
        // The landlord is none of the operators, so no payee is preselected.
        signIn("landlord", "landlord123");
        // Opened directly, with the title and the income flag the order form would normally pass.
        ExtraIncomActivity income = open(ExtraIncomActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), ExtraIncomActivity.class)
                        .putExtra("title", "额外订单收入1").putExtra("key_is_income", true));
        // Lets the sign-in requests finish and the main thread idle, so the payee check below sees
        // the screen fully loaded.
        letCallsInFlightEnd();
        shadowOf(Looper.getMainLooper()).idle();
        type(income, R.id.editPrice, "80");
        income.findViewById(R.id.save).performClick();
        assertEquals("请选择收款人", ShadowToast.getTextOfLatestToast());
        // A refused save keeps the screen open.
        assertFalse(income.isFinishing());

        pickOnceLoaded(income.findViewById(R.id.editPayee), "刘维修");
        income.findViewById(R.id.save).performClick();
        // With a payee chosen, the same save now closes the screen.
        assertTrue(income.isFinishing());
    }
}
