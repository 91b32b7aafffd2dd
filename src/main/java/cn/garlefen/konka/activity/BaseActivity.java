/*
 * Supplies the shared skeleton for the app's screens. onCreate inflates the subclass layout, binds
 * views with ButterKnife, adds the activity to ActivityStack, locks portrait, applies the
 * status-bar options chosen by overridable hooks, then calls initViews and initData. A home-key
 * listener sets the global AppConfig.homePressed flag and onResume clears it; onDestroy undoes the
 * stack entry, the binding and the listener. Helpers start other activities with extras.
 * requestPermission runs a single-permission flow whose result reaches one stored
 * PermissionCallback, either through the rationale dialog or through onRequestPermissionsResult.
 */
package cn.garlefen.konka.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import butterknife.ButterKnife;

import cn.garlefen.konka.R;
import cn.garlefen.konka.app.ActivityStack;
import cn.garlefen.konka.app.AppConfig;
import cn.garlefen.konka.dialog.HintDialogFragmemt;
import cn.garlefen.konka.util.HomeKeyListener;
import cn.garlefen.konka.util.StatusBarUtil;

import java.io.Serializable;

public abstract class BaseActivity extends AppCompatActivity {
    //是否透明状态栏
    private boolean transparentStatus = false;
    /**
     * Holds the callback of the latest requestPermission call. A new request replaces it, so an
     * earlier caller whose flow is still open never hears its result.
     */
    private PermissionCallback permissionCallback;
    /**
     * Kept so that a rationale dialog still attached is reused rather than shown a second time.
     */
    private HintDialogFragmemt hintDialog;
    /**
     * Created in onCreate and unregistered in onDestroy, so onDestroy relies on onCreate having
     * reached the line that sets it.
     */
    private HomeKeyListener tracker;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before ButterKnife.bind, which looks up the subclass's bound
        // views inside it.
        setContentView(getLayoutId());
        //去掉窗口背景
        getWindow().setBackgroundDrawable(null);
        //设置注解
        ButterKnife.bind(this);
        //添加到Activity栈管理中
        ActivityStack.add(this);
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //状态栏
        StatusBarUtil statusBarUtil = new StatusBarUtil();
        // The three hooks are checked independently, so a subclass can combine a tinted status bar
        // with full screen or hidden navigation.
        if (isStatusBarColorEnabled())
            statusBarUtil.setTranslucentStatus(this, getStatusBarColor());
        if (isImmersive())
            statusBarUtil.setFullScreen(this);//全面屏
        if (isTransparentStatus())
            statusBarUtil.hideNavigation(this);
        // initViews runs after binding, so subclasses can use their bound fields there. The home
        // listener is registered only after initData returns.
        initViews();
        //设置数据
        initData();
        ///home事件处理
        tracker = new HomeKeyListener(BaseActivity.this);
        // The flag is static and global. A home press sets it true, and it stays true until some
        // BaseActivity resumes.
        tracker.setHomeListener(new HomeKeyListener.OnHomePressListener() {
            @Override
            public void onHomePressed(Activity activity) {
                if (!AppConfig.homePressed) {
                    AppConfig.homePressed = true;
                }
            }
        });
        tracker.register();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every resume, so the flag reads true only from a home press until a screen of
        // the app is back in the foreground.
        AppConfig.homePressed = false;


    }

    @Override
    public Resources getResources() {
        // Every resource lookup resets the configuration to defaults, such as a font scale of 1.0,
        // so text sizes ignore the system font-size setting. This happens on each call, not once.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());

        return res;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * 获取布局
     */
    public abstract int getLayoutId();


    /**
     * 子视图与数据初始化
     */
    protected void initViews() {
    }

    protected void initData() {
    }

    /**
     * 返回
     * //调整顶部状态栏颜色
     */
    public String getStatusBarColor() {
        // ARGB hex: alpha 0x3f over black, a translucent dark tint passed to setTranslucentStatus
        // while isStatusBarColorEnabled returns true.
        return "#3f000000";
    }


    /**
     * Defaults to true, so every screen gets the tinted status bar unless it overrides this.
     */
    public boolean isStatusBarColorEnabled() {
        return true;
    }

    /**
     * Defaults to false; when it returns true, onCreate calls hideNavigation.
     */
    public boolean isTransparentStatus() {
        return transparentStatus;
    }

    /**
     * Defaults to false; when overridden to true, onCreate switches the window to full screen.
     */
    public boolean isImmersive() {
        return false;
    }

    /**
     * 打开一个activity
     *
     * @param clazz
     */
    public void openActivity(Class clazz) {
        startActivity(new Intent(this, clazz));
    }

    /**
     * 申请权限
     *
     * @param permission
     */
    public void requestPermission(String permission, PermissionCallback callback) {
        // Stored before any branch so that both the rationale dialog and
        // onRequestPermissionsResult can answer it later.
        permissionCallback = callback;
        int hasPermission;
        try {
            // If the check throws, the user only sees a toast and the callback is never called, so
            // the caller gets no result.
            hasPermission = ActivityCompat.checkSelfPermission(this, permission);
        } catch (RuntimeException e) {
            Toast.makeText(this, "请开启权限", Toast.LENGTH_SHORT).show();
            return;
        }
        // An already granted permission answers true at once, inside this call.
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale is due, the app shows its own dialog instead of
            // asking again. Otherwise it asks the system with request code 1, which
            // onRequestPermissionsResult matches.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    permission)) {
                showPermissionRationale();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission},
                        1);
            }
        } else if (permissionCallback != null)
            permissionCallback.onResult(true);

    }

    private void showPermissionRationale() {
        // A new dialog is built only when none exists or the last one is no longer attached, so
        // repeated requests don't stack dialogs.
        if (hintDialog == null || !hintDialog.isAdded()) {
            hintDialog = new HintDialogFragmemt();
            hintDialog.setMessage(getString(R.string.need_authority));
            hintDialog.setCancelable(false);
            hintDialog.setConfirmText(getString(R.string.go_set));
            hintDialog.setOnConfirmListener(new HintDialogFragmemt.OnConfirmListener() {
                @Override
                public void onConfirm(boolean confirmed) {
                    // Confirm sends the user to this app's system details screen and leaves the
                    // callback unanswered; declining reports false.
                    if (confirmed) {
                        hintDialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    } else {
                        hintDialog.dismiss();
                        if (permissionCallback != null)
                            permissionCallback.onResult(false);
                    }
                }
            });
            hintDialog.show(getSupportFragmentManager(), "HintDialogFragmemt");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1 belongs to requestPermission; other codes go to the superclass. Just
        // the first entry is read, because requestPermission always asks for a single permission.
        // Empty arrays report nothing to the callback.
        if (requestCode == 1) {
            if (permissions.length != 0 && grantResults.length != 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (permissionCallback != null)
                        permissionCallback.onResult(true);
                } else {
                    if (permissionCallback != null)
                        permissionCallback.onResult(false);
                }
            }
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Receives true when the permission is or becomes granted, and false when it is denied or the
     * rationale dialog is declined.
     */
    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    /**
     * 打开一个activity并传数据
     *
     * @param clazz
     * @param key
     * @param value
     */
    public void openActivityWithExtra(Class clazz, String key, Object value) {
        // The type checks are separate ifs, so one value can match several. An Integer is also
        // Serializable, so putExtra runs twice under the same key and the later write replaces the
        // first. A null value, or one that is neither Serializable nor Parcelable, adds no extra
        // but still starts the activity.
        Intent intent = new Intent(this, clazz);
        if (value instanceof Integer)
            intent.putExtra(key, (Integer) value);

        if (value instanceof Integer[])
            intent.putExtra(key, (Integer[]) value);

        if (value instanceof String)
            intent.putExtra(key, (String) value);

        if (value instanceof String[])
            intent.putExtra(key, (String[]) value);

        if (value instanceof Boolean)
            intent.putExtra(key, (Boolean) value);

        if (value instanceof Byte)
            intent.putExtra(key, (Byte) value);

        if (value instanceof Byte[])
            intent.putExtra(key, (Byte[]) value);


        if (value instanceof Serializable)
            intent.putExtra(key, (Serializable) value);


        if (value instanceof Serializable[])
            intent.putExtra(key, (Serializable[]) value);

        if (value instanceof Parcelable)
            intent.putExtra(key, (Parcelable) value);

        if (value instanceof Parcelable[])
            intent.putExtra(key, (Parcelable[]) value);


        if (value instanceof Float[])
            intent.putExtra(key, (Float[]) value);

        startActivity(intent);
    }


    /**
     * 打开界面，并传bundle
     *
     * @param clazz
     * @param bundle
     */
    public void openActivityWithBundle(Class clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        // Every entry of the bundle becomes an extra under its own key, for callers that need
        // several extras.
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // 从栈中移除该Activity
        ActivityStack.remove(this);
        //解除
        ButterKnife.unbind(this);
        //home unregister
        tracker.unregister();
        // super.onDestroy runs last, after the activity has left the stack and released its
        // bindings and home listener.
        super.onDestroy();
    }
}
