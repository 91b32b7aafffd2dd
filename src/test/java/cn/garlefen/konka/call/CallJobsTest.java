/*
 * Tests of the background service and the call flows, each driven through the SDK object from
 * sdk(): its controls list records every control call as name[args], while baseEvent,
 * transDataEvent and recordEvent let a test deliver SDK callbacks in the order the real SDK would.
 * The helpers callEvent, call and lastCall send and read call-protocol messages, and send delivers
 * a doorbell's transmitted text. The first test covers how the service logs in and stays up; the
 * others follow a ring from the doorbell, a call from the home screen and the controls of the
 * video screen. Each helper that drains a queue, such as started(), leaves it empty for the next
 * check, so steps must run in the order written.
 */
package cn.garlefen.konka.call;

import android.app.ProgressDialog;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.v4.app.DialogFragment;
import android.view.View;
import com.soltetra.anychat.AnyChatCoreSDK;
import com.soltetra.anychat.config.AnyChatSharePreUtil;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import java.io.File;
import java.util.*;
import cn.garlefen.konka.*;
import cn.garlefen.konka.bean.DoorBellBean;
import cn.garlefen.konka.doorbell.*;
import cn.garlefen.konka.manager.DoorBellManager;
import cn.garlefen.konka.service.*;

import static cn.garlefen.konka.call.Doorbell.*;
import static org.junit.Assert.*;
import static cn.garlefen.konka.StartTest.until;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the background service, ringing, calling and video, each from its start as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

    @Before
    public void setUp() throws Exception {
        Doorbell.setUp();
    }

    /**
     * Drains the queue of started services, so each call sees only the services started since the
     * previous one; a service name gets " flag" appended when its intent carries the flag extra.
     */
    static List<String> started() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; )
            names.add(i.getComponent().getShortClassName() + (i.hasExtra("flag") ? " flag" : ""));
        return names;
    }

    /**
     * Counts the Login controls sent so far, which shows whether a reconnect happened.
     */
    static long logins() {
        return sdk().controls.stream().filter(r -> r.name.equals("Login")).count();
    }

    @Test
    public void serviceLogsInForwardsEventsReconnectsAndIsKeptUp() throws Exception {
        // These stored server settings are what the service uses on start: its Connect control
        // carries the address and port, and the stored value 4 is expected back from the SDK
        // option checked below.
        AnyChatSharePreUtil.getInstance(app()).putString("ServerAddr", "192.0.2.7");
        AnyChatSharePreUtil.getInstance(app()).putInt("ServerPort", 8907);
        AnyChatSharePreUtil.getInstance(app()).putInt("VideoShowDriver", 4);
        Doorbell d = account("KD000000000003");
        KeepBackLocalService service = d.startService();
        d.home();
        assertTrue(started().containsAll(Arrays.asList(".service.KeepBackLocalService", ".util.BackService", ".service.KeepBackRemoteService")));
        assertEquals(str(R.string.launch),
                shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText().toString());
        assertEquals(4, AnyChatCoreSDK.GetSDKOptionInt(83));
        String uid = d.user.getUId();
        // The service connects first, then logs in with the user's id passed as both Login
        // arguments.
        assertEquals("[Connect[192.0.2.7, 8907], Login[" + uid + ", " + uid + "]]", sdk().controls.toString());

        // A login callback makes the service broadcast the login result and set
        // DoorBellManager.loggedIn.
        sdk().baseEvent.OnAnyChatLoginMessage(321, 0);
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        assertEquals("cn.garlefen.eagleking.login_result_msg", sent.get(sent.size() - 1).getAction());
        assertTrue(DoorBellManager.loggedIn);
        // A close with 209 clears loggedIn but sends no new Login (the count stays 1); a close
        // with 100 sends one (the count becomes 2).
        sdk().baseEvent.OnAnyChatLinkCloseMessage(209);
        assertFalse(DoorBellManager.loggedIn);
        assertEquals(1, logins());
        sdk().baseEvent.OnAnyChatLinkCloseMessage(100);
        assertEquals(2, logins());

        // logged out with the screen off for 600 s: the next idle tick logs in again
        ReflectionHelpers.setStaticField(KeepBackLocalService.class, "idleSeconds", 595);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        try {
            until(() -> logins() == 3);
        } finally {
            // Turning the screen back on in finally stops the screen-off polling even if the wait
            // fails.
            app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            idle();
        }

        // the companion service, started, binds the service; when either goes, the other restarts it
        KeepBackRemoteService remote = Robolectric.buildService(KeepBackRemoteService.class).create().get();
        // Binding to the companion service hands out its real binder, so the connections created
        // later are live.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), KeepBackRemoteService.class),
                remote.onBind(new Intent()));
        // Drains services started so far, so the check below sees only what the companion starts.
        started();
        remote.onStartCommand(new Intent(app(), KeepBackRemoteService.class), 0, 1);
        idle();
        assertTrue(started().contains(".service.KeepBackLocalService"));
        // Iterates over a copy, so connections added while a loss is being handled cannot disturb
        // the loop.
        for (ServiceConnection c : new ArrayList<>(shadowOf(app()).getBoundServiceConnections()))
            c.onServiceDisconnected(new ComponentName(app(), "gone"));
        assertTrue(started().containsAll(Arrays.asList(".service.KeepBackLocalService flag", ".service.KeepBackRemoteService flag")));

        // the service goes while the screen is off: the screen-off polling ends with it
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        service.onDestroy();
        // Waits until no thread is still running code of the service's ScreenReceiver, which
        // proves the polling thread has ended.
        until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(frame -> frame.getClassName().startsWith(KeepBackLocalService.class.getName() + "$ScreenReceiver"))));
    }

    /** The session starts: the video screen opens for that doorbell and room. */
    static Intent assertVideoOpens(int id, int room) {
        // Event 3 for this doorbell and room must start VideoActivity carrying the room id and the
        // doorbell; the intent is returned so a caller can build the screen from it.
        callEvent(3, id, 0, room, "");
        Intent video = shadowOf(app()).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(room, video.getIntExtra("roomId", 0));
        assertEquals(id, ((DoorBellBean) video.getSerializableExtra("doorBell")).getDevice_anychat_id());
        return video;
    }

    @Test
    public void ringOpensCallWithPreviewAndAcceptOpensVideo() throws Exception {
        Doorbell d = account("KD000000000001", "KD000000000021");
        DoorBellBean bell = d.bell(1); // not the home screen's current doorbell
        int id = bell.getDevice_anychat_id();
        d.startService();
        d.home();
        online(bell);

        // A videoCall notification from a doorbell other than the current one still opens the call
        // screen for it.
        send(id, "{\"notification\":{\"type\":\"videoCall\",\"trigger\":\"1\"}}");
        Intent ring = shadowOf(app()).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), ring.getComponent().getClassName());
        ActivityController<CallActivity> controller = Robolectric.buildActivity(CallActivity.class, ring).setup();
        CallActivity call = controller.get();
        // The ringing screen holds a wake lock and asks the doorbell for a preview.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals("{\"command\":{\"type\":\"TriggeredPreview\"}}", lastBuffer());

        File picture = picture();
        // The preview arrives as a file transfer; once it is handled, the progress bar is hidden
        // and the picture is shown.
        sdk().transDataEvent.OnAnyChatTransFile(id, "preview.jpg", picture.getPath(), (int) picture.length(), 0, 3, 1);
        idle();
        assertEquals(View.GONE, call.findViewById(R.id.pb_progress).getVisibility());
        assertEquals(View.VISIBLE, call.findViewById(R.id.iv_image).getVisibility());

        click(call, R.id.ibtn_accept);
        // Accepting sends call 1 to the doorbell; its event 2 reply is then followed by event 3,
        // which opens video in room 4321.
        assertEquals(call(1, id), lastCall());
        callEvent(2, id, 0, 0, "");
        assertVideoOpens(id, 4321);
        controller.destroy();
        assertFalse("the screen may sleep again", ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void callFromHomeShowsConnectingAndOpensVideoAgainAfterALostLink() throws Exception {
        Doorbell d = account("KD000000000002");
        DoorBellBean bell = d.bell(0);
        int id = bell.getDevice_anychat_id();
        d.startService();
        DoorBellHomeActivity home = d.home();
        online(bell);

        click(home, R.id.tv_conncet_video);
        assertEquals(call(1, id), lastCall());
        callEvent(2, id, 0, 0, "");
        // After event 2 a waiting dialog shows the connecting message until the session starts.
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.connecting), shadowOf(waiting).getMessage().toString());
        ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, assertVideoOpens(id, 777)).setup();

        // the link closes during video; the service logs in again, and the next call opens video again
        sdk().baseEvent.OnAnyChatLinkCloseMessage(100);
        idle();
        assertTrue(video.get().isFinishing());
        video.destroy();
        sdk().baseEvent.OnAnyChatLoginMessage(321, 0);
        online(bell);
        click(home, R.id.tv_conncet_video);
        assertEquals(call(1, id), lastCall());
        callEvent(2, id, 0, 0, "");
        assertVideoOpens(id, 778);
    }

    /** The system turns the screen as asked. */
    static void rotate(ActivityController<VideoActivity> controller, int orientation) {
        // Copies the current configuration and changes only its orientation before applying it,
        // then runs pending work.
        Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = orientation;
        controller.configurationChange(turned);
        idle();
    }

    /**
     * fromEnd counts back from the newest control: 1 is the last, 2 the one before it.
     */
    static String control(int fromEnd) {
        return sdk().controls.get(sdk().controls.size() - fromEnd).toString();
    }

    static void confirm(VideoActivity video) {
        // Idles first so the dialog fragment has its view, then idles after the click so its
        // effects have run.
        idle();
        ((DialogFragment) video.getSupportFragmentManager().findFragmentByTag("HintDialogFragmemt"))
                .getView().findViewById(R.id.btn_confirm).performClick();
        idle();
    }

    @Test
    public void videoControlsAndSessionEnd() throws Exception {
        Doorbell d = account("KD000000000004");
        d.startService();
        DoorBellBean bell = d.bell(0);
        int id = bell.getDevice_anychat_id();
        // The video screen is opened directly with a doorbell and room 4321, skipping the ring or
        // call steps.
        Intent intent = new Intent(app(), VideoActivity.class).putExtra("doorBell", bell).putExtra("roomId", 4321);
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        VideoActivity video = controller.get();
        try {
            assertEquals("EnterRoom[4321, ]", control(1));
            // Entering the room and the doorbell coming online make the screen turn on that
            // doorbell's speech and camera, in that order.
            sdk().baseEvent.OnAnyChatEnterRoomMessage(4321, 0);
            sdk().baseEvent.OnAnyChatOnlineUserMessage(1, 4321);
            idle();
            assertEquals("UserSpeakControl[" + id + ", 1]", control(2));
            assertEquals("UserCameraControl[" + id + ", 1]", control(1));
            // Once the SDK reports the doorbell's camera as on, the loading animation is hidden.
            sdk().cameraStates.put(id, 1);
            until(() -> video.findViewById(R.id.fl_anim).getVisibility() == View.GONE);

            click(video, R.id.ibtn_speak);
            assertEquals("UserSpeakControl[-1, 60]", control(1));
            click(video, R.id.ibtn_mute);

            // Drains started services so the upload started by the snapshot is the next one.
            started();
            click(video, R.id.ibtn_shortcut);
            assertEquals("SnapShot[" + id + ", 0, 0]", control(1));
            sdk().recordEvent.OnAnyChatSnapShotEvent(id, 0, picture().getPath(), 0, 0, "");
            idle();
            assertEquals(str(R.string.cut_picture), toast());
            Intent upload = shadowOf(app()).getNextStartedService();
            assertTrue(new File(upload.getStringExtra("filePath")).isFile());
            UploadImgService uploader = Robolectric.buildService(UploadImgService.class, upload).create().get();
            uploader.onStartCommand(upload, 0, 1);
            until(() -> shadowOf(uploader).isStoppedBySelf());
            // The server keeps uploaded images in a private map keyed by user id, read here by
            // reflection.
            Map<String, byte[]> images = ReflectionHelpers.getField(StartApp.server(), "images");
            assertTrue(images.containsKey(d.user.getUId()));

            click(video, R.id.ibtn_record);
            // The first tap starts recording with 1, the second stops it with 0, both for the same
            // doorbell.
            assertEquals("StreamRecordCtrlEx[" + id + ", 1, 3, 0, ]", control(1));
            click(video, R.id.ibtn_record);
            assertEquals("StreamRecordCtrlEx[" + id + ", 0, 3, 0, ]", control(1));
            // A finished recording is announced to the media scanner with a file URI for its path.
            sdk().recordEvent.OnAnyChatRecordEvent(id, 0, "/sdcard/rec1.mp4", 5, 0, 0, "");
            idle();
            List<Intent> sent = shadowOf(app()).getBroadcastIntents();
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
            assertEquals("file:///sdcard/rec1.mp4", sent.get(sent.size() - 1).getDataString());

            // Opening the door needs a confirmation; only then is OpenDoor sent to the doorbell.
            click(video, R.id.ibtn_open_door);
            confirm(video);
            assertEquals("OpenDoor", lastBuffer());
            send(id, "success");
            assertEquals(str(R.string.open_door_succ), toast());
            // The doorbell's "success" starts a static countdown; while it is above zero a second
            // tap shows no confirmation dialog.
            until(() -> (int) ReflectionHelpers.getStaticField(VideoActivity.class, "unlockCountdown") > 0);
            click(video, R.id.ibtn_open_door);
            assertNull("no second unlock during the countdown",
                    video.getSupportFragmentManager().findFragmentByTag("HintDialogFragmemt"));

            click(video, R.id.btn_change_camera);
            assertEquals("{\"command\":{\"type\":\"SwitchCamera\"}}", lastBuffer());
            send(id, "{\"command\":{\"type\":\"SwitchCamera\",\"status\":\"success\"}}");
            assertEquals(str(R.string.change_succ), toast());

            // the screen turns with full screen and back, and stays the same screen in its room
            click(video, R.id.ibtn_fullscreen);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
            rotate(controller, Configuration.ORIENTATION_LANDSCAPE);
            assertEquals(View.GONE, video.findViewById(R.id.ll_menu_container).getVisibility());
            click(video, R.id.ibtn_exit_fullscreen);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
            rotate(controller, Configuration.ORIENTATION_PORTRAIT);
            // The same activity instance survives both turns, and a single EnterRoom shows the
            // room was not entered again.
            assertSame(video, controller.get());
            assertEquals(View.VISIBLE, video.findViewById(R.id.ll_menu_container).getVisibility());
            assertEquals(1, sdk().controls.stream().filter(r -> r.name.equals("EnterRoom")).count());

            // Leaving after confirmation sends call 4; the doorbell's event 4 then finishes the
            // screen.
            click(video, R.id.rl_back);
            confirm(video);
            assertEquals(call(4, id), lastCall());
            callEvent(4, id, 0, 0, "");
            assertTrue(video.isFinishing());
        } finally {
            // Destroyed in finally, so the screen's timers and session end even when a check
            // fails.
            controller.destroy();
        }
    }
}
