package cn.garlefen.konka.account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import cn.garlefen.konka.bean.DoorBellBean;
import cn.garlefen.konka.bean.DoorBellUser;
import cn.garlefen.konka.bean.UserBean;
import cn.garlefen.konka.util.JsonUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** How JsonUtil reads the servers' replies, and what it gives for replies it cannot read. */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    @Test
    public void statusAndCodeOfFailuresAndUnreadableReplies() {
        assertEquals("fail", JsonUtil.getStatus("{\"status\":\"fail\",\"code\":\"009\"}"));
        assertEquals("009", JsonUtil.getCode("{\"status\":\"fail\",\"code\":\"009\"}"));
        assertNull(JsonUtil.getStatus("{}"));
        assertNull(JsonUtil.getStatus("<h1>404 Not Found</h1>"));
        assertEquals("", JsonUtil.getCode("{\"status\":\"success\"}"));
        assertEquals("", JsonUtil.getCode("<h1>404 Not Found</h1>"));
    }

    @Test
    public void usersTakeAccountAndPasswordFromTheRequest() {
        UserBean user = JsonUtil.parseUser("13800000000", "pw", "{\"status\":\"success\",\"user\":{\"id\":\"7\","
                + "\"nick_name\":\"n\",\"uid\":\"10000007\",\"gid\":\"0\",\"hosts_count\":2}}");
        assertEquals("10000007", user.getUId());
        assertEquals("13800000000", user.getAccount());
        assertEquals("pw", user.getPwd());
        // a non-numeric hosts_count stops the filling: the account is left unset
        UserBean partial = JsonUtil.parseUser("13800000000", "pw", "{\"user\":{\"id\":\"7\","
                + "\"nick_name\":\"n\",\"uid\":\"10000007\",\"gid\":\"0\",\"hosts_count\":\"many\"}}");
        assertEquals("10000007", partial.getUId());
        assertNull(partial.getAccount());
        // no user at all gives none (the login screen then shows login_error)
        assertNull(JsonUtil.parseUser("a", "b", "{\"status\":\"success\"}"));

        DoorBellUser doorBellUser = JsonUtil.parseDoorBellUser("13800000000", "pw", "{\"user\":{\"id\":3,\"device_count\":1,"
                + "\"userDevices\":[{\"device_name\":\"KD1\",\"alias\":\"Door\",\"device_anychat_id\":10001}]}}");
        assertEquals(1, doorBellUser.getDevice_count());
        DoorBellBean doorBell = doorBellUser.getUserDevices().get(0);
        assertEquals(10001, doorBell.getDevice_anychat_id());
        assertNull(JsonUtil.parseDoorBellUser("a", "b", "{\"status\":\"fail\",\"code\":\"001\"}"));
    }

    @Test
    public void listsAndWhatAMissingOrBadPartGives() {
        assertEquals(1, JsonUtil.parseDoorBellBeans("{\"cateyes\":[{\"device_name\":\"KD1\"}]}").size());
        assertEquals("10000007", JsonUtil.parseDoorBellBindUsers("{\"cateyes\":[{\"account\":\"a\",\"uid\":\"10000007\"}]}")
                .get(0).getUid());
        assertNull(JsonUtil.parseDoorBellBeans("{\"status\":\"success\"}"));
        assertNull(JsonUtil.parseHelpList("{\"status\":\"success\"}"));
        assertEquals(2, JsonUtil.parseHelpList("{\"questions\":[{\"number\":1},{\"number\":2}]}").size());
        // a bad element ends the list: the mobiles read before it are kept
        assertEquals(Arrays.asList("13800000000"), JsonUtil.parseMobiles("[{\"mobile\":\"13800000000\"},{},{\"mobile\":\"2\"}]"));
        assertNull(JsonUtil.parseMobiles("{\"status\":\"fail\",\"code\":\"401\"}"));
    }
}
