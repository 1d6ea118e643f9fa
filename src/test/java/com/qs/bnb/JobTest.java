package com.qs.bnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qs.bnb.net.OkHttpManager;
import com.qs.bnb.ui.activity.LoginActivity;
import com.qs.bnb.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

/**
 * Base of the job tests: the stand-in backend runs on this machine and the app is pointed at it
 * through the bnb.api setting; each test starts from fresh backend data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    /**
     * Started only while null, so a backend already running is reused instead of started again.
     */
    protected static StandInServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (server == null) {
            server = StandInServer.start();
            // Set before any test builds a screen, so the app's requests reach this backend.
            System.setProperty("bnb.api", server.baseUrl());
        }
    }

    @Before
    public void freshBackendData() throws Exception {
        server.reset();
    }

    /** A late answer of one test must not reach the next one. */
    @After
    public void letCallsInFlightEnd() {
        // Both counts at zero mean that no call of this client is running or queued, so no late
        // response can land in the next test.
        okhttp3.Dispatcher calls = OkHttpManager.Companion.getInstance().build().dispatcher();
        waitUntil("the calls in flight", () -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0);
    }

    /** Runs the main looper until the condition holds; the backend answers on other threads. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // Gives up after ten seconds. The 10 ms sleep lets the backend threads answer between
        // checks.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles first, so callbacks that are already posted run before the condition is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent nextStarted(Activity activity) {
        // Only peeks while waiting, so the intent stays queued until it is taken below.
        waitUntil("a screen to open", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertNotNull(intent);
        // Fails unless the intent names exactly this screen class.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Types the account into the login screen, presses its button and opens the main screen. */
    public static MainActivity signIn(String user, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.et_login_email, user);
        type(login, R.id.et_password_login, password);
        login.findViewById(R.id.btn_login).performClick();
        // Fails unless the login screen opened MainActivity.
        return open(MainActivity.class, nextStarted(login));
    }

    /** The shown state view of the page (empty, error) whose texts hold the text, or null. */
    public static View stateShowing(Fragment page, String text) {
        // The page's view must hold R.id.layout_state_fragment. Only its direct children are
        // checked.
        ViewGroup state = page.getView().findViewById(R.id.layout_state_fragment);
        for (int i = 0; i < state.getChildCount(); i++) {
            View child = state.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && texts(child).contains(text)) return child;
        }
        return null;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The number of rows the list's adapter holds, or -1 before it has one. */
    public static int rowCount(View list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) list).getAdapter();
        return adapter == null ? -1 : adapter.getItemCount();
    }

    /** The texts of each shown row of the list, after layout. */
    public static List<List<String>> rows(RecyclerView list) {
        // The 50 ms idle runs pending layout passes first. Only rows that are laid out appear
        // here, not every row of the adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(texts(list.getChildAt(i)));
        return out;
    }

    /** The row view of the list's position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Idles before scrolling, so the adapter's latest rows are laid out, and idles again
        // afterwards, so the target row has a view holder.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** The texts of the shown text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden view hides its whole subtree, so none of its texts are collected.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are left out, so an unfilled field adds nothing.
            if (text != null && text.length() > 0) out.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
