/*
 * Holds app-wide flags as static fields shared by all screens. goToLogin logs the user out locally
 * and restarts at the login screen.
 */
package cn.garlefen.konka.app;

import android.content.Context;
import android.content.Intent;

import cn.garlefen.konka.activity.LoginActivity;
import cn.garlefen.konka.util.PrefsUtil;

/**
 * 应用运行时的全局状态。
 */
public class AppConfig {
    /**
     * 是否按下了 Home 键，界面回到前台时清除
     */
    public static boolean homePressed = false;
    /**
     * 用户是否已登录
     */
    public static boolean loggedIn = false;
    /**
     * 在首页按返回键退到桌面时置为 true
     */
    public static boolean exitApp = false;
    /**
     * 收到推送通知时是否点亮屏幕
     */
    public static boolean wakeScreenOnNotification = true;

    /**
     * 关闭所有界面，回到登录界面（注销、登录信息失效或修改密码后），并取消自动登录
     */
    public static void goToLogin(Context context) {
        loggedIn = false;
        PrefsUtil prefs = PrefsUtil.getInstance(context);
        prefs.putBoolean("save_account_pwd", false);
        prefs.putString("pwd", "");
        // Preferences are updated before the screens close. FLAG_ACTIVITY_NEW_TASK lets the login
        // screen start even when context is not an Activity.
        ActivityStack.finishAll(context);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
