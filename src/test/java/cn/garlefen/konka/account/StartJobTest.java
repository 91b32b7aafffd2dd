/*
 * Robolectric tests of the app's start: WelcomeActivity asks for permissions through
 * AndPermission's PermissionActivity, compares the app's version with the test server's, then
 * either logs a remembered account in and opens the doorbell home screen or falls back to the
 * login screen. Each test seeds shared preferences through Idle.prefs() and accounts or the
 * version through StartApp.server(), opens the welcome screen, and reads each started intent in
 * order with nextScreen(), so stray intents left in the queue would throw off later checks. setUp
 * clears the is_first_into flag, so every start runs with that flag false.
 */
package cn.garlefen.konka.account;

import cn.garlefen.konka.StartTest;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cn.garlefen.konka.R;
import cn.garlefen.konka.StartApp;
import cn.garlefen.konka.activity.LoginActivity;
import cn.garlefen.konka.activity.WelcomeActivity;
import cn.garlefen.konka.bean.UserBean;
import cn.garlefen.konka.doorbell.DoorBellHomeActivity;

import static cn.garlefen.konka.StartTest.nextScreen;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    /**
     * The application records started activities, broadcasts and notifications, which the tests
     * read back through shadowOf(app).
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Called only for its effect, so the test server is in place before any screen reaches it.
        StartApp.server();
        Idle.prefs().putBoolean("is_first_into", false);
    }

    @Test
    public void asksPermissionsThenLogsTheRememberedAccountInAndOpensHome() throws Exception {
        String phone = Idle.newPhone();
        StartApp.server().addAccount(phone, "secret1");
        // With an account, a password and save_account_pwd true in preferences, the welcome screen
        // tries to log that account in without asking.
        remember(phone);
        Idle.open(WelcomeActivity.class);
        PermissionActivity asking = asking();
        PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertTrue("the splash shows through", asking.obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent}).getBoolean(0, false));
        assertEquals(Arrays.asList(Idle.PERMISSIONS), Arrays.asList(request.requestedPermissions));
        Idle.grantPermissions();
        // new int[4] is all zeros, which is PERMISSION_GRANTED for each of the four requested
        // permissions.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[4]);

        Intent home = nextScreen(); // the server's version is the app's: no update
        assertEquals(DoorBellHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(phone, ((UserBean) home.getSerializableExtra("user")).getAccount());
        assertNotNull(home.getSerializableExtra("doorbellUser"));
    }

    /** AndPermission's screen that asks: it first sees whether to explain (not on a first run), then asks. */
    private PermissionActivity asking() throws Exception {
        // The library may start its screen once just to check whether to explain, without
        // requesting; each next started intent is built until one screen actually requests.
        PermissionActivity asking;
        do {
            asking = Robolectric.buildActivity(PermissionActivity.class, nextScreen()).setup().get();
        } while (shadowOf(asking).getLastRequestedPermission() == null);
        // The system's permission dialog intent is taken off the queue, so the following
        // nextScreen() returns the app's own next screen.
        shadowOf(app).getNextStartedActivity(); // the system's question
        return asking;
    }

    @Test
    public void deniedPermissionsStillLeadToLoginAndTheNextStartExplainsWhy() throws Exception {
        Idle.open(WelcomeActivity.class);
        PermissionActivity asking = asking();
        PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        // denied without "never ask again": the system will explain the next time
        for (String permission : Idle.PERMISSIONS)
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        // -1 is PERMISSION_DENIED for each of the four permissions; the start still goes on to the
        // login screen.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1, -1, -1});
        assertEquals(LoginActivity.class.getName(), Idle.nextScreenName());

        WelcomeActivity welcome = Idle.open(WelcomeActivity.class);
        // On this second start the rationale flags are set, so the permission screen leads to an
        // explaining dialog on the welcome screen instead of asking right away.
        Robolectric.buildActivity(PermissionActivity.class, nextScreen()).setup();
        hintDialog(welcome).findViewById(R.id.btn_cancel).performClick();
        assertEquals(LoginActivity.class.getName(), Idle.nextScreenName());
    }

    @Test
    public void savedAccountTheServerRefusesShowsWhyAndOpensLogin() throws Exception {
        // Granting up front keeps the permission screen out of the way, so the first started
        // screen is the outcome of the login.
        Idle.grantPermissions();
        String phone = Idle.newPhone();
        // The server holds "changed" while the remembered password is "secret1", so the saved
        // login fails with the password error.
        StartApp.server().addAccount(phone, "changed");
        refused(phone, R.string.pwd_error);              // 001
        // A fresh number has no account on the server, giving the not-registered message.
        refused(Idle.newPhone(), R.string.un_regist);    // 002
    }

    private void refused(String account, int message) throws Exception {
        remember(account);
        // Clears earlier toasts, so the check below sees only the toast from this start.
        ShadowToast.reset();
        WelcomeActivity welcome = Idle.open(WelcomeActivity.class);
        Intent login = nextScreen();
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
        assertTrue(welcome.isFinishing());
        assertNull("one login screen", shadowOf(app).getNextStartedActivity());
        // The login screen opened from the welcome screen's intent comes up with the refused
        // account already filled in.
        assertEquals(account, Idle.text(Robolectric.buildActivity(LoginActivity.class, login).setup().get(), R.id.et_account));
        // The default is true, so this passes only if the start explicitly wrote false.
        assertFalse("the saved login ends", Idle.prefs().getBoolean("save_account_pwd", true));
    }

    @Test
    public void newerVersionOffersTheUpdateAndDecliningGoesOn() throws Exception {
        Idle.grantPermissions();
        // Version 2 is newer than the app's; the server's default of 1 matches the app, and the
        // finally block puts it back.
        StartApp.server().setVersion(2);
        try {
            // no store and no browser: a notification tells of it, and the start goes on
            Idle.open(WelcomeActivity.class);
            assertEquals(LoginActivity.class.getName(), Idle.nextScreenName());
            assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());

            Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
            // Making the market intent resolve to a store lets the welcome screen offer the update
            // in a dialog instead of a notification.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, ShadowResolveInfo.newResolveInfo("Store", "com.example.store"));
            hintDialog(Idle.open(WelcomeActivity.class)).findViewById(R.id.btn_cancel).performClick();
            assertEquals(LoginActivity.class.getName(), Idle.nextScreenName());

            WelcomeActivity welcome = Idle.open(WelcomeActivity.class);
            // Confirming opens the store page for this package and finishes the welcome screen.
            hintDialog(welcome).findViewById(R.id.btn_confirm).performClick();
            assertEquals(store.getData(), shadowOf(app).getNextStartedActivity().getData());
            assertTrue(welcome.isFinishing());
        } finally {
            StartApp.server().setVersion(1);
        }
    }

    /**
     * The dialog fragment is added asynchronously after the version check, so the helper waits
     * until the fragment exists and has a view before returning that view.
     */
    private static View hintDialog(WelcomeActivity welcome) throws Exception {
        StartTest.until(() -> {
            Fragment dialog = welcome.getSupportFragmentManager().findFragmentByTag("HintDialogFragmemt");
            return dialog != null && dialog.getView() != null;
        });
        return welcome.getSupportFragmentManager().findFragmentByTag("HintDialogFragmemt").getView();
    }

    /**
     * Always remembers the password "secret1"; the server account decides whether the login
     * succeeds.
     */
    private static void remember(String account) {
        Idle.prefs().putString("account", account);
        Idle.prefs().putString("pwd", "secret1");
        Idle.prefs().putBoolean("save_account_pwd", true);
    }
}
