/*
 * Test helpers for the call tests. One Doorbell holds an account's account-server user and its
 * cloud doorbell user, while static methods play the doorbell's side by calling the AnyChat SDK's
 * event handlers directly and then running the main looper. setUp must run before each test,
 * because the SDK singleton's recorded request lists and DoorBellManager's static flags outlive a
 * test. account builds the logged-in user, startService starts the background service and home
 * opens the home screen; lastCall, lastBuffer and toast read what the app produced.
 */
package cn.garlefen.konka.call;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.os.*;
import com.soltetra.anychat.AnyChatCoreSDK;
import com.soltetra.anychat.config.ConfigHelper;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import java.io.*;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import cn.garlefen.konka.StartApp;
import cn.garlefen.konka.bean.*;
import cn.garlefen.konka.doorbell.DoorBellHomeActivity;
import cn.garlefen.konka.http.callback.ResponseCallback;
import cn.garlefen.konka.http.upload.*;
import cn.garlefen.konka.manager.DoorBellManager;
import cn.garlefen.konka.service.KeepBackLocalService;
import cn.garlefen.konka.util.PrefsUtil;

import static cn.garlefen.konka.StartTest.until;
import static org.robolectric.Shadows.shadowOf;

/** An account with its doorbells on the replacement server; the doorbell's part through the SDK handlers. */
class Doorbell {
    /**
     * The account-server login result; home() passes it as the "user" extra.
     */
    UserBean user;
    /**
     * The cloud login result, fetched again after binding so that its device list holds the bound
     * doorbells.
     */
    DoorBellUser doorBellUser;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static AnyChatCoreSDK sdk() {
        return AnyChatCoreSDK.getInstance(app());
    }

    /**
     * Starts or reuses the test server before anything logs in.
     */
    static void setUp() throws Exception {
        StartApp.server();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The SDK singleton records requests and keeps friend status in these collections;
        // clearing them keeps lastCall and lastBuffer from seeing an earlier test's entries.
        sdk().transBuffers.clear();
        sdk().videoCalls.clear();
        sdk().controls.clear();
        sdk().onlineUsers.clear();
        sdk().friendStatus.clear();
        // Static call state on the manager would otherwise leave a new test believing a call or
        // call page is already open.
        DoorBellManager.inVideoCall = false;
        DoorBellManager.callPageShowing = false;
        DoorBellManager.currentAnyChatId = 0;
        KeepBackLocalService.lastImagePath = null;
        // the SDK settings are read through this test's application
        ReflectionHelpers.setStaticField(ConfigHelper.class, "configHelper", null);
    }

    /** A new account logged in on both servers, with these doorbells bound on the cloud. */
    static Doorbell account(String... deviceNos) throws Exception {
        Doorbell d = new Doorbell();
        // A fresh number on every call, e.g. a nanoTime ending in 123456789 gives "13923456789";
        // the remainder keeps it to at most eleven digits.
        String account = "139" + (System.nanoTime() % 100000000L);
        StartApp.server().addAccount(account, "pwd123");
        AtomicReference<UserBean> user = new AtomicReference<>();
        // Login answers through a callback, so the reply lands in the reference and await polls
        // until it is set.
        ApiClient.getInstance(app()).login(account, "pwd123", new Reply<>(user));
        d.user = await(user);
        // The uid and account are stored under the keys a login fills.
        PrefsUtil.getInstance(app()).putString("uid", d.user.getUId());
        PrefsUtil.getInstance(app()).putString("account", account);
        // This first cloud login opens the session in which the bindings below are made.
        d.doorBellUser = cloudUser(d.user);
        for (String no : deviceNos) {
            AtomicReference<Boolean> bound = new AtomicReference<>();
            // The alias is "door" plus the device number from index 12 on, e.g. "KD000000000005"
            // gives "door05".
            ApiClient.getInstance(app()).updateDeviceAlias(no, "door" + no.substring(12), new Reply<>(bound));
            await(bound);
        }
        // Logged in again so that bell(i) sees the devices just bound.
        d.doorBellUser = cloudUser(d.user);
        return d;
    }

