/*
 * Sends every message to android.util.Log under one fixed tag, so all of the app's output can be
 * filtered by "DoorBell". d, e and log are short aliases that forward to debug and error.
 */
package app.log;

import android.util.Log;

/**
 * 日志工具，所有日志都用同一个 tag 输出到 android.util.Log。
 */
public class Logger {
    private static final String TAG = "DoorBell";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        debug(msg);
    }

    public static void e(String msg) {
        error(msg);
    }

    public static void log(String msg) {
        debug(msg);
    }
}
