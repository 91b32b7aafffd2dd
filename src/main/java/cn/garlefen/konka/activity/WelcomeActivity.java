/*
 * Startup flow. The icon fades in; when the fade ends, storage, audio and phone-state permissions
 * are requested. A grant, or a denial the user can still revisit, leads to a server version check.
 * A newer server version shows an update prompt; otherwise, or if the prompt is declined,
 * autoLogin runs. autoLogin uses the saved account and password, if saving is enabled, to log in
 * to the API and then to DoorBellManager before opening the doorbell home screen. Otherwise it
 * opens the guide or login screen.
 */
package cn.garlefen.konka.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.NotificationCompat;
import android.widget.ImageView;

import app.log.Logger;

import butterknife.Bind;

import cn.garlefen.konka.R;
import cn.garlefen.konka.app.AppConfig;
import cn.garlefen.konka.manager.DoorBellManager;
import cn.garlefen.konka.bean.DoorBellUser;
import cn.garlefen.konka.bean.UserBean;
import cn.garlefen.konka.dialog.HintDialogFragmemt;
import cn.garlefen.konka.doorbell.DoorBellHomeActivity;
import cn.garlefen.konka.http.callback.ResponseCallback;
import cn.garlefen.konka.http.upload.ApiClient;
import cn.garlefen.konka.util.PrefsUtil;
import cn.garlefen.konka.util.ToastUtil;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

/**
 * 打开APP的欢迎界面
 */
public class WelcomeActivity extends BaseActivity {
    @Bind(R.id.iv_icon)
    ImageView iv_icon;
    private PrefsUtil preferences;


    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    public boolean isImmersive() {
        return true;
    }

