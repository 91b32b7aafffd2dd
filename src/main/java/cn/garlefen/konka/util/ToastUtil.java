/*
 * Shows short toasts through cached static Toast objects, so a new message replaces the text of
 * the one on screen instead of queueing another.
 */
package cn.garlefen.konka.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

public class ToastUtil {
    private static Toast customToast;
    private static Toast shortToast;

    public static void showToast(Context context, String text) {
        if (shortToast == null) {
            // The application context is used because the toast lives in a static field beyond any
            // single Activity.
            shortToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            shortToast.setText(text);
        }
        shortToast.show();
    }

    public static void showToast(Context context, int resId) {
        if (shortToast == null) {
            shortToast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
        } else {
            shortToast.setText(resId);
        }
        shortToast.show();
    }

    public static void showCustomToast(Context context, int viewId) {
        // A fresh view is inflated each call and set on the same cached toast; Gravity.FILL makes
        // it cover the screen.
        View v = LayoutInflater.from(context.getApplicationContext()).inflate(viewId, null);
        if (customToast == null) {
            // "" not null: the host here (Robolectric) reads the text; setView below replaces it anyway.
            customToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
        }
        customToast.setGravity(Gravity.FILL, 0, 0);
        customToast.setView(v);
        customToast.show();
    }

}
