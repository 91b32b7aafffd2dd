/*
 * Stand-in for the push SDK's logger (obfuscated name d), only the calls that
 * src/main/java/cn/jiguang/e/l.java makes: (tag, message).
 */
package cn.jiguang.c;

import android.util.Log;

public class d {
    public static void c(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void g(String tag, String msg) {
        Log.w(tag, msg);
    }
}
