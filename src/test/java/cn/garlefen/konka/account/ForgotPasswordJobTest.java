package cn.garlefen.konka.account;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.garlefen.konka.R;
import cn.garlefen.konka.StartApp;
import cn.garlefen.konka.StartTest;
import cn.garlefen.konka.activity.ForgetPwdActivity;
import cn.garlefen.konka.activity.LoginActivity;
import cn.garlefen.konka.doorbell.DoorBellHomeActivity;
import cn.garlefen.konka.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordJobTest {
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = StartApp.server();
    }

    @Test
    public void codeAndNewPasswordResetItAndLoginWorksWithIt() throws Exception {
        String phone = Idle.newPhone();
        server.addAccount(phone, "forgotten");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Idle.click(login.findViewById(R.id.tv_getpwd));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetPwdActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<ForgetPwdActivity> controller = Robolectric.buildActivity(ForgetPwdActivity.class, next).setup();
        ForgetPwdActivity forget = controller.get();

        ((EditText) forget.findViewById(R.id.et_account)).setText(phone);
        expectToast(forget, R.id.btn_getcode, forget.getString(R.string.send_code_succ));
        assertTrue(!forget.findViewById(R.id.btn_getcode).isEnabled());
        reset(forget, phone, server.lastCode(phone), "remembered", forget.getString(R.string.edit_succ));
        assertTrue(forget.isFinishing());
        assertEquals("remembered", Idle.prefs().getString("pwd", null));
        controller.pause().stop().destroy(); // stops the countdown

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(phone, ((EditText) again.findViewById(R.id.et_account)).getText().toString());
        assertEquals("remembered", ((EditText) again.findViewById(R.id.et_pwd)).getText().toString());
        Idle.click(again.findViewById(R.id.tv_login));
        assertEquals(DoorBellHomeActivity.class.getName(), StartTest.nextScreen().getComponent().getClassName());
    }

    @Test
    public void unknownAccountEmptyFieldsAndWrongCodeAreRefused() throws Exception {
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        ((EditText) forget.findViewById(R.id.et_account)).setText(Idle.newPhone());
        expectToast(forget, R.id.btn_getcode, forget.getString(R.string.account_no_exits)); // 006
        reset(forget, Idle.newPhone(), "", "new", forget.getString(R.string.input_error));
        String phone = Idle.newPhone();
        server.addAccount(phone, "old");
        reset(forget, phone, "123456", "new", forget.getString(R.string.edit_error) + "005");
    }

    private static void reset(ForgetPwdActivity forget, String account, String code, String pwd, String toast) throws Exception {
        ((EditText) forget.findViewById(R.id.et_account)).setText(account);
        ((EditText) forget.findViewById(R.id.et_code)).setText(code);
        ((EditText) forget.findViewById(R.id.et_pwd)).setText(pwd);
        expectToast(forget, R.id.btn_reset, toast);
    }

    private static void expectToast(ForgetPwdActivity forget, int button, final String toast) throws Exception {
        ShadowToast.reset();
        Idle.click(forget.findViewById(button));
        Idle.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }
}
