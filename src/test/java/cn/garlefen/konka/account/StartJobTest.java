package cn.garlefen.konka.account;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cn.garlefen.konka.R;
import cn.garlefen.konka.StartApp;
import cn.garlefen.konka.StartTest;
import cn.garlefen.konka.activity.LoginActivity;
import cn.garlefen.konka.activity.WelcomeActivity;
import cn.garlefen.konka.bean.DoorBellUser;
import cn.garlefen.konka.bean.UserBean;
import cn.garlefen.konka.doorbell.DoorBellHomeActivity;
import cn.garlefen.konka.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};
    private final Application app = RuntimeEnvironment.getApplication();
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = StartApp.server();
        Idle.prefs().putBoolean("is_first_into", false);
    }

    @Test
    public void asksPermissionsThenLogsTheRememberedAccountInAndOpensHome() throws Exception {
        String phone = Idle.newPhone();
        server.addAccount(phone, "secret1");
        save(phone, "secret1");
        Robolectric.buildActivity(WelcomeActivity.class).setup();

        // AndPermission's screen first asks whether to explain (not needed on a first run), then asks
        PermissionActivity dialog;
        ShadowActivity.PermissionsRequest request;
        do {
            Intent asking = StartTest.nextScreen();
            assertEquals(PermissionActivity.class.getName(), asking.getComponent().getClassName());
            dialog = Robolectric.buildActivity(PermissionActivity.class, asking).setup().get();
            request = shadowOf(dialog).getLastRequestedPermission();
        } while (request == null);
        Intent system = shadowOf(app).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, system.getAction());
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));
        Idle.grantPermissions();
        dialog.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[PERMISSIONS.length]);

        Intent home = StartTest.nextScreen();
        assertEquals(DoorBellHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(phone, ((UserBean) home.getSerializableExtra("user")).getAccount());
        assertNotNull((DoorBellUser) home.getSerializableExtra("doorbellUser"));
    }

    @Test
    public void savedAccountTheServerRefusesShowsWhyAndStaysOut() throws Exception {
        Idle.grantPermissions();
        String phone = Idle.newPhone();
        server.addAccount(phone, "changed");
        refused(phone, "secret1", R.string.pwd_error);         // 001
        refused(Idle.newPhone(), "secret1", R.string.un_regist); // 002
    }

    private void refused(String account, String pwd, int message) throws Exception {
        save(account, pwd);
        ShadowToast.reset();
        final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        final String text = app.getString(message);
        Idle.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(welcome.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void newerVersionOffersTheUpdateAndDecliningGoesOn() throws Exception {
        Idle.grantPermissions();
        server.setVersion(2);
        try {
            // no store and no browser: a notification tells of it, and the start goes on
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            assertEquals(LoginActivity.class.getName(), StartTest.nextScreen().getComponent().getClassName());
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals(1, shadowOf(notifications).getAllNotifications().size());

            Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
            ResolveInfo storeApp = new ResolveInfo();
            storeApp.activityInfo = new ActivityInfo();
            storeApp.activityInfo.packageName = "com.example.store";
            storeApp.activityInfo.name = "com.example.store.Details";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, storeApp);

            updateDialog(welcome = newWelcome()).getView().findViewById(R.id.btn_cancel).performClick();
            assertEquals(LoginActivity.class.getName(), StartTest.nextScreen().getComponent().getClassName());

            updateDialog(welcome = newWelcome()).getView().findViewById(R.id.btn_confirm).performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(store.getData(), opened.getData());
            assertTrue(welcome.isFinishing());
        } finally {
            server.setVersion(1);
        }
    }

    private static WelcomeActivity newWelcome() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    private static Fragment updateDialog(final WelcomeActivity welcome) throws Exception {
        Idle.until(() -> {
            Fragment dialog = welcome.getSupportFragmentManager().findFragmentByTag("HintDialogFragmemt");
            return dialog != null && dialog.getView() != null;
        });
        return welcome.getSupportFragmentManager().findFragmentByTag("HintDialogFragmemt");
    }

    private static void save(String account, String pwd) {
        Idle.prefs().putString("account", account);
        Idle.prefs().putString("pwd", pwd);
        Idle.prefs().putBoolean("save_account_pwd", true);
    }
}
