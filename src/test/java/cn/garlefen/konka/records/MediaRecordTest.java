package cn.garlefen.konka.records;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soltetra.anychat.AnyChatCoreSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.garlefen.konka.R;
import cn.garlefen.konka.bean.DoorBellUser;
import cn.garlefen.konka.bean.UserBean;
import cn.garlefen.konka.doorbell.DoorBellHomeActivity;
import cn.garlefen.konka.doorbell.ImgRecordDescActivity;
import cn.garlefen.konka.doorbell.MediaImgFragment;
import cn.garlefen.konka.doorbell.MediaRecordActivity;
import cn.garlefen.konka.doorbell.MediaVideoFragment;
import cn.garlefen.konka.service.DownloadService;
import cn.garlefen.konka.service.KeepBackLocalService;
import cn.garlefen.konka.util.FileStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the doorbell's own pictures and videos, asked for and received over the video-chat SDK. */
@RunWith(RobolectricTestRunner.class)
public class MediaRecordTest {
    private static final int DOOR = 42;
    private final Application app = RuntimeEnvironment.getApplication();
    private AnyChatCoreSDK sdk;
    private MediaRecordActivity activity;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The system runs the background service the home screen starts, and binds DownloadService.
        KeepBackLocalService local = Robolectric.buildService(KeepBackLocalService.class).create().startCommand(0, 1).get();
        bindable(KeepBackLocalService.class, local.onBind(null));
        DownloadService download = Robolectric.buildService(DownloadService.class).create().get();
        bindable(DownloadService.class, download.onBind(null));
        sdk = AnyChatCoreSDK.getInstance(app);
        sdk.transBuffers.clear();
    }

    private void bindable(Class<?> service, android.os.IBinder binder) {
        ComponentName name = new ComponentName(app, service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, binder);
    }

    /** Opens the media screen from the home screen, for its current doorbell. */
    private void openFromHome() {
        UserBean user = new UserBean();
        user.setAccount("13800000000");
        DoorBellUser doorBellUser = new Gson().fromJson("{\"id\":1,\"device_count\":1,\"userDevices\":[{\"device_name\":\"IMEI1\","
                + "\"alias\":\"Door\",\"device_anychat_id\":" + DOOR + ",\"isOnLine\":1}]}", DoorBellUser.class);
        Intent intent = new Intent(app, DoorBellHomeActivity.class).putExtra("user", user).putExtra("doorbellUser", doorBellUser);
        DoorBellHomeActivity home = Robolectric.buildActivity(DoorBellHomeActivity.class, intent).setup().get();
        home.findViewById(R.id.rl_media).performClick();
        Intent media = shadowOf(home).getNextStartedActivity();
        activity = Robolectric.buildActivity(MediaRecordActivity.class, media).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private List<String> sent() {
        List<String> sent = new ArrayList<>();
        for (AnyChatCoreSDK.Request request : sdk.transBuffers) {
            assertEquals(DOOR, request.args[0]);
            sent.add((String) request.args[1]);
        }
        sdk.transBuffers.clear();
        return sent;
    }

    /** The doorbell answers a command. */
    private void reply(int from, String command) {
        byte[] bytes = command.getBytes();
        sdk.transDataEvent.OnAnyChatTransBuffer(from, bytes, bytes.length);
        idle();
    }

    /** The doorbell sends a file; the SDK hands over its temporary copy. */
    private void sendFile(int from, String name, int lParam) throws IOException {
        File temp = File.createTempFile("trans", ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(name.getBytes());
        }
        sdk.transDataEvent.OnAnyChatTransFile(from, name, temp.getPath(), (int) temp.length(), 0, lParam, 9);
        idle();
    }

    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return type.cast(fragment);
        throw new AssertionError(type);
    }

    private RecyclerView list(Class<? extends Fragment> type) {
        return (RecyclerView) page(type).getView().findViewById(R.id.rv_content);
    }

    @Test
    public void picturesAreAskedForReceivedListedAndOpened() throws IOException {
        openFromHome();
        List<String> sent = sent();
        assertTrue(sent.contains("{\"command\":{\"type\":\"LastedPicsNames\"}}"));
        assertTrue(sent.contains("{\"command\":{\"type\":\"VideoNames\"}}"));

        reply(DOOR, "{\"command\":{\"type\":\"LastedPicsNames\",\"names\":[\"p1.jpg\",\"p2.jpg\"]}}");
        assertEquals(java.util.Arrays.asList("{\"command\":{\"type\":\"MediaFile\",\"name\":\"p1.jpg\"}}",
                "{\"command\":{\"type\":\"MediaFile\",\"name\":\"p2.jpg\"}}"), sent());
        sendFile(DOOR, "p1.jpg", 12);
        sendFile(DOOR, "p2.jpg", 12);
        File dir = new File(FileStorage.getInstance().getImageDir(), String.valueOf(DOOR));
        assertTrue(new File(dir, "p1.jpg").exists() && new File(dir, "p2.jpg").exists());
        RecyclerView grid = list(MediaImgFragment.class);
        assertEquals(2, grid.getChildCount());

        grid.getChildAt(1).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImgRecordDescActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(1, full.getIntExtra("index", -1));
        assertEquals(2, full.getParcelableArrayListExtra("fileBeenList").size());
    }

    @Test
    public void videoIsFetchedWithItsProgressThenPlayed() throws Exception {
        openFromHome();
        sent();
        reply(DOOR, "{\"command\":{\"type\":\"VideoNames\",\"names\":[\"v2.mp4\",\"v1.mp4\"]}}");
        assertEquals(java.util.Arrays.asList("{\"command\":{\"type\":\"VideoThumbnail\",\"name\":\"v2.mp4\"}}",
                "{\"command\":{\"type\":\"VideoThumbnail\",\"name\":\"v1.mp4\"}}"), sent());
        sendFile(DOOR, "v1.mp4.jpg", 10);
        RecyclerView rows = list(MediaVideoFragment.class);
        assertEquals(2, rows.getChildCount());
        assertEquals("v1.mp4", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(app.getString(R.string.media_not_fetched),
                ((TextView) rows.getChildAt(1).findViewById(R.id.tv_state)).getText().toString());

        rows.getChildAt(1).performClick();
        assertEquals(java.util.Arrays.asList("{\"command\":{\"type\":\"MediaFile\",\"name\":\"v1.mp4\"}}"), sent());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        sdk.taskProgress.put(7, 40);
        reply(DOOR, "{\"command\":{\"type\":\"MediaFile\",\"name\":\"v1.mp4\",\"taskId\":7}}");
        for (int i = 0; i < 60 && progress.getProgress() != 40; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(40, progress.getProgress());

        sendFile(DOOR, "v1.mp4", 10);
        assertTrue(!progress.isShowing());
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("com.szjcyh.konka.fileprovider", play.getData().getAuthority());
        assertTrue(play.getData().getPath().endsWith("/" + DOOR + "/v1.mp4"));
    }

    /** Names held already, other doorbells' replies, stray paths, a cancelled fetch, a fetched video. */
    @Test
    public void mediaReplies() throws IOException {
        File imgDir = new File(FileStorage.getInstance().getImageDir(), String.valueOf(DOOR));
        File videoDir = new File(FileStorage.getInstance().getVideoDir(), String.valueOf(DOOR));
        imgDir.mkdirs();
        videoDir.mkdirs();
        new File(imgDir, "p1.jpg").createNewFile();
        new File(videoDir, "v1.mp4").createNewFile();
        new File(videoDir, "v1.mp4.jpg").createNewFile();
        openFromHome();
        sent();
        assertEquals(1, list(MediaImgFragment.class).getChildCount());
        assertEquals(1, list(MediaVideoFragment.class).getChildCount());

        reply(DOOR, "{\"command\":{\"type\":\"LastedPicsNames\",\"names\":[\"p1.jpg\",\"p3.jpg\"]}}");
        assertEquals(java.util.Arrays.asList("{\"command\":{\"type\":\"MediaFile\",\"name\":\"p3.jpg\"}}"), sent());
        reply(7, "{\"command\":{\"type\":\"LastedPicsNames\",\"names\":[\"p9.jpg\"]}}");
        assertTrue(sdk.transBuffers.isEmpty());
        sendFile(7, "p9.jpg", 12);
        sendFile(DOOR, "../x.jpg", 12);
        sendFile(DOOR, "p3.jpg", 11);
        assertEquals(1, list(MediaImgFragment.class).getChildCount());
        assertTrue(!new File(imgDir.getParentFile(), "x.jpg").exists() && !new File(imgDir, "p3.jpg").exists());

        reply(DOOR, "{\"command\":{\"type\":\"VideoNames\",\"names\":[\"v2.mp4\",\"v1.mp4\"]}}");
        assertEquals(java.util.Arrays.asList("{\"command\":{\"type\":\"VideoThumbnail\",\"name\":\"v2.mp4\"}}"), sent());
        RecyclerView rows = list(MediaVideoFragment.class);
        rows.getChildAt(1).performClick();
        assertTrue(sent().isEmpty());
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().getPath().endsWith("/v1.mp4"));

        rows.getChildAt(0).performClick();
        sent();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        progress.cancel();
        idle();
        sendFile(DOOR, "v2.mp4", 10);
        assertTrue(new File(videoDir, "v2.mp4").exists());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
