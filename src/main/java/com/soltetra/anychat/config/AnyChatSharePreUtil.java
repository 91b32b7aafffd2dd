/*
 * Singleton wrapper over one private SharedPreferences file for reading and writing string, int
 * and boolean values. getInstance must run before any put or get, because sp is only assigned
 * there. Each getInstance call stores the application context and reloads sp, and every instance
 * method goes through that shared static sp.
 */
package com.soltetra.anychat.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 工具类 数据存储功能  SharedPreferences操作类，主要用于保存用户常用设置及常用数值
 */
public class AnyChatSharePreUtil {
    private final static String FILE_NAME = "anychat_sp";
    /**
     * Null until the first getInstance call; shared by the single instance.
     */
    private static SharedPreferences sp;
    private static AnyChatSharePreUtil mSharePreUtil;
    private static Context mContext;
    private static String mCustomFileName;

    private AnyChatSharePreUtil() {
    }

    public static AnyChatSharePreUtil getInstance(Context context) {
        // Stores the application context rather than the passed one. A null context throws
        // NullPointerException here.
        mContext = context.getApplicationContext();
        if (mSharePreUtil == null) {
            synchronized (AnyChatSharePreUtil.class) {
                if (mSharePreUtil == null) {
                    mSharePreUtil = new AnyChatSharePreUtil();
                }
            }
        }
        // Reassigned on every call, outside the lock, not only when the instance is created.
        sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return mSharePreUtil;
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // apply updates memory at once, writes to disk in the background, and reports no success
        // or failure.
        editor.apply();
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * The Boolean is unboxed, so a null value throws NullPointerException.
     */
    public void putBoolean(String key, Boolean value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Returns defaultValue when the key is absent; a key stored with another type makes
     * SharedPreferences throw ClassCastException.
     */
    public String getString(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }
}
