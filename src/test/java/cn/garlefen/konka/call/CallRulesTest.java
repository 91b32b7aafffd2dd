/*
 * Drives the call side of the app through the SDK's event handlers and checks what comes out:
 * which rings open the call screen and with what trigger, which video-call requests and toasts the
 * call and home screens produce for each reply, and where received files are moved. Each test gets
 * a fresh account from Doorbell.account and then feeds events with send, callEvent or the transfer
 * handler. Each of those runs the main looper afterwards, so the assertions can read the started
 * activities, recorded SDK requests, toasts and broadcasts straight away.
 */
package cn.garlefen.konka.call;

import android.content.Intent;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.io.File;
import java.util.List;
import cn.garlefen.konka.R;
import cn.garlefen.konka.bean.DoorBellBean;
import cn.garlefen.konka.doorbell.*;
import cn.garlefen.konka.service.KeepBackLocalService;
import cn.garlefen.konka.util.FileStorage;

import static cn.garlefen.konka.call.Doorbell.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the call jobs rest on: who rings, the reply codes, where transfers go. */
@RunWith(RobolectricTestRunner.class)
public class CallRulesTest {

    /**
     * Doorbell.setUp clears the SDK's recorded requests and the static call flags, which would
     * otherwise carry over from an earlier test.
     */
    @Before
    public void setUp() throws Exception {
        Doorbell.setUp();
    }