    @Override
    protected void initViews() {
        preferences = PrefsUtil.getInstance(this);
        ObjectAnimator animator = ObjectAnimator.ofFloat(iv_icon, "alpha", 0f, 1f);
        // The listener is added just after start(). The fade lasts 100 ms, so it is attached
        // before onAnimationEnd fires.
        animator.setDuration(100).start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Request code 200 ties this request to the checks in permissionResultListener. A
                // result with another code is ignored there and the flow stops.
                AndPermission.with(WelcomeActivity.this)
                        .requestCode(200)//请求码
                        .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE)//需要的权限
                        .rationale(rationaleListener)
                        .callback(permissionResultListener)
                        .start();//开始请求
            }

        });
    }

    private PermissionListener permissionResultListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            //权限成功回调
            Logger.info("----------->onSucceed");
            if (requestCode == 200)
                checkVersion();
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // When some permission is permanently denied, only the settings dialog (code 400) is
            // shown, and checkVersion is not called on that path.
            if (requestCode == 200) {
                //再次找用户说明用途,然后使用户去设置打开权限
                if (AndPermission.hasAlwaysDeniedPermission(WelcomeActivity.this, deniedPermissions))
                    AndPermission.defaultSettingDialog(WelcomeActivity.this, 400)
                            .show();
                else checkVersion();
            }
        }
    };

    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            // The dialog can't be dismissed by back or outside touch, so the user must choose
            // between going to settings and declining.
            final HintDialogFragmemt dialog = new HintDialogFragmemt();
            dialog.setMessage(getString(R.string.need_authority));
            dialog.setCancelable(false);
            dialog.setConfirmText(getString(R.string.go_set));
            dialog.setOnConfirmListener(new HintDialogFragmemt.OnConfirmListener() {
                @Override
                public void onConfirm(boolean confirm) {
                    // Confirming opens this app's system details page; declining cancels the
                    // pending rationale instead.
                    if (confirm) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    } else {
                        dialog.dismiss();
                        rationale.cancel();
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "HintDialogFragmemt");
        }
    };

    public void checkVersion() {
        ApiClient.getInstance(getApplicationContext()).getVersion(new ResponseCallback<Integer>() {
            @Override
            public void onSuccess(Integer version) {
                // getVersionCode returns -1 when the package lookup fails, so any server version
                // of 0 or more then triggers the update prompt. For example, server 5 against
                // local 4 prompts, and 4 against 4 goes to autoLogin.
                if (version > getVersionCode())
                    showUpdateDialog();
                else autoLogin();
            }

            @Override
            public void onError(String error) {
                // A failed version check is shown but doesn't block startup; the flow goes on to
                // autoLogin.
                ToastUtil.showToast(getApplicationContext(), getString(R.string.no_get_version) + error);
                autoLogin();
            }
        });
    }

    /**
     * Both API and doorbell login must succeed to reach the home screen. Each failure path sends
     * the user to a login screen and ends this activity.
     */
    private void autoLogin() {
        String account = preferences.getString("account", "");
        final String pwd = preferences.getString("pwd", "");
        // The stored credentials are used only when save_account_pwd is true; otherwise they are
        // read but ignored.
        if (preferences.getBoolean("save_account_pwd", false)) {
            ApiClient.getInstance(this).login(account, pwd, new ResponseCallback<UserBean>() {
                @Override
                public void onSuccess(final UserBean user) {
                    // A null user despite success counts as a login failure.
                    if (user == null) {
                        ToastUtil.showToast(getApplicationContext(), R.string.login_error);
                        openActivity(LoginActivity.class);
                        finish();
                        return;
                    }
                    final DoorBellManager doorBellManager = DoorBellManager.getInstance(getApplicationContext());
                    doorBellManager.login(user, new DoorBellManager.DoorBellCallback() {
                        @Override
                        public void onSuccess(DoorBellUser body) {
                            // The doorbell callback can arrive after the activity has started
                            // finishing. In that case nothing is navigated and loggedIn stays
                            // unchanged.
                            if (isFinishing() || getSupportFragmentManager() == null)
                                return;
                            AppConfig.loggedIn = true;
                            // Both the doorbell user and the API user go to DoorBellHomeActivity
                            // under the keys "doorbellUser" and "user", so both classes must stay
                            // Serializable.
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("doorbellUser", body);
                            bundle.putSerializable("user", user);
                            overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                            openActivityWithBundle(DoorBellHomeActivity.class, bundle);
                            finish();
                        }

                        @Override
                        public void onError(String error) {
                            ToastUtil.showToast(getApplicationContext(), getString(R.string.login_error) + error);
                            openActivity(LoginActivity.class);
                            finish();
                        }
                    });
                }

                @Override
                public void onError(String error) {
                    AppConfig.loggedIn = false;
                    // Error 001 and 002 each select their own message; anything else shows the
                    // generic login error. All three then hand off to AppConfig.goToLogin.
                    if ("001".contentEquals(error)) {
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.pwd_error));
                    } else if ("002".contentEquals(error)) {
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.un_regist));
                    } else ToastUtil.showToast(getApplicationContext(), getString(R.string.login_error));
                    AppConfig.goToLogin(getApplicationContext());
                }
            });
        } else {
            // is_first_into defaults to true, so with no stored value the guide screen opens
            // instead of login.
            openActivity(preferences.getBoolean("is_first_into", true) ? GuideActivity.class : LoginActivity.class);
            finish();
        }
    }

    public int getVersionCode() {
        // Stays -1 when the package info lookup throws.
        int code = -1;
        try {
            code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * The dialog is added in a transaction that is committed only if a store app or a browser can
     * open the update link. When neither can, the transaction is never committed, a notification
     * is posted, and login continues without the dialog.
     */
    public void showUpdateDialog() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final HintDialogFragmemt dialog = new HintDialogFragmemt();
        transaction.add(dialog, "HintDialogFragmemt");
        transaction.addToBackStack(null);
        dialog.setMessage(getString(R.string.new_version_msg));
        final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
        // The market URI is tried first; the web store page is the fallback when nothing handles
        // it.
        if (browserIntent.resolveActivity(getPackageManager()) != null)
            transaction.commitAllowingStateLoss();
        else {
            // This replaces the data on the same intent, so a later confirm opens whichever URI
            // passed the resolve check.
            browserIntent.setData(Uri.parse("http://sj.qq.com/myapp/detail.htm?apkName=" + getPackageName()));
            if (browserIntent.resolveActivity(getPackageManager()) != null)
                transaction.commitAllowingStateLoss();
            else {
                Logger.error("----没有浏览器");
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setContentText(getString(R.string.new_version));
                builder.setContentTitle(getString(R.string.app_name));
                builder.setAutoCancel(true);
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1000, builder.build());
                // With no dialog shown, no confirm callback will ever run, so autoLogin is called
                // here instead.
                autoLogin();
            }
        }
        dialog.setOnConfirmListener(new HintDialogFragmemt.OnConfirmListener() {
            @Override
            public void onConfirm(boolean confirm) {
                dialog.dismiss();
                // Confirming opens the store or web page and ends this activity without logging
                // in; declining continues to autoLogin.
                if (confirm) {
                    startActivity(browserIntent);
                    finish();
                } else autoLogin();
            }
        });
    }
}
