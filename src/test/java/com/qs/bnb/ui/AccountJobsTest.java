/*
 * Robolectric tests of the account flow. Each case drives real activities from the splash screen
 * or the login form, then checks what the app kept: the "authkey" entry in the "bnb_preferences"
 * shared preferences, the first user row, the report permission flag, and which activity was
 * started next. Two helpers are shared by several cases: one reads the stored token, and one runs
 * the splash screen's delay and returns the intent it fired. Between steps the inherited server
 * object is changed through expireTokens and reset, which forces the token-refresh path and the
 * back-to-login path.
 */
package com.qs.bnb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.PopupWindow;

import org.robolectric.RuntimeEnvironment;

import com.qs.bnb.JobTest;
import com.qs.bnb.R;
import com.qs.bnb.bean.HousePlaceData;
import com.qs.bnb.db.table.UserInfoField;
import com.qs.bnb.db.table.UserInfoOperator;
import com.qs.bnb.net.ApiService;
import com.qs.bnb.net.HttpBaseModel;
import com.qs.bnb.net.api.RoomApi;
import com.qs.bnb.ui.activity.LoginActivity;
import com.qs.bnb.ui.activity.MainActivity;
import com.qs.bnb.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import retrofit2.Response;

/** Start, login, logout and the token's refresh, against the stand-in backend. */
public class AccountJobsTest extends JobTest {

    /**
     * Reads the token straight from the app's private preferences. If no token was ever stored, it
     * returns the empty default.
     */
    private static String authkey() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("bnb_preferences", Context.MODE_PRIVATE);
        return prefs.getString("authkey", "");
    }

    /**
     * Creates the splash screen and advances the main looper's clock by four seconds so that its
     * delayed hand-off runs. It returns the intent the splash started, or null if it started none
     * in that time.
     */
    private static Intent splashLeadsTo() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void startGoesToLoginWithoutATokenAndToTheMainScreenWithOne() {
        // With no stored token the splash must route to login. After signIn has stored one, a
        // fresh splash must route to the main screen instead.
        assertEquals(LoginActivity.class.getName(), splashLeadsTo().getComponent().getClassName());

        signIn("operator", "operator123");
        assertEquals(MainActivity.class.getName(), splashLeadsTo().getComponent().getClassName());
    }

    @Test
    public void rightPasswordStoresTokenAndUser() {
        MainActivity main = signIn("landlord", "landlord123");
        // Only the "Bearer " scheme prefix is checked, so the token body may differ from run to
        // run.
        assertTrue(authkey().startsWith("Bearer "));
        UserInfoField user = UserInfoOperator.Companion.getInstance().queryFirst();
        assertEquals("landlord", user.getName());
        // The landlord flag is stored as an int, and it is 1 for this account.
        assertEquals(1, user.getLandlord());
        assertFalse(main.isFinishing());
    }

    @Test
    public void wrongPasswordToastsAndStoresNothing() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.et_login_email, "landlord");
        // The login button stays unclickable while the password field is empty. Typing the
        // password on the next step makes it clickable.
        assertFalse(login.findViewById(R.id.btn_login).isClickable());
        type(login, R.id.et_password_login, "wrong");
        assertTrue(login.findViewById(R.id.btn_login).isClickable());
        login.findViewById(R.id.btn_login).performClick();
        String error = login.getString(R.string.account_pwd_error);
        // The toast appears only after the server's answer, so the test polls the latest toast
        // text until it equals the error string.
        waitUntil("the error toast", () -> error.equals(ShadowToast.getTextOfLatestToast()));
        // A rejected password must leave no token in preferences and must start no activity.
        assertEquals("", authkey());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logoutFromTheUserPopupEndsTheSession() {
        MainActivity main = signIn("operator", "operator123");
        waitUntil("the calendar", () -> main.findViewById(R.id.iv_user) != null);
        main.findViewById(R.id.iv_user).performClick();
        // Tapping the user icon opens a popup window. The application's latest popup is the one
        // holding the logout entry.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.layout_logout).performClick();

        Application app = RuntimeEnvironment.getApplication();
        // Logout reaches the login screen asynchronously. The test therefore peeks until an intent
        // is queued, and only then takes it.
        waitUntil("the login screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", authkey());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheCallRetried() throws Exception {
        signIn("operator", "operator123");
        String before = authkey();
        // Once the server rejects the old token, a synchronous call must refresh the token and
        // retry inside the same call. The call returns status 0, and a new Bearer token that
        // differs from the one stored before.
        server.expireTokens();

        Response<HttpBaseModel<HousePlaceData>> answer = ApiService.Companion.create(RoomApi.class).getPlaceList().execute();
        assertEquals(0, answer.body().getStatus());
        assertTrue(authkey().startsWith("Bearer "));
        assertNotEquals(before, authkey());

        // Started again with an expired token, the main screen's calls each refresh the same token.
        server.expireTokens();
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        MainActivity main = open(MainActivity.class, splashLeadsTo());
        waitUntil("the calendar", () -> rowCount(main.findViewById(R.id.order_thum_view)) > 0);
        // The main screen starts several calls at once, all carrying the expired token. After they
        // have all ended, none of them may have sent the user to login, and a Bearer token must
        // still be stored.
        letCallsInFlightEnd();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(authkey().startsWith("Bearer "));
    }

    @Test
    public void anUnknownTokenSendsTheUserToLogin() throws Exception {
        signIn("operator", "operator123");
        // After server.reset the stored token is no longer one the server knows. Unlike the
        // expired case, the same call must now end with the login screen started.
        server.reset();

        ApiService.Companion.create(RoomApi.class).getPlaceList().execute();
        Application app = RuntimeEnvironment.getApplication();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theReportRightIsTheSignedInUsersOwn() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("bnb_preferences", Context.MODE_PRIVATE);
        signIn("operator", "operator123");
        // Signing in as a second user must overwrite the report flag with that user's own value.
        // The first user's true must not carry over.
        assertTrue(prefs.getBoolean("permission_report_key", false));
        signIn("assistant", "assistant123");
        assertFalse(prefs.getBoolean("permission_report_key", false));
    }
}
