/*
 * Drives the save button on an order's QR code screen through each runtime-permission outcome for
 * WRITE_EXTERNAL_STORAGE, and also checks the download-complete receiver. qrScreen signs in and
 * walks from the main screen to the order detail and then to the QR screen. answer stands in for
 * the system permission screen: it reads the last request, optionally grants it and delivers the
 * result. rationale sets what shouldShowRequestPermissionRationale reports, which decides between
 * the retry tip and the settings tip. Each test clicks save first, then checks for the saved
 * toast, a new request or the settings intent.
 */
package com.qs.bnb.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.qs.bnb.JobTest;
import com.qs.bnb.R;
import com.qs.bnb.broadcast.CompleteReceiver;
import com.qs.bnb.ui.activity.MainActivity;
import com.qs.bnb.ui.activity.OrderDetailActivity;
import com.qs.bnb.ui.activity.OrderQRCodeActiivty;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Runtime permissions through the app's permission package (on the order QR code's save), and the download receiver. */
public class PermissionJobsTest extends JobTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** Signs in, opens an order's detail (as the calendar's order day does) and its QR code screen from there. */
    private static OrderQRCodeActiivty qrScreen() {
        // Order "1001" must exist in the backend data for this account. The wait ends only once
        // the detail screen shows the guest name from that data.
        MainActivity main = signIn("landlord", "landlord123");
        OrderDetailActivity.launcher.start(main, "1001");
        OrderDetailActivity detail = open(OrderDetailActivity.class, nextStarted(main));
        waitUntil("the order", () -> "陈晓".equals(((TextView) detail.findViewById(R.id.tv_guest_name)).getText().toString()));
        detail.findViewById(R.id.tv_order_qr).performClick();
        OrderQRCodeActiivty qr = open(OrderQRCodeActiivty.class, nextStarted(detail));
        while (shadowOf(qr).getNextStartedActivityForResult() != null) ;
        return qr;
    }

    /** The user's answer to the storage request, delivered as the system's permission screen returns it. */
    private static void answer(OrderQRCodeActiivty qr, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(qr).getLastRequestedPermission();
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
        ShadowActivity.IntentForResult asked = shadowOf(qr).getNextStartedActivityForResult();
        // Robolectric records requestPermissions as an activity started for result with this
        // action, so the answer goes back through receiveResult with the same intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.intent.getAction());
        // Granting in the shadow application as well as in the results array keeps later
        // permission checks in line with the delivered result.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        shadowOf(qr).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        // Runs the main-thread work the result triggers, such as showing the tip or starting the
        // save.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(AlertDialog tip, int button) {
        tip.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A denial with false here reads as "never ask again"; with true it reads as a plain denial.
     */
    private static void rationale(boolean show) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, show);
    }

    /**
     * Polls because the toast appears only after work the main looper has to run.
     */
    private static void waitForSavedToast(OrderQRCodeActiivty qr) {
        String saved = qr.getString(R.string.save_qr_to_album);
        waitUntil("the saved toast", () -> saved.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void grantedStorageSavesWithoutAsking() {
        // Granted before the screen opens, so the click must save without any permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        OrderQRCodeActiivty qr = qrScreen();
        qr.findViewById(R.id.tv_save_qr).performClick();
        assertNull(shadowOf(qr).getLastRequestedPermission());
        waitForSavedToast(qr);
    }

    @Test
    public void deniedShowsTheTipAndAsksAgainThenSaves() {
        OrderQRCodeActiivty qr = qrScreen();
        qr.findViewById(R.id.tv_save_qr).performClick();
        // Set after the click and before the answer, so only the handling of the denial can see
        // it.
        rationale(true);
        answer(qr, PackageManager.PERMISSION_DENIED);

        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing());
        assertEquals(qr.getString(R.string.img_permission_reject_tips), shadowOf(tip).getMessage().toString());
        // assertNotSame below shows that the positive button made a second request instead of
        // leaving the first one as the latest.
        ShadowActivity.PermissionsRequest first = shadowOf(qr).getLastRequestedPermission();
        press(tip, DialogInterface.BUTTON_POSITIVE);
        assertNotSame(first, shadowOf(qr).getLastRequestedPermission());
        answer(qr, PackageManager.PERMISSION_GRANTED);
        waitForSavedToast(qr);
    }

    @Test
    public void deniedThenCancelledSavesNothing() {
        OrderQRCodeActiivty qr = qrScreen();
        qr.findViewById(R.id.tv_save_qr).performClick();
        rationale(true);
        answer(qr, PackageManager.PERMISSION_DENIED);
        // After cancelling, neither the saved toast nor any further start-for-result may appear,
        // not even the settings screen.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(qr.getString(R.string.save_qr_to_album), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(qr).getNextStartedActivityForResult());
    }

    @Test
    public void neverAskAgainLeadsToTheAppSettingsScreen() {
        OrderQRCodeActiivty qr = qrScreen();
        qr.findViewById(R.id.tv_save_qr).performClick();
        rationale(false);
        answer(qr, PackageManager.PERMISSION_DENIED);

        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("系统设置权限", shadowOf(tip).getTitle().toString());
        assertEquals(qr.getString(R.string.img_permission_setting_tips), shadowOf(tip).getMessage().toString());
        press(tip, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(qr).getNextStartedActivityForResult();
        // The settings screen is started for result for the app's own package.
        assertEquals(9527, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.qs.bnb", settings.intent.getDataString());
    }

    @Test
    public void downloadCompleteReceiverIsRegisteredAndToasts() {
        // The receiver must be registered on the application with a filter that has
        // ACTION_DOWNLOAD_COMPLETE.
        Application app = RuntimeEnvironment.getApplication();
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        boolean registered = false;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
            if (w.getBroadcastReceiver() instanceof CompleteReceiver && w.getIntentFilter().hasAction(done.getAction())) registered = true;
        assertTrue(registered);

        // The broadcast carries no extras, yet the receiver's toast is expected.
        app.sendBroadcast(done);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }
}
