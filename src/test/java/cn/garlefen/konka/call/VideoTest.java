package cn.garlefen.konka.call;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.DialogFragment;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.garlefen.konka.R;
import cn.garlefen.konka.StartApp;
import cn.garlefen.konka.bean.DoorBellBean;
import cn.garlefen.konka.doorbell.VideoActivity;
import cn.garlefen.konka.service.UploadImgService;

import static cn.garlefen.konka.call.Doorbell.app;
import static cn.garlefen.konka.call.Doorbell.callEvent;
import static cn.garlefen.konka.call.Doorbell.lastBuffer;
import static cn.garlefen.konka.call.Doorbell.lastCall;
import static cn.garlefen.konka.call.Doorbell.sdk;
import static cn.garlefen.konka.call.Doorbell.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video screen's controls, from entering the room to the doorbell ending the session. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Before
    public void setUp() throws Exception {
        Doorbell.setUp();
    }

    static String control(int fromEnd) {
        List<?> controls = sdk().controls;
        return controls.get(controls.size() - fromEnd).toString();
    }

    /** A tap; the click listeners take the next one after the main looper has run. */
    static void click(android.app.Activity screen, int id) {
        screen.findViewById(id).performClick();
        Doorbell.idle();
    }

    static void confirm(VideoActivity video) {
        Doorbell.idle();
        DialogFragment hint = (DialogFragment) video.getSupportFragmentManager().findFragmentByTag("HintDialogFragmemt");
        hint.getView().findViewById(R.id.btn_confirm).performClick();
        Doorbell.idle();
    }

    @Test
    public void videoControlsAndSessionEnd() throws Exception {
        Doorbell d = Doorbell.account("KD000000000004");
        d.startService();
        DoorBellBean bell = d.bell(0);
        int id = bell.getDevice_anychat_id();
        Intent intent = new Intent(app(), VideoActivity.class).putExtra("doorBell", bell).putExtra("roomId", 4321);
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        final VideoActivity video = controller.get();
        try {
            assertEquals("EnterRoom[4321, ]", control(1));
            sdk().baseEvent.OnAnyChatEnterRoomMessage(4321, 0);
            sdk().baseEvent.OnAnyChatOnlineUserMessage(1, 4321);
            Doorbell.idle();
            assertEquals("UserCameraControl[" + id + ", 1]", control(1));
            assertEquals("UserSpeakControl[" + id + ", 1]", control(2));
            sdk().cameraStates.put(id, 1);
            Doorbell.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return video.findViewById(R.id.fl_anim).getVisibility() == View.GONE;
                }
            });

            click(video, R.id.ibtn_speak);
            assertEquals("UserSpeakControl[-1, 60]", control(1));
            click(video, R.id.ibtn_mute);
            assertEquals(R.drawable.icon_mute_p, shadowOf(((android.widget.ImageButton) video.findViewById(R.id.ibtn_mute)).getDrawable()).getCreatedFromResId());

            BackgroundServiceTest.started();
            click(video, R.id.ibtn_shortcut);
            assertEquals("SnapShot[" + id + ", 0, 0]", control(1));
            File shot = CallJobsTest.picture();
            sdk().recordEvent.OnAnyChatSnapShotEvent(id, 0, shot.getPath(), 0, 0, "");
            Doorbell.idle();
            assertEquals(app().getString(R.string.cut_picture), ShadowToast.getTextOfLatestToast());
            Intent upload = shadowOf(app()).getNextStartedService();
            assertEquals(UploadImgService.class.getName(), upload.getComponent().getClassName());
            assertEquals(d.user.getUId(), upload.getStringExtra("uid"));
            assertTrue(new File(upload.getStringExtra("filePath")).isFile());
            final UploadImgService uploader = Robolectric.buildService(UploadImgService.class, upload).create().get();
            uploader.onStartCommand(upload, 0, 1);
            Doorbell.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return shadowOf(uploader).isStoppedBySelf();
                }
            });
            Map<String, byte[]> images = ReflectionHelpers.getField(StartApp.server(), "images");
            assertTrue(images.containsKey(d.user.getUId()));

            click(video, R.id.ibtn_record);
            assertEquals("StreamRecordCtrlEx[" + id + ", 1, 3, 0, ]", control(1));
            assertEquals(View.VISIBLE, video.findViewById(R.id.rl_record).getVisibility());
            click(video, R.id.ibtn_record);
            assertEquals("StreamRecordCtrlEx[" + id + ", 0, 3, 0, ]", control(1));
            sdk().recordEvent.OnAnyChatRecordEvent(id, 0, "/sdcard/rec1.mp4", 5, 0, 0, "");
            Doorbell.idle();
            List<Intent> sent = shadowOf(app()).getBroadcastIntents();
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
            assertEquals("file:///sdcard/rec1.mp4", sent.get(sent.size() - 1).getDataString());

            click(video, R.id.ibtn_open_door);
            confirm(video);
            assertEquals("OpenDoor", lastBuffer());
            send(id, "success");
            assertEquals(app().getString(R.string.open_door_succ), ShadowToast.getTextOfLatestToast());
            Doorbell.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return (int) ReflectionHelpers.getStaticField(VideoActivity.class, "unlockCountdown") > 0;
                }
            });
            click(video, R.id.ibtn_open_door);
            Doorbell.idle();
            assertNull(video.getSupportFragmentManager().findFragmentByTag("HintDialogFragmemt"));

            click(video, R.id.btn_change_camera);
            assertEquals("{\"command\":{\"type\":\"SwitchCamera\"}}", lastBuffer());
            send(id, "{\"command\":{\"type\":\"SwitchCamera\",\"status\":\"success\"}}");
            assertEquals(app().getString(R.string.change_succ), ShadowToast.getTextOfLatestToast());

            click(video, R.id.ibtn_fullscreen);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
            assertEquals(View.GONE, video.findViewById(R.id.ll_menu_container).getVisibility());
            click(video, R.id.ibtn_exit_fullscreen);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
            assertEquals(View.VISIBLE, video.findViewById(R.id.ll_menu_container).getVisibility());

            click(video, R.id.rl_back);
            confirm(video);
            assertEquals("VideoCallControl[4, " + id + ", 0, 0, 0, ]", lastCall());
            callEvent(4, id, 0, 0, "");
            assertTrue(video.isFinishing());
        } finally {
            controller.destroy();
        }
    }
}
