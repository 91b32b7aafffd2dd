/*
 * Sends the push SDK's broadcasts to the app and checks what the app's receiver did with them.
 * Each test builds an intent with push, which sends it and runs idle from MsgRecordTest so the
 * queued work finishes before the asserts. The tests then read the stored records through
 * DaoManager and the activities and services started on the application through Robolectric's
 * shadow. The static flags AppConfig.wakeScreenOnNotification and DoorBellManager.loggedIn choose
 * the receiver's branches, so every test that sets them leaves them at true and false.
 */
package cn.garlefen.konka.records;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.garlefen.konka.R;
import cn.garlefen.konka.activity.EmptyActivity;
import cn.garlefen.konka.activity.LoginActivity;
import cn.garlefen.konka.app.AppConfig;
import cn.garlefen.konka.bean.MsgRecord;
import cn.garlefen.konka.db.DaoManager;
import cn.garlefen.konka.doorbell.DoorBellHomeActivity;
import cn.garlefen.konka.manager.DoorBellManager;
import cn.garlefen.konka.service.KeepBackLocalService;
import cn.jpush.android.api.JPushInterface;

import static cn.garlefen.konka.records.MsgRecordTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the push SDK's broadcasts, as the system delivers them to the manifest's receiver. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * JUnit makes a new instance for each test, so this is the application Robolectric set up for
     * that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The package name goes in as a category because an intent only matches a filter that lists
     * every category the intent carries. A null title leaves the title extra out entirely, while
     * alert and extra are always put, even when null.
     */
    private void push(String action, String title, String alert, String extra) {
        Intent intent = new Intent(action).addCategory(app.getPackageName());
        if (title != null)
            intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title);
        app.sendBroadcast(intent.putExtra(JPushInterface.EXTRA_ALERT, alert).putExtra(JPushInterface.EXTRA_EXTRA, extra));
        // Without this the receiver's queued work may not have run, and the asserts would see an
        // empty database and no started components.
        idle();
    }

    @Test
    public void receivedNotificationIsStoredWakesTheScreenAndStartsTheService() {
        // These are the same values notificationBranches restores in its finally block, so the
        // tests give the same result in any order.
        AppConfig.wakeScreenOnNotification = true;
        DoorBellManager.loggedIn = false;
        // The stored time must fall between this moment and the check below, which shows the
        // receiver stamps the record with the current time.
        long before = System.currentTimeMillis();
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "Visitor", "Someone rang", "{\"id\":7}");

        MsgRecord record = DaoManager.getInstance().getMsgRecordDao().loadAll().get(0);
        assertEquals("Visitor", record.getTitle());
        assertEquals("Someone rang", record.getMsg());
        assertEquals("{\"id\":7}", record.getExtras());
        assertTrue(record.getTime() >= before && record.getTime() <= System.currentTimeMillis());
        // With screen waking on, the first activity started is EmptyActivity; notificationBranches
        // shows that nothing is started when it is off.
        assertEquals(EmptyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(KeepBackLocalService.class.getName(), service.getComponent().getClassName());
        // The default passed is true, so the assert fails both when the extra is missing and when
        // it is true.
        assertFalse(service.getBooleanExtra("firstLogin", true));
    }

    @Test
    public void openedNotificationOpensTheHomeScreen() throws Exception {
        // An opened notification goes down a different path from a received one and stores no
        // record, as the count check below shows.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "Visitor", "Someone rang", null);
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(DoorBellHomeActivity.class.getName(), screen.getComponent().getClassName());
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity, such as a receiver's.
        assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(0, DaoManager.getInstance().getMsgRecordDao().count());
        // The system brings the running home screen forward (with its login) instead of a blank copy.
        ActivityInfo info = app.getPackageManager().getActivityInfo(screen.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        // With none running, the new one has no login: it says so, opens the login screen and closes.
        Robolectric.buildActivity(DoorBellHomeActivity.class, screen).setup().destroy();
        // Robolectric records the latest toast globally, so this is the text shown while the new
        // home screen was being set up.
        assertEquals(app.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Screen waking off, SDK logged in, no title; other actions store nothing. */
    @Test
    public void notificationBranches() {
        AppConfig.wakeScreenOnNotification = false;
        DoorBellManager.loggedIn = true;
        try {
            // The only push here that stores a record: it has no title, so the stored title must
            // be null.
            push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, null, "Low battery", null);
            // A custom message stores nothing, even though it has a title.
            push(JPushInterface.ACTION_MESSAGE_RECEIVED, "Custom", "message", null);
            // The registration action with all extras null stores nothing and must not throw.
            push(JPushInterface.ACTION_REGISTRATION_ID, null, null, null);
        } finally {
            // The flags are static and outlast this test, so they are restored even when a push
            // throws.
            AppConfig.wakeScreenOnNotification = true;
            DoorBellManager.loggedIn = false;
        }
        List<MsgRecord> records = DaoManager.getInstance().getMsgRecordDao().loadAll();
        assertEquals(1, records.size());
        assertNull(records.get(0).getTitle());
        assertEquals("Low battery", records.get(0).getMsg());
        // With waking off and logged in, none of the three pushes starts an activity or a service.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
