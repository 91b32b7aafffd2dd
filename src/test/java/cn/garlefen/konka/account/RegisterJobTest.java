/*
 * Robolectric tests drive the registration screen against the test server from StartApp.server(),
 * typing into fields and clicking through the Idle helpers, then checking the toast or field error
 * that each step produces. The first test follows the login screen's register link, asks for a
 * code, registers with the code the server last issued, and hands the result back to the login
 * screen. The other two tests walk through the refusals. Every step fills the fields first and
 * then clicks and waits for one expected toast, so one screen can be reused for several attempts
 * in a row.
 */
package cn.garlefen.konka.account;

import cn.garlefen.konka.StartTest;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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

import static cn.garlefen.konka.account.Idle.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

    @Test
    public void codeThenRegisterShowsSuccessAndLoginShowsTheAccount() throws Exception {
        String phone = Idle.newPhone();
        LoginActivity login = Idle.open(LoginActivity.class);
        Idle.click(login, R.id.tv_regist);
        // The login screen starts registration for a result; this same intent is passed back
        // further down so the login screen receives the reply to its own request.
        ShadowActivity.IntentForResult forResult = shadowOf(login).getNextStartedActivityForResult();
        // setup() runs create, start and resume, so the views exist and accept clicks.
        ActivityController<RegistActivity> controller = Robolectric.buildActivity(RegistActivity.class, forResult.intent).setup();
        RegistActivity regist = controller.get();

        askCode(regist, phone, R.string.send_code_succ);
        // After a successful send the button stays disabled while the countdown runs, so no second
        // request can be made from this screen.
        assertFalse(regist.findViewById(R.id.btn_getcode).isEnabled());
        StartTest.until(() -> text(regist, R.id.btn_getcode).matches("5[0-9]s")); // counting down from 60

        // The code is taken from the server's record for this phone rather than from the screen,
        // as a user would read it from the message.
        fill(regist, phone, StartApp.server().lastCode(phone), "secret1");
        Idle.click(regist, R.id.btn_regist);
        // Registration completes asynchronously; waiting for the screen to finish ensures the
        // success toast has already been shown.
        StartTest.until(regist::isFinishing);
        // The toast has a custom view, so its text is read from the first child of that view
        // group.
        TextView success = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
        assertEquals(regist.getString(R.string.regist_succ), success.getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(regist).getResultCode());
        // Destroying the controller also ends the running countdown before the result is
        // delivered.
        controller.pause().stop().destroy();

        // The data intent is null, so the account and password the login screen shows cannot come
        // from the result's extras.
        shadowOf(login).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        assertEquals(phone, text(login, R.id.et_account));
        assertEquals("secret1", text(login, R.id.et_pwd));
    }

    @Test
    public void askingForACodeChecksTheFormTheSignAndHowOften() throws Exception {
        ActivityController<RegistActivity> controller = Robolectric.buildActivity(RegistActivity.class).setup();
        RegistActivity regist = controller.get();
        // An account shaped like neither a phone number nor an email address is refused with this
        // message.
        askCode(regist, "not-a-phone", R.string.phone_email_no_match);
        String registered = Idle.newPhone();
        StartApp.server().addAccount(registered, "secret1");
        askCode(regist, registered, R.string.registered);                          // 002
        // The request is checked against the key in system property my_server.key; the finally
        // block restores it so later tests keep the right key.
        String key = System.getProperty("my_server.key");
        System.setProperty("my_server.key", "another-key");
        try {
            // The address shape passes the form check, so this refusal can only come from the
            // swapped key.
            askCode(regist, Idle.newPhone() + "@example.com", R.string.illegal_request); // 6664
        } finally {
            System.setProperty("my_server.key", key);
        }
        String phone = Idle.newPhone();
        askCode(regist, phone, R.string.send_code_succ);
        // leaving and coming back does not get around the 60 s
        askCode(Idle.open(RegistActivity.class), phone, R.string.min_request_msg); // 009
        controller.destroy(); // stops the countdown
    }

    @Test
    public void registeringChecksItsFieldsAndTheCode() throws Exception {
        ReplacementServer server = StartApp.server();
        ActivityController<RegistActivity> controller = Robolectric.buildActivity(RegistActivity.class).setup();
        RegistActivity regist = controller.get();
        // An account starting with 0520 is marked on its field and never reaches the server, hence
        // no waiting dialog.
        fill(regist, "05201234567", "123456", "secret1");
        Idle.click(regist, R.id.btn_regist);
        assertEquals(regist.getString(R.string.is_0520), ((EditText) regist.findViewById(R.id.et_account)).getError());
        assertNull("no waiting dialog over the marked field", ShadowDialog.getLatestDialog());
        // An empty code is marked on the code field instead.
        fill(regist, "13900000000", "", "secret1");
        Idle.click(regist, R.id.btn_regist);
        assertEquals(regist.getString(R.string.code_isnull), ((EditText) regist.findViewById(R.id.et_code)).getError());

        String phone = Idle.newPhone();
        // No code was ever requested for this phone.
        register(regist, phone, "123456", R.string.code_no_send);                  // 005
        askCode(regist, phone, R.string.send_code_succ);
        String code = server.lastCode(phone);
        // Picks a code guaranteed to differ from the issued one: "111111" if the issued code is
        // "000000", otherwise "000000".
        register(regist, phone, code.equals("000000") ? "111111" : "000000", R.string.code_error); // 003
        // Makes the issued code 11 minutes old, so the correct code is now rejected as timed out.
        server.ageCode(phone, 11 * 60 * 1000L);
        register(regist, phone, code, R.string.code_timeout);                      // 004
        controller.destroy(); // stops the countdown
    }

    /**
     * Only the account field is set; the code and password fields keep whatever the previous step
     * left there.
     */
    private static void askCode(RegistActivity regist, String account, int message) throws Exception {
        Idle.type(regist, R.id.et_account, account);
        Idle.clickForToast(regist, R.id.btn_getcode, regist.getString(message));
    }

    /**
     * The password is always "secret1", matching what the first test expects to see on the login
     * screen.
     */
    private static void register(RegistActivity regist, String account, String code, int message) throws Exception {
        fill(regist, account, code, "secret1");
        Idle.clickForToast(regist, R.id.btn_regist, regist.getString(message));
    }

    /**
     * Idle.type takes alternating view id and text pairs and fills all three fields in one call.
     */
    private static void fill(RegistActivity regist, String account, String code, String pwd) {
        Idle.type(regist, R.id.et_account, account, R.id.et_code, code, R.id.et_pwd, pwd);
    }
}
