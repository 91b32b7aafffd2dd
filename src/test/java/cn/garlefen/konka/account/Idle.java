/*
 * Shared helpers for the account tests: granting permissions, making unused phone numbers, opening
 * screens, typing and clicking as a user would, and waiting for toasts. They also simulate a
 * process restart for HTTP. Every wait goes through StartTest.until, so each one is bounded.
 */
package cn.garlefen.konka.account;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import cn.garlefen.konka.StartTest;
import cn.garlefen.konka.http.HttpUtil;
import cn.garlefen.konka.util.PrefsUtil;

import static org.robolectric.Shadows.shadowOf;

/** What the account tests share: a user's moves, and a bounded wait for the servers' replies. */
final class Idle {
    static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};
    /**
     * Static counter shared by all tests in the JVM, used by newPhone.
     */
    private static int next;

    private Idle() {
    }

    static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    /** A phone number no test has used yet in this run (the server lives as long as the JVM). */
    static String newPhone() {
        // Zero-pads the counter to six digits: the eighth call returns 13800000007.
        return String.format("13800%06d", next++);
    }

    static PrefsUtil prefs() {
        return PrefsUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * setup takes the screen through create, start and resume with an intent that carries no
     * extras.
     */
    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** The class name of the next screen the app starts (StartTest.nextScreen). */
    static String nextScreenName() throws InterruptedException {
        return StartTest.nextScreen().getComponent().getClassName();
    }

    /** Types into fields: field id, text, field id, text... */
    static void type(Activity screen, Object... fieldsAndTexts) {
        // Arguments alternate between an Integer view id and a String text; an odd count or a
        // misplaced type throws.
        for (int i = 0; i < fieldsAndTexts.length; i += 2)
            ((TextView) screen.findViewById((Integer) fieldsAndTexts[i])).setText((String) fieldsAndTexts[i + 1]);
    }

    static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    /** Clicks as a user does: ButterKnife takes a click only after the looper has run since the last one. */
    static void click(Activity screen, int button) {
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(button).performClick();
    }

    /** Clicks and waits for the toast with the given text. */
    static void clickForToast(Activity screen, int button, final String toast) throws Exception {
        // Resetting first keeps a toast left over from an earlier step from ending the wait.
        ShadowToast.reset();
        click(screen, button);
        StartTest.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Drops the shared HTTP client, as a new process starts without it: the next one reads the saved cookies. */
    static void newProcessHttp() throws Exception {
        // Reaches the private static field by its name, so renaming instance in HttpUtil breaks
        // this helper.
        Field instance = HttpUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The target object is null because the field is static.
        instance.set(null, null);
    }

}
