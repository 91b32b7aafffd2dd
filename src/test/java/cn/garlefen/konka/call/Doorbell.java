package cn.garlefen.konka.call;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.soltetra.anychat.AnyChatCoreSDK;
import com.soltetra.anychat.config.ConfigHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import cn.garlefen.konka.StartApp;
import cn.garlefen.konka.bean.DoorBellBean;
import cn.garlefen.konka.bean.DoorBellUser;
import cn.garlefen.konka.bean.UserBean;
import cn.garlefen.konka.http.callback.ResponseCallback;
import cn.garlefen.konka.http.upload.ApiClient;
import cn.garlefen.konka.http.upload.ApiClient2;
import cn.garlefen.konka.manager.DoorBellManager;
import cn.garlefen.konka.service.KeepBackLocalService;
import cn.garlefen.konka.util.PrefsUtil;

import static org.robolectric.Shadows.shadowOf;

/**
 * The account with its doorbells on the replacement server, and the doorbell's part played through
 * the handlers the SDK stand-in was given.
 */
class Doorbell {
    static final String PWD = "pwd123";
    private static int next;

    UserBean user;
    DoorBellUser doorBellUser;
    KeepBackLocalService service;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static AnyChatCoreSDK sdk() {
        return AnyChatCoreSDK.getInstance(app());
    }

    /** Fresh state for each test: the server up, permissions, storage, the SDK's records cleared. */
    static void setUp() throws Exception {
        StartApp.server();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sdk().transBuffers.clear();
        sdk().videoCalls.clear();
        sdk().controls.clear();
        sdk().onlineUsers.clear();
        sdk().friendStatus.clear();
        DoorBellManager.inVideoCall = false;
        DoorBellManager.currentAnyChatId = 0;
        KeepBackLocalService.lastImagePath = null;
        // the SDK settings are read through the application of this test
        ReflectionHelpers.setStaticField(ConfigHelper.class, "configHelper", null);
    }

    /** A new account logged in on both servers, with the given doorbells bound on the cloud. */
    static Doorbell account(String... deviceNos) throws Exception {
        final Doorbell d = new Doorbell();
        final String account = "139" + String.format("%08d", System.nanoTime() % 100000000L + next++);
        StartApp.server().addAccount(account, PWD);
        final AtomicReference<UserBean> user = new AtomicReference<>();
        ApiClient2.getInstance(app()).login(account, PWD, new Reply<UserBean>(user));
        d.user = await(user);
        PrefsUtil.getInstance(app()).putString("uid", d.user.getUId());
        PrefsUtil.getInstance(app()).putString("account", account);
        d.doorBellUser = cloudUser(d.user);
        for (String no : deviceNos) {
            AtomicReference<Boolean> bound = new AtomicReference<>();
            ApiClient.getInstance(app()).getDevices(no, "door" + no.substring(no.length() - 2), new Reply<Boolean>(bound));
            await(bound);
        }
        if (deviceNos.length > 0)
            d.doorBellUser = cloudUser(d.user);
        return d;
    }

    static DoorBellUser cloudUser(UserBean user) throws Exception {
        final AtomicReference<DoorBellUser> result = new AtomicReference<>();
        DoorBellManager.getInstance(app()).login(user, new DoorBellManager.DoorBellCallback() {
            @Override
            public void onSuccess(DoorBellUser doorBellUser) {
                result.set(doorBellUser);
            }

            @Override
            public void onError(String error) {
                throw new AssertionError("cloud login: " + error);
            }
        });
        return await(result);
    }

    DoorBellBean bell(int i) {
        return doorBellUser.getUserDevices().get(i);
    }

    /** The system starts the background service; bindService hands its binder out. */
    KeepBackLocalService startService() {
        ServiceController<KeepBackLocalService> controller = Robolectric.buildService(KeepBackLocalService.class).create();
        service = controller.get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), KeepBackLocalService.class),
                service.onBind(new Intent()));
        controller.startCommand(0, 1);
        return service;
    }

    /** The intent the home screen is opened with after login. */
    Intent homeIntent() {
        Intent intent = new Intent();
        intent.putExtra("user", user);
        intent.putExtra("doorbellUser", doorBellUser);
        return intent;
    }

    /** The SDK server reports the doorbell online. */
    static void online(DoorBellBean bell) {
        sdk().friendStatus.put(bell.getDevice_anychat_id(), 1);
        sdk().userInfoEvent.OnAnyChatFriendStatus(bell.getDevice_anychat_id(), 1);
        idle();
    }

    /** The doorbell sends a text over the transparent channel. */
    static void send(int from, String text) {
        byte[] bytes = text.getBytes();
        sdk().transDataEvent.OnAnyChatTransBuffer(from, bytes, bytes.length);
        idle();
    }

    static void callEvent(int type, int from, int error, int param, String userStr) {
        sdk().videoCallEvent.OnAnyChatVideoCallEvent(type, from, error, 0, param, userStr);
        idle();
    }

    static String lastBuffer() {
        return sdk().transBuffers.isEmpty() ? null : sdk().transBuffers.get(sdk().transBuffers.size() - 1).args[1].toString();
    }

    static String lastCall() {
        return sdk().videoCalls.isEmpty() ? null : sdk().videoCalls.get(sdk().videoCalls.size() - 1).toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the reference is set (at most 10 s). */
    static <T> T await(final AtomicReference<T> ref) throws Exception {
        return until(new Callable<T>() {
            @Override
            public T call() {
                return ref.get();
            }
        });
    }

    /** Runs the main looper until the value is non-null and not false (at most 10 s). */
    static <T> T until(Callable<T> value) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T v = value.call();
            if (v != null && !Boolean.FALSE.equals(v))
                return v;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    static class Reply<T> implements ResponseCallback<T> {
        private final AtomicReference<T> ref;

        Reply(AtomicReference<T> ref) {
            this.ref = ref;
        }

        @Override
        public void onSuccess(T t) {
            ref.set(t);
        }

        @Override
        public void onError(String error) {
            throw new AssertionError("server: " + error);
        }
    }
}
