package cn.garlefen.konka.account;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.garlefen.konka.R;
import cn.garlefen.konka.StartApp;
import cn.garlefen.konka.activity.LoginActivity;
import cn.garlefen.konka.activity.RegistActivity;
import cn.garlefen.konka.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = StartApp.server();
    }

    @Test
    public void codeThenRegisterShowsSuccessAndLoginShowsTheAccount() throws Exception {
        String phone = Idle.newPhone();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Idle.click(login.findViewById(R.id.tv_regist));
        ShadowActivity.IntentForResult forResult = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegistActivity.class.getName(), forResult.intent.getComponent().getClassName());
        ActivityController<RegistActivity> controller = Robolectric.buildActivity(RegistActivity.class, forResult.intent).setup();
        final RegistActivity regist = controller.get();

        final Button getCode = (Button) regist.findViewById(R.id.btn_getcode);
        askCode(regist, phone, R.string.send_code_succ);
        assertFalse(getCode.isEnabled());
        Idle.until(() -> "59s".contentEquals(getCode.getText()));

        fill(regist, phone, server.lastCode(phone), "secret1");
        Idle.until(regist::isFinishing);
        TextView success = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
        assertEquals(regist.getString(R.string.regist_succ), success.getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(regist).getResultCode());
        controller.pause().stop().destroy();

        shadowOf(login).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        assertEquals(phone, ((EditText) login.findViewById(R.id.et_account)).getText().toString());
        assertEquals("secret1", ((EditText) login.findViewById(R.id.et_pwd)).getText().toString());
    }

    @Test
    public void askingForACodeChecksTheFormTheSignAndHowOften() throws Exception {
        ActivityController<RegistActivity> controller = Robolectric.buildActivity(RegistActivity.class).setup();
        RegistActivity regist = controller.get();
        askCode(regist, "not-a-phone", R.string.phone_email_no_match);
        String registered = Idle.newPhone();
        server.addAccount(registered, "secret1");
        askCode(regist, registered, R.string.registered);                          // 002
        String key = System.getProperty("my_server.key");
        System.setProperty("my_server.key", "another-key");
        try {
            askCode(regist, Idle.newPhone() + "@example.com", R.string.illegal_request); // 6664
        } finally {
            System.setProperty("my_server.key", key);
        }
        String phone = Idle.newPhone();
        askCode(regist, phone, R.string.send_code_succ);
        // leaving and coming back does not get around the 60 s
        askCode(Robolectric.buildActivity(RegistActivity.class).setup().get(), phone, R.string.min_request_msg); // 009
        controller.destroy(); // stops the countdown
    }

    @Test
    public void registeringChecksItsFieldsAndTheCode() throws Exception {
        ActivityController<RegistActivity> controller = Robolectric.buildActivity(RegistActivity.class).setup();
        RegistActivity regist = controller.get();
        EditText account = (EditText) regist.findViewById(R.id.et_account);
        fill(regist, "05201234567", "123456", "secret1");
        assertEquals(regist.getString(R.string.is_0520), account.getError().toString());
        assertNull("no waiting dialog over the marked field", ShadowDialog.getLatestDialog());
        fill(regist, "13900000000", "", "secret1");
        assertEquals(regist.getString(R.string.code_isnull), ((EditText) regist.findViewById(R.id.et_code)).getError().toString());

        String phone = Idle.newPhone();
        register(regist, phone, "123456", R.string.code_no_send);               // 005
        askCode(regist, phone, R.string.send_code_succ);
        String code = server.lastCode(phone);
        register(regist, phone, code.equals("000000") ? "111111" : "000000", R.string.code_error); // 003
        server.ageCode(phone, 11 * 60 * 1000L);
        register(regist, phone, code, R.string.code_timeout);                    // 004
        controller.destroy(); // stops the countdown
    }

    private static void askCode(final RegistActivity regist, String account, int message) throws Exception {
        ShadowToast.reset();
        ((EditText) regist.findViewById(R.id.et_account)).setText(account);
        Idle.click(regist.findViewById(R.id.btn_getcode));
        final String text = regist.getString(message);
        Idle.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void register(RegistActivity regist, String account, String code, int message) throws Exception {
        ShadowToast.reset();
        fill(regist, account, code, "secret1");
        final String text = regist.getString(message);
        Idle.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void fill(RegistActivity regist, String account, String code, String pwd) {
        ((EditText) regist.findViewById(R.id.et_account)).setText(account);
        ((EditText) regist.findViewById(R.id.et_code)).setText(code);
        ((EditText) regist.findViewById(R.id.et_pwd)).setText(pwd);
        Idle.click(regist.findViewById(R.id.btn_regist));
    }
}
