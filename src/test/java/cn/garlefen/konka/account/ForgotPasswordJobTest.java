/*
 * Walks through the forgotten-password screen against the replacement server: requesting a code,
 * resetting with it, and logging in with the new password. It also covers the refusals for an
 * unknown account, missing fields and a wrong code. Every step is typed fields and a click,
 * followed by a wait for the expected toast.
 */
package cn.garlefen.konka.account;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.garlefen.konka.R;
import cn.garlefen.konka.StartApp;
import cn.garlefen.konka.activity.ForgetPwdActivity;
import cn.garlefen.konka.activity.LoginActivity;
import cn.garlefen.konka.doorbell.DoorBellHomeActivity;

import static cn.garlefen.konka.account.Idle.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordJobTest {

    @Test
    public void codeAndNewPasswordResetItAndLoginWorksWithIt() throws Exception {
        String phone = Idle.newPhone();
        StartApp.server().addAccount(phone, "forgotten");
        LoginActivity login = Idle.open(LoginActivity.class);
        Idle.click(login, R.id.tv_getpwd);
        // The intent comes from the login screen's own started-activity queue and is reused, so
        // the reset screen gets exactly what the login screen sent.
        Intent next = shadowOf(login).getNextStartedActivity();
        ActivityController<ForgetPwdActivity> controller = Robolectric.buildActivity(ForgetPwdActivity.class, next).setup();
        ForgetPwdActivity forget = controller.get();

        Idle.type(forget, R.id.et_account, phone);
        Idle.clickForToast(forget, R.id.btn_getcode, forget.getString(R.string.send_code_succ));
        // A sent code leaves the button disabled while the countdown runs.
        assertFalse(forget.findViewById(R.id.btn_getcode).isEnabled());
        // lastCode reads back the code the server last issued for this phone.
        reset(forget, phone, StartApp.server().lastCode(phone), forget.getString(R.string.edit_succ));
        assertTrue(forget.isFinishing());
        controller.pause().stop().destroy(); // stops the countdown

        LoginActivity again = Idle.open(LoginActivity.class);
        // The new login screen arrives filled with the account and the new password, which shows
        // that the reset saved both.
        assertEquals(phone, text(again, R.id.et_account));
        assertEquals("remembered", text(again, R.id.et_pwd));
        Idle.click(again, R.id.tv_login);
        assertEquals(DoorBellHomeActivity.class.getName(), Idle.nextScreenName());
    }

    @Test
    public void unknownAccountEmptyFieldsAndWrongCodeAreRefused() throws Exception {
        ForgetPwdActivity forget = Idle.open(ForgetPwdActivity.class);
        Idle.type(forget, R.id.et_account, Idle.newPhone());
        Idle.clickForToast(forget, R.id.btn_getcode, forget.getString(R.string.account_no_exits)); // 006
        reset(forget, Idle.newPhone(), "", forget.getString(R.string.input_error));
        String phone = Idle.newPhone();
        StartApp.server().addAccount(phone, "old");
        // The account exists but 123456 is not its code, so the reset is refused.
        reset(forget, phone, "123456", forget.getString(R.string.edit_error) + "005");
    }

    private static void reset(ForgetPwdActivity forget, String account, String code, String toast) throws Exception {
        // Every reset types the same new password, which the first test later expects to see on
        // the login screen.
        Idle.type(forget, R.id.et_account, account, R.id.et_code, code, R.id.et_pwd, "remembered");
        Idle.clickForToast(forget, R.id.btn_reset, toast);
    }
}
