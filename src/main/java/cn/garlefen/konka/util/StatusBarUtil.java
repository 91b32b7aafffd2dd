/*
 * Adjusts an Activity's status bar and navigation bar through window flags and system UI
 * visibility.
 */
package cn.garlefen.konka.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.garlefen.konka.R;

public class StatusBarUtil {
    private boolean enabled = true;

    public void setTranslucentStatus(Activity activity, String color) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = window.getDecorView();
            // From API 21 content is drawn under the status bar, which takes the colour; color
            // must be a string Color.parseColor accepts, such as #RRGGBB.
            int option =  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            window.setStatusBarColor(Color.parseColor(color));
        } else if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        View actionbar = activity.findViewById(R.id.actionbar);
        if (actionbar != null) {
            // Pads the actionbar down by the status bar height so the bar does not cover it; a
            // height of -1 skips the padding.
            int statusBarHeight = DisplayUtil.getStatusBarHeight(activity);
            if (statusBarHeight != -1)
                actionbar.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    public void setFullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    public void hideNavigation(Activity activity){
        View decorView = activity.getWindow().getDecorView();
        // setSystemUiVisibility sets the whole value, so this clears other flags, including the
        // layout flag from setTranslucentStatus.
        int option =View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(option);
    }

}
