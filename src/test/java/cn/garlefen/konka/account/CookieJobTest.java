/*
 * Checks that the cloud client's login session survives a simulated app restart, and that logging
 * out ends it. Before each test, a fresh account is registered on the replacement server and
 * logged in through the login screen. Idle.newProcessHttp then discards the shared HTTP client, so
 * the next request is built from saved cookies alone.
 */
package cn.garlefen.konka.account;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import cn.garlefen.konka.StartApp;
import cn.garlefen.konka.StartTest;
import cn.garlefen.konka.activity.LoginActivity;
import cn.garlefen.konka.http.callback.ResponseCallback;
import cn.garlefen.konka.http.upload.ApiClient;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CookieJobTest {
    private final ApiClient cloud = ApiClient.getInstance(RuntimeEnvironment.getApplication());

    @Before
    public void logIn() throws Exception {
        // Starts from a fresh HTTP client so each test's login builds its own.
        Idle.newProcessHttp();
        String phone = Idle.newPhone();
        StartApp.server().addAccount(phone, "secret1");
        LoginJobTest.logIn(Idle.open(LoginActivity.class), phone, "secret1");
        // Waiting for the next screen means the login has finished.
        StartTest.nextScreen();
    }

    @Test
    public void cloudSessionCookieIsSentAgainAfterTheAppRestarts() throws Exception {
        Idle.newProcessHttp();
        // binding a doorbell needs the session the login's cookie names
        assertEquals("ok", call(callback -> cloud.updateDeviceAlias("KD0001", "Front door", callback)));
    }

    @Test
    public void cookieTheServerEndsIsDroppedAndNotSentAgain() throws Exception {
        assertEquals("ok", call(cloud::logout));
        Idle.newProcessHttp();
        // After logout, the restarted client has no session, so the same request now fails.
        assertEquals("error ", call(callback -> cloud.updateDeviceAlias("KD0001", "Front door", callback)));
    }

    /** "ok", or "error " + the error the app's client reports. */
    private static String call(Consumer<ResponseCallback<Boolean>> request) throws Exception {
        // AtomicReference gives the callback, which may run on another thread, a holder the lambda
        // can write to.
        AtomicReference<String> result = new AtomicReference<>();
        request.accept(new ResponseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean ok) {
                result.set("ok");
            }

            @Override
            public void onError(String error) {
                result.set("error " + error);
            }
        });
        StartTest.until(() -> result.get() != null);
        return result.get();
    }
}
