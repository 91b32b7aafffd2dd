/*
 * Logs in through the login screen against accounts registered on the replacement server. A good
 * login must open the doorbell home with the user and doorbell user as extras, and save the
 * account, password and uid in PrefsUtil. Empty fields get field errors, and refusals get toasts
 * without any screen opening. logIn is shared with the other account tests.
 */
package cn.garlefen.konka.account;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.garlefen.konka.R;
import cn.garlefen.konka.StartApp;
import cn.garlefen.konka.StartTest;
import cn.garlefen.konka.activity.LoginActivity;
import cn.garlefen.konka.bean.UserBean;
import cn.garlefen.konka.doorbell.DoorBellHomeActivity;

import static cn.garlefen.konka.account.Idle.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Test
    public void rightAccountLogsIntoBothServersSavesItAndOpensHome() throws Exception {
        String phone = Idle.newPhone();
        // addAccount returns the uid the server assigned, which is checked against the user passed
        // to home and against the saved prefs.
        String uid = StartApp.server().addAccount(phone, "secret1");
        logIn(Idle.open(LoginActivity.class), phone, "secret1");

        Intent home = StartTest.nextScreen();
        assertEquals(DoorBellHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(uid, ((UserBean) home.getSerializableExtra("user")).getUId());
        assertNotNull(home.getSerializableExtra("doorbellUser"));
        assertEquals(phone, prefs().getString("account", null));
        assertEquals("secret1", prefs().getString("pwd", null));
        assertEquals(uid, prefs().getString("uid", null));
        assertTrue(prefs().getBoolean("save_account_pwd", false));
    }

    @Test
    public void emptyFieldsAreMarkedAndRefusalsShowTheirMessage() throws Exception {
        String phone = Idle.newPhone();
        StartApp.server().addAccount(phone, "secret1");
        LoginActivity login = Idle.open(LoginActivity.class);
        logIn(login, "", "secret1");
        assertEquals(login.getString(R.string.account_isnull), ((EditText) login.findViewById(R.id.et_account)).getError());
        // A password of one space counts as empty.
        logIn(login, phone, " ");
        assertEquals(login.getString(R.string.pwd_isnull), ((EditText) login.findViewById(R.id.et_pwd)).getError());

        // The account field still holds the registered phone, so this is a wrong password for a
        // real account.
        Idle.type(login, R.id.et_pwd, "wrong");
        Idle.clickForToast(login, R.id.tv_login, login.getString(R.string.pwd_error));   // 001
        Idle.type(login, R.id.et_account, Idle.newPhone());
        Idle.clickForToast(login, R.id.tv_login, login.getString(R.string.un_regist));   // 002
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    static void logIn(LoginActivity login, String account, String pwd) {
        // Only the account and password fields are typed; Idle.click runs the looper once before
        // clicking.
        Idle.type(login, R.id.et_account, account, R.id.et_pwd, pwd);
        Idle.click(login, R.id.tv_login);
    }
}
