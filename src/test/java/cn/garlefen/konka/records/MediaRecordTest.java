/*
 * Tests the media screen that lists the pictures and videos held on the doorbell, by driving the
 * video-chat SDK object directly. sent() drains what the app wrote into transBuffers, while
 * reply() and sendFile() push incoming buffers and file transfers through transDataEvent as if
 * they came from a given user id. setUp mounts storage, runs KeepBackLocalService and registers
 * binders for it and for DownloadService, so the screens' bindService calls connect. openFromHome
 * builds the home screen for one doorbell with id DOOR and clicks through to MediaRecordActivity;
 * the screen's opening requests then wait in transBuffers. The progress checks use real sleeps and
 * are bounded.
 */
package cn.garlefen.konka.records;

import android.app.*;
import android.content.*;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.soltetra.anychat.AnyChatCoreSDK;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.*;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;

import cn.garlefen.konka.R;
import cn.garlefen.konka.StartTest;
import cn.garlefen.konka.bean.*;
import cn.garlefen.konka.doorbell.*;
import cn.garlefen.konka.service.*;
import cn.garlefen.konka.util.FileStorage;

import static cn.garlefen.konka.records.MsgRecordTest.idle;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the doorbell's own pictures and videos, asked for and received over the video-chat SDK. */
@RunWith(RobolectricTestRunner.class)
public class MediaRecordTest {
    /**
     * The doorbell's SDK user id, written into the home screen's device JSON; messages and files
     * from any other id must be ignored.
     */
    private static final int DOOR = 42;
    private final Application app = RuntimeEnvironment.getApplication();
    private AnyChatCoreSDK sdk;
    private MediaRecordActivity activity;

    @Before
    public void setUp() throws Exception {
        ImgRecordTest.mountStorage();
        // The system runs the service the home screen starts, and binds the services asked for.
        KeepBackLocalService local = Robolectric.buildService(KeepBackLocalService.class).create().startCommand(0, 1).get();
        bindable(KeepBackLocalService.class, local.onBind(null));
        bindable(DownloadService.class, Robolectric.buildService(DownloadService.class).create().get().onBind(null));
        sdk = AnyChatCoreSDK.getInstance(app);
        // Buffers left from earlier work are cleared, so sent() sees only this test's traffic.
        sdk.transBuffers.clear();
    }

    private void bindable(Class<?> service, IBinder binder) {
        // Robolectric answers a bindService whose intent names this component with the given
        // binder; without this, the bind would not connect.
        ComponentName name = new ComponentName(app, service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, binder);
    }

