package cn.garlefen.konka.account;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import cn.garlefen.konka.R;
import cn.garlefen.konka.StartApp;
import cn.garlefen.konka.http.HttpUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** Nothing listens on port 1 of this machine: the request fails to connect. */
    private static final String NOBODY = "http://127.0.0.1:1/account/Login";
    private final AtomicReference<String> result = new AtomicReference<>();
    private HttpUtil http;

    @Before
    public void setUp() throws Exception {
        StartApp.server();
        http = HttpUtil.getInstance(app);
        ShadowToast.reset();
    }

    @Test
    public void offlinePostTellsToCheckTheNetworkAndGetFailsQuietly() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        http.post(System.getProperty("my_server.url") + "account/Login", null, callback());
        assertEquals("error", result.get()); // at once, on the caller's thread
        assertEquals(app.getString(R.string.check_network_msg), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        result.set(null);
        http.get(System.getProperty("my_server.url") + "Account/GetVersion", null, callback());
        assertEquals("error", result.get());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedPostShowsNetErrorFailedGetDoesNotAndAnyReplyIsASuccess() throws Exception {
        http.post(NOBODY, Collections.<String, Object>singletonMap("account", "x"), callback());
        Idle.until(() -> result.get() != null);
        assertEquals("error", result.get());
        assertEquals(app.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        result.set(null);
        http.get(NOBODY, null, callback());
        Idle.until(() -> result.get() != null);
        assertEquals("error", result.get());
        assertNull(ShadowToast.getTextOfLatestToast());

        // the server has no such page: its 404 reply still reaches onSuccess, with its text
        result.set(null);
        http.post(System.getProperty("my_server.url") + "account/NoSuchPage", null, callback());
        Idle.until(() -> result.get() != null);
        assertTrue(result.get(), result.get().startsWith("success ") && result.get().contains("404"));
    }

    private HttpUtil.HttpCallback callback() {
        return new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String body) {
                result.set("success " + body);
            }

            @Override
            public void onError() {
                result.set("error");
            }
        };
    }
}
