/*
 * Drives the app from its launcher entry under Robolectric, following each activity it starts
 * until the chain goes quiet, then prints the last one. It also owns the replacement server, a
 * single per-JVM instance that other tests start through server().
 */
package cn.garlefen.konka;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;

import cn.garlefen.konka.server.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher intent would, with Robolectric as the host, and prints the screen
 * it reaches. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static ReplacementServer server;

    /**
     * The replacement server, started once on the port of the setting my_server.url with the key
     * of my_server.key, and its tunnel on the port of the HTTPS proxy setting.
     */
    public static synchronized ReplacementServer server() throws IOException {
        // Started once per JVM and kept in a static field. The method is synchronized so that
        // tests racing to start the server get the same instance. The URL property supplies only
        // its port.
        if (server == null)
            server = ReplacementServer.start(URI.create(System.getProperty("my_server.url")).getPort(),
                    Integer.getInteger("https.proxyPort"), System.getProperty("my_server.key"));
        return server;
    }

    @Test
    public void start() throws Exception {
        server();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // After each screen, 15 s of quiet is allowed before the chain is taken as finished.
        Activity screen = follow(intent, 15000);
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
    }

    /**
     * Opens the screen the intent names, then each screen it opens in turn, until none is opened
     * within the given time; returns the last one.
     */
    public static Activity follow(Intent intent, long waitMillis) throws Exception {
        Activity screen = start(intent);
        // The deadline is wall-clock time and resets whenever a new screen starts: if a screen
        // opens after 3 s, following continues until 15 s pass with no new screen.
        long end = System.currentTimeMillis() + waitMillis;
        while (System.currentTimeMillis() < end) {
            // Advances the main looper's clock by 200 ms and runs what was posted. The short real
            // sleep below lets background threads deliver their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Implicit intents, which have no component, are taken off the queue but not followed.
            if (next != null && next.getComponent() != null) {
                screen = start(next);
                end = System.currentTimeMillis() + waitMillis;
            } else {
                Thread.sleep(50);
            }
        }
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the screen through create, start and resume, so it is shown as a launch
        // would show it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
