/*
 * Pins how HttpUtil reports failures and how JsonUtil copes with replies it cannot fully read.
 * Each request goes through send, which clears a shared result field and issues a GET or POST. Its
 * callback writes either the body or "error" into that field, and the looper is pumped until the
 * field is set. POSTs toast on failure while GETs stay silent.
 */
package cn.garlefen.konka.account;

import cn.garlefen.konka.StartTest;

import android.app.Application;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.garlefen.konka.R;
import cn.garlefen.konka.StartApp;
import cn.garlefen.konka.http.HttpUtil;
import cn.garlefen.konka.util.JsonUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** HttpUtil's offline and failure paths, and JsonUtil on replies it cannot fully read. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Base URL of the replacement server, read from the same system property StartApp uses.
     */
    private final String server = System.getProperty("my_server.url");
    private String result;

    @Test
    public void offlinePostTellsToCheckTheNetworkAndGetFailsQuietly() throws Exception {
        // With no active network, HttpUtil reports the failure without sending anything.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("error", send(true, server + "account/Login")); // at once, on the caller's thread
        assertEquals(app.getString(R.string.check_network_msg), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        assertEquals("error", send(false, server + "Account/GetVersion"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedPostShowsNetErrorFailedGetDoesNotAndAnyReplyIsASuccess() throws Exception {
        String nobody = "http://127.0.0.1:1/account/Login"; // nothing listens there
        assertEquals("error", send(true, nobody));
        assertEquals(app.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        assertEquals("error", send(false, nobody));
        assertNull(ShadowToast.getTextOfLatestToast());
        // a page the server lacks: its 404 page reaches onSuccess, and JsonUtil finds no status or code in it
        StartApp.server();
        // The page text is passed as the assertion message, so a failure shows what came back.
        String page = send(true, server + "account/NoSuchPage");
        assertTrue(page, page.contains("404"));
        assertNull(JsonUtil.getStatus(page));
        assertEquals("", JsonUtil.getCode(page));
    }

    @Test
    public void jsonUtilLeavesTheAccountUnsetAfterABadFieldAndGivesNoUserWithoutOne() {
        String user = "{\"user\":{\"id\":\"7\",\"nick_name\":\"n\",\"uid\":\"10000007\",\"gid\":\"0\",\"hosts_count\":";
        // Only the hosts_count value differs between the two replies: the number 2 lets parsing
        // reach the account, while the text stops it.
        assertEquals("13800000000", JsonUtil.parseUser("13800000000", "pw", user + "2}}").getAccount());
        assertNull(JsonUtil.parseUser("13800000000", "pw", user + "\"many\"}}").getAccount());
        // the login screen then shows login_error
        assertNull(JsonUtil.parseUser("13800000000", "pw", "{\"status\":\"success\"}"));
    }

    /** Sends through HttpUtil and returns "error" or the reply's text. */
    private String send(boolean post, String url) throws Exception {
        // Cleared first so the wait below cannot return an earlier call's result.
        result = null;
        HttpUtil.HttpCallback callback = new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String body) {
                result = body;
            }

            @Override
            public void onError() {
                result = "error";
            }
        };
        if (post)
            HttpUtil.getInstance(app).post(url, null, callback);
        else
            HttpUtil.getInstance(app).get(url, null, callback);
        // The callback may run on another thread or on the looper, so the wait both pumps the
        // looper and sleeps.
        StartTest.until(() -> result != null);
        return result;
    }
}
