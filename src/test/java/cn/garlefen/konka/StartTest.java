/*
 * Checks the first-run path from welcome to guide to login, and supplies the bounded waits the
 * other tests use. nextScreen and until step Robolectric's paused main looper and also sleep in
 * real time, so work on other threads can finish. Both fail after about ten seconds.
 */
package cn.garlefen.konka;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.garlefen.konka.activity.GuideActivity;
import cn.garlefen.konka.activity.LoginActivity;
import cn.garlefen.konka.activity.WelcomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // The server is shared per JVM; calling it here only ensures it is up before any screen
        // talks to it.
        StartApp.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void freshInstallOpensGuideAndGuideOpensLogin() throws Exception {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent next = nextScreen();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        // Setting up the guide must already have saved is_first_into as false.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("jcyh_data", 0).getBoolean("is_first_into", true));
        guide.findViewById(R.id.ibtn_start).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    /** Runs the main looper until a screen is started (at most 10 s) and returns its intent. */
    public static Intent nextScreen() throws InterruptedException {
        // A one-element array lets the lambda store the intent it found. Each call also takes that
        // intent off the queue.
        final Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Runs the main looper, with short sleeps for OkHttp's threads, until the condition holds (at
     * most 10 s).
     */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            // Each round runs 100 ms of looper time, checks the condition, then sleeps 100 ms of
            // real time; 100 rounds give the roughly 10 s limit.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean())
                return;
            Thread.sleep(100);
        }
        throw new AssertionError("the app did not get there within 10 s");
    }
}