    static DoorBellUser cloudUser(UserBean user) throws Exception {
        AtomicReference<DoorBellUser> result = new AtomicReference<>();
        // An error reply fails the test with its error text.
        DoorBellManager.getInstance(app()).login(user, new DoorBellManager.DoorBellCallback() {
            public void onSuccess(DoorBellUser u) {
                result.set(u);
            }

            public void onError(String error) {
                throw new AssertionError(error);
            }
        });
        return await(result);
    }

    /**
     * The index follows the order of the cloud user's device list.
     */
    DoorBellBean bell(int i) {
        return doorBellUser.getUserDevices().get(i);
    }

    /** The system starts the background service; bindService hands out its binder. */
    KeepBackLocalService startService() {
        // Created and started as the system would do it; the binder is then registered so that any
        // bindService for this component receives it.
        KeepBackLocalService service = Robolectric.buildService(KeepBackLocalService.class).create().startCommand(0, 1).get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), KeepBackLocalService.class),
                service.onBind(new Intent()));
        return service;
    }

    DoorBellHomeActivity home() {
        // Carries both login results as the screen's extras.
        Intent intent = new Intent().putExtra("user", user).putExtra("doorbellUser", doorBellUser);
        return Robolectric.buildActivity(DoorBellHomeActivity.class, intent).setup().get();
    }

    static String str(int id) {
        return app().getString(id);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String lastCall() {
        return last(sdk().videoCalls);
    }

    static String call(int type, int id) {
        // The toString form of a recorded video-call request, e.g. call(4, 7) is
        // "VideoCallControl[4, 7, 0, 0, 0, ]"; the trailing fields are always zero in these tests.
        return "VideoCallControl[" + type + ", " + id + ", 0, 0, 0, ]";
    }

    /** The SDK server reports the doorbell online. */
    static void online(DoorBellBean bell) {
        // The status is stored before the event fires, so code that asks the SDK for it while
        // handling the event gets 1.
        sdk().friendStatus.put(bell.getDevice_anychat_id(), 1);
        sdk().userInfoEvent.OnAnyChatFriendStatus(bell.getDevice_anychat_id(), 1);
        idle();
    }

    static void send(int from, String text) {
        // Delivered as a transparent buffer from the given user id, together with its byte length.
        sdk().transDataEvent.OnAnyChatTransBuffer(from, text.getBytes(), text.getBytes().length);
        idle();
    }

    static void callEvent(int type, int from, int error, int param, String userStr) {
        // The fourth argument is always 0 here.
        sdk().videoCallEvent.OnAnyChatVideoCallEvent(type, from, error, 0, param, userStr);
        idle();
    }

    static String last(List<AnyChatCoreSDK.Request> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1).toString();
    }

    static String lastBuffer() {
        // Strips the request's leading text up to the first ", " and its closing "]", leaving the
        // payload, e.g. "X[7, abc]" becomes "abc".
        return sdk().transBuffers.isEmpty() ? null : last(sdk().transBuffers).replaceAll("^[^,]*, |]$", "");
    }

    static String nextScreen() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        // Consumes the next started activity and gives its short class name, or null if there is
        // none.
        return next == null ? null : next.getComponent().getShortClassName();
    }

    /** A tap; the click listeners take the next one after the main looper has run. */
    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    static File picture() throws Exception {
        // The name is unique through nanoTime, so temp files never collide; the 8 by 8 JPEG gives
        // a transfer a real image file to move.
        File file = new File(app().getCacheDir(), "tmp" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static void idle() {
        // Runs only the tasks already due on the main looper; the clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T> T await(AtomicReference<T> ref) throws Exception {
        // Waits through StartTest.until for a reply to set the reference; a reply of null counts
        // as no reply.
        until(() -> ref.get() != null);
        return ref.get();
    }


    /**
     * Adapts a ResponseCallback to a reference for await; an error reply throws with its error
     * text.
     */
    static class Reply<T> implements ResponseCallback<T> {
        private final AtomicReference<T> ref;

        Reply(AtomicReference<T> ref) {
            this.ref = ref;
        }

        public void onSuccess(T t) {
            ref.set(t);
        }

        public void onError(String error) {
            throw new AssertionError(error);
        }
    }
}
