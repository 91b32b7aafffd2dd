/*
 * Shows two popup windows over an Activity: a bottom sheet asking to delete a record and a
 * centered dialog for choosing a camera type. Both dim the Activity window to half alpha while
 * shown and restore full alpha from their dismiss listener, so any way of closing them undoes the
 * dimming. Button taps report to the caller's listener and then dismiss.
 */
package cn.garlefen.konka.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.garlefen.konka.R;

public class PopupUtil {
    /**
     * Lazily built shared instance; PopupUtil has no other fields, so all calls share nothing but
     * this object.
     */
    private static PopupUtil instance;

    private PopupUtil() {
    }

    public static PopupUtil getInstance() {
        if (instance == null) {
            synchronized (PopupUtil.class) {
                if (instance == null) {
                    instance = new PopupUtil();
                }
            }
        }
        return instance;
    }

    /**
     * The context must be an Activity, since setWindowAlpha casts it to one to reach its window.
     */
    public void showDeleteWindow(final Context context,  final DeleteListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.record_delete_window, null);
        // Full width and content height; the last argument makes the popup focusable so it takes
        // touches and key presses.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setTouchable(true);
        // Touches outside the popup dismiss it, which also runs the dismiss listener below.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x30000000));
        popupWindow.setAnimationStyle(R.style.window_bottom_up_anim);
        popupWindow.setContentView(view);
        setWindowAlpha(context, 0.5f);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        TextView deleteView = view.findViewById(R.id.tv_delete);
        TextView cancelView = view.findViewById(R.id.tv_cancel);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so the window is still dimmed while onDelete
                // works.
                if (listener != null) {
                    listener.onDelete();
                }
                popupWindow.dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(context, 1f);
            }
        });
    }

    public interface DeleteListener {
        void onDelete();
    }

    /**
     * alpha applies to the whole Activity window: 0.5 dims it behind a popup, 1 restores it.
     */
    private void setWindowAlpha(Context context, float alpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }


    public void showCameraWindow(final Context context, final CameraChooseListener cameraChooseListener) {
        View popView = LayoutInflater.from(context).inflate(R.layout.window_choose_camera_layout, null);
        // Width is the screen width less 64 pixels, for example 1080 becomes 1016, leaving a
        // margin around the centered dialog.
        final PopupWindow popupWindow = new PopupWindow(popView, DisplayUtil.getScreenWidth(context) - 64, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Outside touches do not close this dialog; its buttons do.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setContentView(popView);
        setWindowAlpha(context, 0.5f);
        ImageView closeView = popView.findViewById(R.id.iv_close);
        TextView dualCameraView = popView.findViewById(R.id.tv_dualcamera);
        TextView noDualCameraView = popView.findViewById(R.id.tv_no_dualcamera);
        // The close icon reports -1, the dual camera choice 0 and the other choice 1.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraChooseListener != null)
                    cameraChooseListener.onCameraChosen(-1);
                popupWindow.dismiss();
            }
        });
        dualCameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraChooseListener != null)
                    cameraChooseListener.onCameraChosen(0);
                popupWindow.dismiss();
            }
        });

        noDualCameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraChooseListener != null)
                    cameraChooseListener.onCameraChosen(1);
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(popView, Gravity.CENTER, 0, 0);
        // Set after showAtLocation; dismissal can only come from a later touch, so the alpha
        // restore is already in place when needed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(context, 1f);
            }
        });
    }

    public interface CameraChooseListener {
        /**
         * @param choose -1关闭 0 双摄像头 1 非双摄像头
         */
        void onCameraChosen(int choose);
    }
}