    /** The screen a ring opened, or null; its trigger extra is appended after a space. */
    static String rang() {
        // Takes the intent off the started-activity queue, so each ring is seen only once; a
        // missing extra prints as "null", e.g. ".doorbell.CallActivity null".
        Intent next = shadowOf(app()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName() + " " + next.getStringExtra("trigger");
    }

    @Test
    public void onlyTheUsersDoorbellsRingAndOnlyVideoCallsPassTheirTrigger() throws Exception {
        Doorbell d = account("KD000000000005");
        int id = d.bell(0).getDevice_anychat_id();
        // The service starts without a user; handing one over through its binder with setUser is
        // what makes the doorbells' rings count.
        KeepBackLocalService service = d.startService();
        send(id, "action:doorbell");
        assertNull("no user handed over yet", rang());
        ((KeepBackLocalService.LocalBinder) service.onBind(new Intent())).setUser(d.doorBellUser);

        // Each of these must be ignored: a sender that is not one of the user's doorbells (id +
        // 1000), and texts that only resemble the ring command, since "action:doorbell2" must not
        // match.
        send(id + 1000, "action:doorbell");
        send(id + 1000, "{\"notification\":{\"type\":\"videoCall\",\"trigger\":\"1\"}}");
        send(id, "hello");
        send(id, "action:doorbell2");
        assertNull(rang());

        // A plain ring and an alarm notification both open the call screen without a trigger; only
        // a videoCall notification that carries a trigger passes it on.
        send(id, "action:doorbell");
        assertEquals(".doorbell.CallActivity null", rang());
        send(id, "{\"notification\":{\"type\":\"alarm\",\"trigger\":\"1\"}}");
        assertEquals(".doorbell.CallActivity null", rang());
        send(id, "{\"notification\":{\"type\":\"videoCall\"}}");
        assertEquals(".doorbell.CallActivity null", rang());
        send(id, "{\"notification\":{\"type\":\"videoCall\",\"trigger\":\"2\"}}");
        // Read directly rather than through rang so that the same intent can open the screen
        // below.
        Intent ring = shadowOf(app()).getNextStartedActivity();
        assertEquals("2", ring.getStringExtra("trigger"));
        // The trigger is removed before the screen is opened; the test expects closing it to leave
        // a Preview command as the last buffer sent.
        ring.removeExtra("trigger");
        Robolectric.buildActivity(CallActivity.class, ring).setup().destroy();
        assertEquals("{\"command\":{\"type\":\"Preview\"}}", lastBuffer());
    }

    @Test
    public void callScreenHangsUpSaysOfflineAndEndsWithTheSession() throws Exception {
        Doorbell d = account("KD000000000006");
        DoorBellBean bell = d.bell(0);
        int id = bell.getDevice_anychat_id();
        d.startService();
        Intent ring = new Intent(app(), CallActivity.class).putExtra("doorBell", bell);

        // The bean starts offline, so accepting only toasts and asks the SDK for nothing, while
        // rejecting and Back both record the type 4 request for this doorbell.
        CallActivity call = Robolectric.buildActivity(CallActivity.class, ring).setup().get();
        click(call, R.id.ibtn_accept);
        assertEquals(str(R.string.device_offline), toast());
        assertNull(lastCall());
        click(call, R.id.ibtn_reject);
        assertEquals(call(4, id), lastCall());
        // Cleared so the next assertion proves that Back itself recorded a new request, not the
        // one left by the reject.
        sdk().videoCalls.clear();
        call.onBackPressed();
        assertEquals(call(4, id), lastCall());

        // Marked online before the second screen is built from the same intent, so accepting goes
        // through; a type 2 reply with code 100104 and an empty text toasts the refusal, and a
        // type 4 event finishes the screen.
        bell.setIsOnLine(1);
        call = Robolectric.buildActivity(CallActivity.class, ring).setup().get();
        click(call, R.id.ibtn_accept);
        callEvent(2, id, 100104, 0, "");
        assertEquals(str(R.string.str_returncode_requestrefuse), toast());
        callEvent(4, id, 0, 0, "");
        assertTrue(call.isFinishing());
    }

    @Test
    public void homeCallShowsEachReplyCode() throws Exception {
        Doorbell d = account("KD000000000007");
        DoorBellBean bell = d.bell(0);
        int id = bell.getDevice_anychat_id();
        d.startService();
        DoorBellHomeActivity home = d.home();
        // Offline first: the connect button must not reach the SDK.
        click(home, R.id.tv_conncet_video);
        assertNull("offline: nothing is asked", lastCall());
        assertEquals(str(R.string.device_offline), toast());
        online(bell);

        // Parallel arrays, one entry per reply: 100104 with a text shows that text, 100104 with an
        // empty text shows the refusal string, 100103 the busy string and 100101 the failure
        // string.
        int[] codes = {100104, 100104, 100103, 100101};
        String[] texts = {"binding", "", null, null};
        String[] toasts = {"binding", str(R.string.str_returncode_requestrefuse),
                str(R.string.device_busy), str(R.string.connect_fail)};
        for (int i = 0; i < codes.length; i++) {
            // Each round clears the recorded calls so that lastCall is the type 1 request made by
            // this click.
            sdk().videoCalls.clear();
            click(home, R.id.tv_conncet_video);
            assertEquals(call(1, id), lastCall());
            callEvent(2, id, codes[i], 0, texts[i]);
            assertEquals(toasts[i], toast());
        }
    }

    @Test
    public void transfersLandInTheirFoldersAndNeverOutsideThem() throws Exception {
        account().startService();
        FileStorage storage = FileStorage.getInstance();
        // The daily folder is the parent of any daily file path, here the one for "x".
        String daily = new File(storage.getDailyFilePath("x")).getParent();
        // Each row is {type, file name, expected target or null}; names that climb out with ".."
        // and type 5 must be refused. Sender 42 becomes the subfolder for types 10 and 12, e.g.
        // type 10 with "v.mp4" lands at videoDir/42/v.mp4.
        String[][] cases = {
                {"3", "a.jpg", daily + "/a.jpg"},
                {"3", "../b.jpg", null},
                {"10", "v.mp4", storage.getVideoDir() + "/42/v.mp4"},
                {"10", "../7/v.mp4", null},
                {"12", "i.jpg", storage.getImageDir() + "/42/i.jpg"},
                {"12", "../../i.jpg", null},
                {"5", "o.jpg", null}};
        for (String[] c : cases) {
            // Counted before the transfer, so an unchanged count means no broadcast was sent.
            int count = shadowOf(app()).getBroadcastIntents().size();
            File temp = picture();
            sdk().transDataEvent.OnAnyChatTransFile(42, c[1], temp.getPath(), (int) temp.length(), 0, Integer.parseInt(c[0]), 1);
            List<Intent> sent = shadowOf(app()).getBroadcastIntents();
            // A refused transfer leaves the temp file in place; an accepted one moves it, and the
            // last broadcast names the target.
            if (c[2] == null) {
                assertEquals(c[1], count, sent.size());
                assertTrue(c[1], temp.exists());
            } else {
                assertEquals(c[2], sent.get(sent.size() - 1).getStringExtra("targetPath"));
                assertTrue(new File(c[2]).isFile());
                assertFalse(temp.exists());
            }
        }
        // Only the type 3 row accepted in the loop sets lastImagePath; the video and image rows
        // leave it alone.
        assertEquals(daily + "/a.jpg", KeepBackLocalService.lastImagePath);
        // a type 3 transfer whose temp file is gone still names its target, without a broadcast
        int count = shadowOf(app()).getBroadcastIntents().size();
        sdk().transDataEvent.OnAnyChatTransFile(42, "c.jpg", "/nonexistent/tmp.jpg", 0, 0, 3, 2);
        assertEquals(daily + "/c.jpg", KeepBackLocalService.lastImagePath);
        assertEquals(count, shadowOf(app()).getBroadcastIntents().size());
    }
}
