package com.qs.bnb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qs.bnb.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.server.StandInServer;

/**
 * The start command (README): the host's part only. It starts the stand-in backend, points the app
 * at it, starts the manifest's launcher activity under Robolectric and follows the screens the app
 * opens, printing each one's texts and drawing it to target/screens/. With -Dbnb.user and
 * -Dbnb.password it types them into the login screen and presses its button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        System.setProperty("bnb.api", server.baseUrl());
        String user = System.getProperty("bnb.user", "");
        String password = System.getProperty("bnb.password", "");
        Application app = RuntimeEnvironment.getApplication();
        // This is null when the manifest has no launcher activity, and then the loop never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        // At most ten screens are followed, so two screens that keep opening each other cannot
        // loop forever.
        for (int n = 1; intent != null && n <= 10; n++) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // With no activity, run only waits for the screen to load and always returns null.
            run(Duration.ofSeconds(2), null);
            show(activity, new File(dir, n + "-" + screen.getSimpleName() + ".png"));
            if (activity instanceof LoginActivity && !user.isEmpty()) {
                JobTest.type(activity, R.id.et_login_email, user);
                JobTest.type(activity, R.id.et_password_login, password);
                activity.findViewById(R.id.btn_login).performClick();
            }
            intent = run(Duration.ofSeconds(10), activity);
        }
        server.stop();
    }

    /** Lets the app run for the given time, or until the activity opens another screen. */
    private static Intent run(Duration time, Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + time.toMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (activity != null && shadowOf(activity).peekNextStartedActivity() != null) {
                return shadowOf(activity).getNextStartedActivity();
            }
            Thread.sleep(20);
        }
        // A screen started through the application context rather than the activity, as
        // luanchLogin does, is picked up only here, after the time is up. Null ends the caller's
        // loop.
        return activity == null ? null : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Robolectric draws no frames, so a view animation (a list's layout animation starts on its
     * first draw) would never get past its first frame: after that first draw, end them.
     */
    private static void settle(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) settle(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The size is at least 1 because createBitmap throws on a zero width or height, which a
        // screen has before its first layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // The first draw starts layout animations. settle ends them, and the bitmap is cleared to
        // transparent and drawn again, so the PNG shows the settled screen.
        root.draw(new Canvas(bitmap));
        settle(root);
        bitmap.eraseColor(0);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + String.join(" | ", JobTest.texts(root)));
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   drawn to " + png);
    }
}
