package cn.garlefen.konka.account;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.garlefen.konka.R;
import cn.garlefen.konka.StartApp;
import cn.garlefen.konka.StartTest;
import cn.garlefen.konka.activity.LoginActivity;
import cn.garlefen.konka.bean.DoorBellUser;
import cn.garlefen.konka.bean.UserBean;
import cn.garlefen.konka.doorbell.DoorBellHomeActivity;
import cn.garlefen.konka.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = StartApp.server();
    }

    @Test
    public void rightAccountLogsIntoBothServersSavesItAndOpensHome() throws Exception {
        String phone = Idle.newPhone();
        String uid = server.addAccount(phone, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, phone, "secret1");

        Intent home = StartTest.nextScreen();
        assertEquals(DoorBellHomeActivity.class.getName(), home.getComponent().getClassName());
        UserBean user = (UserBean) home.getSerializableExtra("user");
        assertEquals(phone, user.getAccount());
        assertEquals(uid, user.getUId());
        assertNotNull((DoorBellUser) home.getSerializableExtra("doorbellUser"));
        assertEquals(phone, Idle.prefs().getString("account", null));
        assertEquals("secret1", Idle.prefs().getString("pwd", null));
        assertEquals(uid, Idle.prefs().getString("uid", null));
        assertTrue(Idle.prefs().getBoolean("save_account_pwd", false));
    }

    @Test
    public void emptyFieldsAreMarkedAndRefusalsShowTheirMessage() throws Exception {
        String phone = Idle.newPhone();
        server.addAccount(phone, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText account = (EditText) login.findViewById(R.id.et_account);
        EditText pwd = (EditText) login.findViewById(R.id.et_pwd);

        type(login, "", "secret1");
        assertEquals(login.getString(R.string.account_isnull), account.getError().toString());
        type(login, phone, " ");
        assertEquals(login.getString(R.string.pwd_isnull), pwd.getError().toString());

        expectToast(login, phone, "wrong", R.string.pwd_error);                // 001
        expectToast(login, Idle.newPhone(), "secret1", R.string.un_regist);    // 002
        assertNull(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void expectToast(LoginActivity login, String account, String pwd, int message) throws Exception {
        ShadowToast.reset();
        type(login, account, pwd);
        final String text = login.getString(message);
        Idle.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void type(LoginActivity login, String account, String pwd) {
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
        Idle.click(login.findViewById(R.id.tv_login));
    }
}