    /** Opens the media screen from the home screen, for its current doorbell. */
    private void openFromHome() {
        UserBean user = new UserBean();
        user.setAccount("13800000000");
        // Gson parses leniently here, so the single-quoted JSON is accepted.
        DoorBellUser doorBellUser = new Gson().fromJson("{'id':1,'device_count':1,'userDevices':[{'device_name':'IMEI1',"
                + "'alias':'Door','device_anychat_id':" + DOOR + ",'isOnLine':1}]}", DoorBellUser.class);
        Intent intent = new Intent(app, DoorBellHomeActivity.class).putExtra("user", user).putExtra("doorbellUser", doorBellUser);
        DoorBellHomeActivity home = Robolectric.buildActivity(DoorBellHomeActivity.class, intent).setup().get();
        home.findViewById(R.id.rl_media).performClick();
        // The click only records the start; the media screen is built from that intent, so it
        // carries the doorbell extras the home screen added.
        activity = Robolectric.buildActivity(MediaRecordActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
    }

    /** What the app sent to the doorbell since last asked, in single quotes. */
    private List<String> sent() {
        List<String> sent = new ArrayList<>();
        for (AnyChatCoreSDK.Request request : sdk.transBuffers) {
            // Every outgoing buffer must be addressed to DOOR. The text in args[1] has its double
            // quotes turned into single ones, so expectations read like the strings passed to
            // reply().
            assertEquals(DOOR, request.args[0]);
            sent.add(((String) request.args[1]).replace('"', '\''));
        }
        // Clearing makes each call return only what was sent since the previous call.
        sdk.transBuffers.clear();
        return sent;
    }

    private void reply(int from, String command) {
        byte[] bytes = command.getBytes();
        sdk.transDataEvent.OnAnyChatTransBuffer(from, bytes, bytes.length);
        idle();
    }

    /** The doorbell sends a file; the SDK hands over its temporary copy. */
    private void sendFile(int from, String name, int lParam) throws IOException {
        // A real temp file gives the screen an existing path to take the file from; the remaining
        // numeric arguments reach the callback unchanged.
        File temp = File.createTempFile("trans", ".tmp");
        sdk.transDataEvent.OnAnyChatTransFile(from, name, temp.getPath(), 0, 0, lParam, 9);
        idle();
    }

    private RecyclerView list(Class<? extends Fragment> type) {
        // Fails with the fragment type as its message when that tab is not among the fragments.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return (RecyclerView) fragment.getView().findViewById(R.id.rv_content);
        throw new AssertionError(type);
    }

    @Test
    public void picturesAreAskedForReceivedListedAndOpened() throws IOException {
        openFromHome();
        // Opening asks the doorbell for both name lists. Other buffers may be present too, so only
        // containment is checked.
        assertTrue(sent().containsAll(asList("{'command':{'type':'LastedPicsNames'}}", "{'command':{'type':'VideoNames'}}")));
        reply(DOOR, "{'command':{'type':'LastedPicsNames','names':['p1.jpg','p2.jpg']}}");
        // Each picture name not held locally gets its own MediaFile request, in the order of the
        // reply.
        assertEquals(asList("{'command':{'type':'MediaFile','name':'p1.jpg'}}", "{'command':{'type':'MediaFile','name':'p2.jpg'}}"), sent());
        sendFile(DOOR, "p1.jpg", 12);
        sendFile(DOOR, "p2.jpg", 12);
        // Both received pictures appear in the grid; clicking the second one opens full screen at
        // index 1.
        RecyclerView grid = list(MediaImgFragment.class);
        assertEquals(2, grid.getChildCount());

        grid.getChildAt(1).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImgRecordDescActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(1, full.getIntExtra("index", -1));
    }

    @Test
    public void videoIsFetchedWithItsProgressThenPlayed() throws Exception {
        openFromHome();
        // Drops the opening requests.
        sent();
        reply(DOOR, "{'command':{'type':'VideoNames','names':['v2.mp4','v1.mp4']}}");
        // Each video name first asks for its thumbnail. Only v1's thumbnail arrives, named as the
        // video name plus .jpg.
        assertEquals(asList("{'command':{'type':'VideoThumbnail','name':'v2.mp4'}}", "{'command':{'type':'VideoThumbnail','name':'v1.mp4'}}"), sent());
        sendFile(DOOR, "v1.mp4.jpg", 10);
        RecyclerView rows = list(MediaVideoFragment.class);
        assertEquals(2, rows.getChildCount());
        // The second row, v1, reads not fetched because only its thumbnail is held.
        assertEquals(app.getString(R.string.media_not_fetched), ((android.widget.TextView) rows.getChildAt(1).findViewById(R.id.tv_state)).getText());

        rows.getChildAt(1).performClick();
        // Tapping an unfetched video requests the file and shows a progress dialog.
        assertEquals(asList("{'command':{'type':'MediaFile','name':'v1.mp4'}}"), sent());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Task 7's progress is preset in the SDK, then the reply tells the screen the fetch runs
        // as task 7. The loop waits up to 60 × 50 ms, about three seconds, for the dialog to reach
        // 40.
        sdk.taskProgress.put(7, 40);
        reply(DOOR, "{'command':{'type':'MediaFile','name':'v1.mp4','taskId':7}}");
        for (int i = 0; i < 60 && progress.getProgress() != 40; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(40, progress.getProgress());

        // When the file arrives, the dialog closes and full screen opens on that single video, at
        // index 0, with type 1.
        sendFile(DOOR, "v1.mp4", 10);
        assertTrue(!progress.isShowing());
        assertEquals(asList("/" + DOOR + "/v1.mp4 1"), shown(0));
    }

    /** A fetch still polling for its progress stops when the download service goes. */
    @Test
    public void pollingEndsWithTheDownloadService() throws Exception {
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        AtomicInteger polls = new AtomicInteger();
        // Task 8 reports 10, so every poll has a value to hand to the callback.
        sdk.taskProgress.put(8, 10);
        ((DownloadService.DownloadBinder) service.get().onBind(null))
                .startDownload(DOOR, new AnyChatTask(8), (task, progress) -> polls.incrementAndGet());
        // Waiting for at least one poll first means the test measures stopping, not a loop that
        // never started.
        StartTest.until(() -> polls.get() > 0);
        service.destroy();
        // The first sleep lets any poll already in flight finish; the count must then stay
        // unchanged over the next 1.5 seconds.
        Thread.sleep(1500);
        int after = polls.get();
        Thread.sleep(1500);
        assertEquals(after, polls.get());
    }

    /** The full-screen pages the video list opened, from the given index: each path's end and its type. */
    private List<String> shown(int index) {
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImgRecordDescActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(index, full.getIntExtra("index", -1));
        List<String> shown = new ArrayList<>();
        for (FileBean bean : full.<FileBean>getParcelableArrayListExtra("fileBeenList"))
            shown.add(bean.getFilePath().replaceAll(".*(/\\d+/)", "$1") + " " + bean.getFileType());
        return shown;
    }

    /** Names held already, other doorbells, stray paths and kinds, a fetched video, a cancelled fetch. */
    @Test
    public void mediaReplies() throws IOException {
        // Files already on disk for DOOR: one picture, one video and that video's thumbnail. The
        // grid therefore lists the picture at once.
        File imgDir = new File(FileStorage.getInstance().getImageDir(), String.valueOf(DOOR));
        File videoDir = new File(FileStorage.getInstance().getVideoDir(), String.valueOf(DOOR));
        imgDir.mkdirs();
        videoDir.mkdirs();
        for (File file : new File[]{new File(imgDir, "p1.jpg"), new File(videoDir, "v1.mp4"), new File(videoDir, "v1.mp4.jpg")})
            file.createNewFile();
        openFromHome();
        sent();
        assertEquals(1, list(MediaImgFragment.class).getChildCount());

        reply(DOOR, "{'command':{'type':'LastedPicsNames','names':['p1.jpg','p3.jpg']}}");
        // p1 is already held, so only p3 is requested.
        assertEquals(asList("{'command':{'type':'MediaFile','name':'p3.jpg'}}"), sent());
        // A reply from another id sends nothing, and a file from that id is not listed.
        reply(7, "{'command':{'type':'LastedPicsNames','names':['p9.jpg']}}");
        assertTrue(sdk.transBuffers.isEmpty());
        sendFile(7, "p9.jpg", 12);
        // A name that climbs out of the folder with .. is not written beside it, and p3 sent with
        // lParam 11, where pictures otherwise arrive with 12, is not kept. The grid still holds
        // only p1.
        sendFile(DOOR, "../x.jpg", 12);
        sendFile(DOOR, "p3.jpg", 11);
        assertEquals(1, list(MediaImgFragment.class).getChildCount());
        assertTrue(!new File(imgDir.getParentFile(), "x.jpg").exists() && !new File(imgDir, "p3.jpg").exists());

        reply(DOOR, "{'command':{'type':'VideoNames','names':['v2.mp4','v1.mp4']}}");
        // v1 and its thumbnail are both held, so only v2's thumbnail is requested, and tapping v1
        // plays it without any request.
        assertEquals(asList("{'command':{'type':'VideoThumbnail','name':'v2.mp4'}}"), sent());
        RecyclerView rows = list(MediaVideoFragment.class);
        rows.getChildAt(1).performClick();
        assertTrue(sent().isEmpty());
        assertEquals(asList("/" + DOOR + "/v1.mp4 1"), shown(0));

        // After v2's progress dialog is cancelled, the arriving file is still saved, but no
        // full-screen screen opens for it.
        rows.getChildAt(0).performClick();
        sent();
        ShadowDialog.getLatestDialog().cancel();
        idle();
        sendFile(DOOR, "v2.mp4", 10);
        assertTrue(new File(videoDir, "v2.mp4").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
