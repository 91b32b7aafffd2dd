package cn.garlefen.konka.call;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import com.soltetra.anychat.AnyChatCoreSDK;
import com.soltetra.anychat.config.AnyChatSharePreUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.garlefen.konka.R;
import cn.garlefen.konka.doorbell.DoorBellHomeActivity;
import cn.garlefen.konka.manager.DoorBellManager;
import cn.garlefen.konka.service.KeepBackLocalService;
import cn.garlefen.konka.service.KeepBackRemoteService;
import cn.garlefen.konka.util.BackService;

import static cn.garlefen.konka.call.Doorbell.app;
import static cn.garlefen.konka.call.Doorbell.sdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The background service: started by the home screen, logged in to the SDK, kept up. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    @Before
    public void setUp() throws Exception {
        Doorbell.setUp();
    }

    static List<String> started() {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null)
            names.add(intent.getComponent().getClassName() + (intent.hasExtra("flag") ? " flag" : ""));
        return names;
    }

    static int logins() {
        int n = 0;
        for (AnyChatCoreSDK.Request r : sdk().controls)
            if (r.name.equals("Login")) n++;
        return n;
    }

    @Test
    public void homeStartsServiceThatLogsInForwardsEventsAndReconnects() throws Exception {
        AnyChatSharePreUtil.getInstance(app()).putString("ServerAddr", "192.0.2.7");
        AnyChatSharePreUtil.getInstance(app()).putInt("ServerPort", 8907);
        AnyChatSharePreUtil.getInstance(app()).putInt("VideoShowDriver", 4);
        Doorbell d = Doorbell.account("KD000000000003");
        KeepBackLocalService service = d.startService();
        Robolectric.buildActivity(DoorBellHomeActivity.class, d.homeIntent()).setup();
        List<String> started = started();
        assertTrue(started.contains(KeepBackLocalService.class.getName()));
        assertTrue(started.contains(BackService.class.getName()));
        assertTrue(started.contains(KeepBackRemoteService.class.getName()));

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app().getString(R.string.launch), shadowOf(notification).getContentText().toString());
        assertEquals(4, AnyChatCoreSDK.GetSDKOptionInt(83));
        String uid = d.user.getUId();
        assertEquals("[Connect[192.0.2.7, 8907], Login[" + uid + ", " + uid + "]]", sdk().controls.toString());

        sdk().baseEvent.OnAnyChatLoginMessage(321, 0);
        Intent result = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals("cn.garlefen.eagleking.login_result_msg", result.getAction());
        assertTrue(DoorBellManager.loggedIn);
        assertEquals(321, DoorBellManager.loggedInUserId);

        sdk().baseEvent.OnAnyChatLinkCloseMessage(209);
        assertFalse(DoorBellManager.loggedIn);
        assertEquals(1, logins());
        sdk().baseEvent.OnAnyChatLinkCloseMessage(100);
        assertEquals(2, logins());

        // logged out, the screen off for 600 s: the next idle tick logs in again
        ReflectionHelpers.setStaticField(KeepBackLocalService.class, "idleSeconds", 595);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        try {
            Doorbell.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return logins() == 3;
                }
            });
        } finally {
            app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            Doorbell.idle();
        }
    }

    @Test
    public void companionServiceRestartsTheServiceWhenItGoes() throws Exception {
        KeepBackLocalService local = Doorbell.account().startService();
        KeepBackRemoteService remote = Robolectric.buildService(KeepBackRemoteService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), KeepBackRemoteService.class),
                remote.onBind(new Intent()));
        started();
        remote.onStartCommand(new Intent(app(), KeepBackRemoteService.class), 0, 1);
        Doorbell.idle();
        assertTrue(started().contains(KeepBackLocalService.class.getName()));

        // each side's binding drops: the other restarts it with flag 1
        for (ServiceConnection connection : new ArrayList<>(shadowOf(app()).getBoundServiceConnections()))
            connection.onServiceDisconnected(new ComponentName(app(), "gone"));
        List<String> restarted = started();
        assertTrue(restarted.contains(KeepBackLocalService.class.getName() + " flag"));
        assertTrue(restarted.contains(KeepBackRemoteService.class.getName() + " flag"));
        local.onDestroy();
    }
}
