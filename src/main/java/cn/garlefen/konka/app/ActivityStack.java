/*
 * Keeps a static list of open activities, maintained by add and remove, so that finishAll and
 * finishActivity can close screens from anywhere.
 */
package cn.garlefen.konka.app;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存所有打开的界面（BaseActivity 创建时加入、销毁时移除）。
 */
public class ActivityStack {
    private static List<Activity> activities = new ArrayList<>();

    public static void add(Activity activity) {
        activities.add(activity);
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有界面
     */
    public static void finishAll(Context context) {
        // Iterates over a copy so the list can change during the loop. The list is cleared
        // afterward in every case.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * 关闭某一类的所有界面
     */
    public static void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            // Matches the exact class, so subclasses of cls are not closed.
            if (activity.getClass() == cls) {
                activity.finish();
                activities.remove(activity);
            }
        }
    }
}
