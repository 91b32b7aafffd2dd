package cn.garlefen.konka.account;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import cn.garlefen.konka.R;
import cn.garlefen.konka.StartApp;
import cn.garlefen.konka.StartTest;
import cn.garlefen.konka.activity.LoginActivity;
import cn.garlefen.konka.http.callback.ResponseCallback;
import cn.garlefen.konka.http.upload.ApiClient;
import cn.garlefen.konka.server.ReplacementServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CookieJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = StartApp.server();
        Idle.newProcessHttp();
    }

    @Test
    public void cloudSessionCookieIsSentAgainAfterTheAppRestarts() throws Exception {
        logIn();
        Idle.newProcessHttp();
        // binding a doorbell needs the cloud session the login's cookie names
        assertEquals("ok", call(callback -> ApiClient.getInstance(app).getDevices("KD0001", "Front door", callback)));
    }

    @Test
    public void cookieTheServerEndsIsDroppedAndNotSentAgain() throws Exception {
        logIn();
        assertEquals("ok", call(callback -> ApiClient.getInstance(app).logout(callback)));
        Idle.newProcessHttp();
        assertEquals("error ", call(callback -> ApiClient.getInstance(app).getDevices("KD0001", "Front door", callback)));
    }

    private void logIn() throws Exception {
        String phone = Idle.newPhone();
        server.addAccount(phone, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginJobTest.type(login, phone, "secret1");
        StartTest.nextScreen();
    }

    interface Request {
        void send(ResponseCallback<Boolean> callback);
    }

    /** Sends the request and returns "ok" or "error " + the error the app's client reports. */
    private static String call(Request request) throws Exception {
        final AtomicReference<String> result = new AtomicReference<>();
        request.send(new ResponseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean ok) {
                result.set("ok");
            }

            @Override
            public void onError(String error) {
                result.set("error " + error);
            }
        });
        Idle.until(() -> result.get() != null);
        return result.get();
    }
}
