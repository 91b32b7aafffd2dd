/*
 * Base for the home tests. It keeps the current account, uid and both login results in fields,
 * which login, newAccount, bind and loginAs fill in that order and home then uses. Server calls
 * take a callback, so answer wraps one in a dynamic proxy and polls until it records a reply, and
 * await insists that the reply is a success. home plays the host's part: it creates the background
 * service, registers its binder, opens the screen and then delivers the start the screen asked
 * for.
 */
package cn.garlefen.konka.home;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import cn.garlefen.konka.StartApp;
import cn.garlefen.konka.bean.DoorBellUser;
import cn.garlefen.konka.bean.UserBean;
import cn.garlefen.konka.doorbell.DoorBellHomeActivity;
import cn.garlefen.konka.http.callback.ResponseCallback;
import cn.garlefen.konka.http.upload.ApiClient;
import cn.garlefen.konka.manager.DoorBellManager;
import cn.garlefen.konka.service.KeepBackLocalService;
import cn.garlefen.konka.util.PrefsUtil;

import static org.junit.Assert.assertTrue;
import static cn.garlefen.konka.StartTest.until;
import static org.robolectric.Shadows.shadowOf;

/** A logged-in account with its doorbells, and the host's part in starting the home screen. */
abstract class LoggedIn {
    /**
     * Static, so each new account in a run takes the next number.
     */
    private static int count;
    /**
     * account and uid are set by newAccount and read by bind and loginAs; a test may set them back
     * to an earlier account.
     */
    Application app;
    String account, uid;
    UserBean user;
    DoorBellUser doorBellUser;

    @Before
    public void startServer() throws Exception {
        // Runs before each test, and the application is read again because each test gets its own.
        StartApp.server();
        app = RuntimeEnvironment.getApplication();
    }

    /** Lets the clicks' debouncing (one flag for all views) open again for the next test. */
    @After
    public void settle() {
        idle();
    }

    /** A new account (password "pw") that bound a doorbell per alias (device alias-account), logged in. */
    void login(String... aliases) throws Exception {
        newAccount();
        // Device numbers are alias-account, e.g. alias "front" for account 18400000001 binds
        // "front-18400000001".
        for (String alias : aliases)
            bind(alias + "-" + account, alias);
        loginAs();
    }

    /** A new account, logged in on the cloud to bind doorbells. */
    void newAccount() throws Exception {
        // Numbers run 18400000001, 18400000002 and so on, with %04d padding the counter to four
        // digits.
        account = "1840000" + String.format("%04d", ++count);
        uid = StartApp.server().addAccount(account, "pw");
        // The cloud login gives bind a session; its result is not kept.
        await((ResponseCallback<DoorBellUser> cb) -> ApiClient.getInstance(app).loginDoorBell(account, "pw", cb));
    }

    /** The account binds the doorbell on the cloud and on the account server, as adding one does. */
    void bind(String device, String alias) throws Exception {
        await((ResponseCallback<Boolean> cb) -> ApiClient.getInstance(app).updateDeviceAlias(device, alias, cb));
        await((ResponseCallback<Boolean> cb) -> ApiClient.getInstance(app).addDoorBell(device, uid, account, alias, 0, cb));
    }

    /** Logs the account in as LoginActivity does. */
    void loginAs() throws Exception {
        // The account-server login comes first because the cloud login takes its UserBean.
        user = await((ResponseCallback<UserBean> cb) -> ApiClient.getInstance(app).login(account, "pw", cb));
        doorBellUser = await((DoorBellManager.DoorBellCallback cb) -> DoorBellManager.getInstance(app).login(user, cb));
        // Stored under these keys so that later screens find the account, password, remember flag
        // and uid.
        PrefsUtil.getInstance(app).putString("account", account);
        PrefsUtil.getInstance(app).putString("pwd", "pw");
        PrefsUtil.getInstance(app).putBoolean("save_account_pwd", true);
        PrefsUtil.getInstance(app).putString("uid", uid);
    }

    /** The home screen opened with the login's extras; the host runs the service it starts and binds. */
    DoorBellHomeActivity home() {
        Intent intent = new Intent(app, DoorBellHomeActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("doorbellUser", doorBellUser);
        // Created but not started; the screen's own start request is delivered below.
        ServiceController<KeepBackLocalService> service = Robolectric.buildService(KeepBackLocalService.class).create();
        // Registered before the screen is set up, so a bindService made while it starts gets this
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KeepBackLocalService.class),
                service.get().onBind(intent));
        DoorBellHomeActivity home = Robolectric.buildActivity(DoorBellHomeActivity.class, intent).setup().get();
        // The intent the screen started is handed to the service, so the service sees the screen's
        // extras.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        idle();
        return home;
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void idle() {
        // Moves the main looper's clock on 100 ms, so tasks delayed within that time also run,
        // unlike Doorbell.idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }


    /** Makes the call with a callback and returns its answer: {"onSuccess" or "onError", value}. */
    static <C> Object[] answer(Consumer<C> call) throws InterruptedException {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        // The proxy implements both callback interfaces, so it fits whichever type C the call
        // expects.
        @SuppressWarnings("unchecked")
        C callback = (C) Proxy.newProxyInstance(LoggedIn.class.getClassLoader(),
                new Class[]{ResponseCallback.class, DoorBellManager.DoorBellCallback.class}, (proxy, method, args) -> {
                    // Object methods such as toString and hashCode are answered by the reference,
                    // so they never count as a reply.
                    if (method.getDeclaringClass() == Object.class)
                        return method.invoke(answer, args);
                    // Any other method is a reply: its name and first argument, e.g. {"onError",
                    // message}.
                    answer.set(new Object[]{method.getName(), args[0]});
                    return null;
                });
        call.accept(callback);
        until(() -> answer.get() != null);
        return answer.get();
    }

    /** The value of a call that must succeed. */
    @SuppressWarnings("unchecked")
    static <T, C> T await(Consumer<C> call) throws InterruptedException {
        Object[] answer = answer(call);
        // The failure message carries the reply's value, which is the error text.
        assertTrue("failed: " + answer[1], "onSuccess".equals(answer[0]));
        return (T) answer[1];
    }
}
