/*
 * Wraps one private SharedPreferences file named jcyh_data with string and boolean getters and
 * putters; writes use apply, so they reach memory at once and disk later.
 */
package cn.garlefen.konka.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * commit: 会同步保存到内存和磁盘中；一般在在单线程中适用，且方便知道返回值知道是否保存成功；
 * apply: 只是同步保存到内存中，异步保存到硬盘中，通过返回值无法获知是否执行成功；建议使用
 */

public class PrefsUtil {
    private static PrefsUtil instance;
    /**
     * Static and reset on every getInstance call, so the instance methods only work after
     * getInstance has run at least once.
     */
    private static SharedPreferences prefs;
    private static Context appContext;

    private PrefsUtil() {
    }

    public static PrefsUtil getInstance(Context context) {
        // The application context is kept rather than the caller's, so a passed Activity is not
        // held by the static fields.
        appContext = context.getApplicationContext();
        if (instance == null) {
            synchronized (PrefsUtil.class) {
                if (instance == null) {
                    instance = new PrefsUtil();
                }
            }
        }
        prefs = appContext.getSharedPreferences("jcyh_data", Context.MODE_PRIVATE);
        return instance;
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void putBoolean(String key, Boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * defaultValue is returned when the key is absent.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }
}
