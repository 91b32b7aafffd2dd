package cn.garlefen.konka.call;

import android.content.Intent;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.garlefen.konka.R;
import cn.garlefen.konka.bean.DoorBellBean;
import cn.garlefen.konka.doorbell.CallActivity;
import cn.garlefen.konka.doorbell.DoorBellHomeActivity;
import cn.garlefen.konka.doorbell.VideoActivity;

import static cn.garlefen.konka.call.Doorbell.app;
import static cn.garlefen.konka.call.Doorbell.callEvent;
import static cn.garlefen.konka.call.Doorbell.lastBuffer;
import static cn.garlefen.konka.call.Doorbell.lastCall;
import static cn.garlefen.konka.call.Doorbell.sdk;
import static cn.garlefen.konka.call.Doorbell.send;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of ringing, calling and video, each from its start as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

    @Before
    public void setUp() throws Exception {
        Doorbell.setUp();
    }

    /** A small picture the doorbell sends, in the SDK's temp folder. */
    static File picture() throws Exception {
        File file = new File(app().getCacheDir(), "sdk_tmp_" + System.nanoTime() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    static String nextScreen() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void ringOpensCallWithPreviewAndAcceptOpensVideo() throws Exception {
        Doorbell d = Doorbell.account("KD000000000001");
        DoorBellBean bell = d.bell(0);
        int id = bell.getDevice_anychat_id();
        d.startService();
        Robolectric.buildActivity(DoorBellHomeActivity.class, d.homeIntent()).setup();
        Doorbell.online(bell);

        send(id, "{\"notification\":{\"type\":\"videoCall\",\"trigger\":\"1\"}}");
        Intent ring = shadowOf(app()).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), ring.getComponent().getClassName());
        CallActivity call = Robolectric.buildActivity(CallActivity.class, ring).setup().get();
        assertEquals("{\"command\":{\"type\":\"TriggeredPreview\"}}", lastBuffer());

        File picture = picture();
        sdk().transDataEvent.OnAnyChatTransFile(id, "preview.jpg", picture.getPath(), (int) picture.length(), 0, 3, 1);
        Doorbell.idle();
        assertEquals(View.GONE, call.findViewById(R.id.pb_progress).getVisibility());
        assertEquals(View.VISIBLE, call.findViewById(R.id.iv_image).getVisibility());

        call.findViewById(R.id.ibtn_accept).performClick();
        assertEquals("VideoCallControl[1, " + id + ", 0, 0, 0, ]", lastCall());
        callEvent(2, id, 0, 0, "");
        callEvent(3, id, 0, 4321, "");
        Intent video = shadowOf(app()).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(4321, video.getIntExtra("roomId", 0));
        assertEquals(bell.getDevice_name(), ((DoorBellBean) video.getSerializableExtra("doorBell")).getDevice_name());
    }
    @Test
    public void callFromHomeShowsConnectingAndOpensVideo() throws Exception {
        Doorbell d = Doorbell.account("KD000000000002");
        DoorBellBean bell = d.bell(0);
        int id = bell.getDevice_anychat_id();
        d.startService();
        DoorBellHomeActivity home = Robolectric.buildActivity(DoorBellHomeActivity.class, d.homeIntent()).setup().get();
        Doorbell.online(bell);

        home.findViewById(R.id.tv_conncet_video).performClick();
        Doorbell.idle();
        assertEquals("VideoCallControl[1, " + id + ", 0, 0, 0, ]", lastCall());
        callEvent(2, id, 0, 0, "");
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.connecting), shadowOf(waiting).getMessage().toString());
        callEvent(3, id, 0, 777, "");
        Intent video = shadowOf(app()).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(777, video.getIntExtra("roomId", 0));
        assertEquals(id, ((DoorBellBean) video.getSerializableExtra("doorBell")).getDevice_anychat_id());
    }
}
