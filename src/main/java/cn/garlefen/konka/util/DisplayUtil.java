/*
 * Converts dp to pixels, and reads the screen width and the system status bar height from the
 * context's display metrics and resources.
 */
package cn.garlefen.konka.util;

import android.content.Context;

public class DisplayUtil {

    /**
     * dp 转 px
     */
    public static int dp(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 3 dp at density 1.5 is 4.5, and 4.5 +
        // 0.5 gives 5 rather than 4.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 状态栏高度（px），取不到时返回 -1
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return context.getResources().getDimensionPixelSize(resId);
        }
        return -1;
    }
}
