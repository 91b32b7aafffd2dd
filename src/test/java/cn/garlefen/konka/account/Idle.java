package cn.garlefen.konka.account;

import android.Manifest;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import cn.garlefen.konka.util.PrefsUtil;

import static org.robolectric.Shadows.shadowOf;

/** What the account tests share: the permissions a user grants, and a bounded wait for HTTP replies. */
final class Idle {
    private static int next;

    private Idle() {
    }

    static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
    }

    /** A phone number no test has used yet in this run (the server lives as long as the JVM). */
    static String newPhone() {
        return String.format("1380%04d%03d", (int) (System.currentTimeMillis() % 10000), next++);
    }

    static PrefsUtil prefs() {
        return PrefsUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Clicks as a user does: ButterKnife takes a click only after the looper has run since the last one. */
    static void click(android.view.View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
    }

    /**
     * Drops the shared HTTP client, as a new process of the app starts without it: the next request
     * builds one whose cookie store reads this run's saved cookies.
     */
    static void newProcessHttp() throws Exception {
        java.lang.reflect.Field instance = cn.garlefen.konka.http.HttpUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Runs the main looper, sleeping briefly between turns so OkHttp's threads can answer, until
     * the condition holds (at most 10 s).
     */
    static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call())
                return;
            Thread.sleep(100);
        }
        throw new AssertionError("the app did not get there within 10 s");
    }
}
