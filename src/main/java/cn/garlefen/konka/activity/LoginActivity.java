/*
 * Signs the user in with account and password. The fields are prefilled from saved preferences,
 * and a login tap validates input, shows a progress dialog and calls the server; when a user is
 * returned, a second login through DoorBellManager follows. Only when both succeed are the
 * credentials, the checkbox state and the user id saved and DoorBellHomeActivity opened with both
 * user objects in a bundle. Registration is started for a result so that a successful sign-up can
 * refill the fields, and every exit path dismisses the dialog.
 */
package cn.garlefen.konka.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import cn.garlefen.konka.R;
import cn.garlefen.konka.app.AppConfig;
import cn.garlefen.konka.manager.DoorBellManager;
import cn.garlefen.konka.bean.DoorBellUser;
import cn.garlefen.konka.bean.UserBean;
import cn.garlefen.konka.doorbell.DoorBellHomeActivity;
import cn.garlefen.konka.http.callback.ResponseCallback;
import cn.garlefen.konka.http.upload.ApiClient;
import cn.garlefen.konka.util.PrefsUtil;
import cn.garlefen.konka.util.ToastUtil;

import app.log.Logger;

/**
 * 登录页面
 */

public class LoginActivity extends BaseActivity {
    @Bind(R.id.et_account)
    EditText et_account;
    @Bind(R.id.et_pwd)
    EditText et_pwd;
    @Bind(R.id.cb_auto)
    CheckBox cb_auto;
    private PrefsUtil prefs;
    private ProgressDialog progressDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.waiting));
        prefs = PrefsUtil.getInstance(this);
        et_account.setText(prefs.getString("account", ""));
        // The password variation masks input; resetting the typeface afterwards keeps the default
        // font, since setting the password input type switches the field to monospace.
        et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        et_pwd.setTypeface(Typeface.DEFAULT);
        et_pwd.setText(prefs.getString("pwd", ""));
        // The checkbox always starts checked, whatever was saved as save_account_pwd before.
        cb_auto.setChecked(true);
    }

    @OnClick({R.id.tv_login, R.id.tv_getpwd, R.id.tv_regist})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_login:
                String account = et_account.getText().toString().trim();
                String pwd = et_pwd.getText().toString().trim();
                // On invalid input the field error is shown and neither the dialog nor the request
                // is started.
                if (validateInput(account, pwd)) {
                    progressDialog.show();
                    login(account, pwd);
                }
                break;
            case R.id.tv_getpwd:
                openActivity(ForgetPwdActivity.class);
                break;
            case R.id.tv_regist:
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(new Intent(this, RegistActivity.class), 1);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK != resultCode || 1 != requestCode) {
            return;
        }
        PrefsUtil prefsUtil = PrefsUtil.getInstance(getApplicationContext());
        // Stored values replace the fields; when a key is absent, the current field text is kept
        // as the default.
        String account = prefsUtil.getString("account", et_account.getText().toString().trim());
        String pwd = prefsUtil.getString("pwd", et_pwd.getText().toString().trim());
        et_account.setText(account + "");
        et_pwd.setText(pwd + "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void login(final String account, final String pwd) {
        ApiClient.getInstance(this).login(account, pwd, new ResponseCallback<UserBean>() {
            @Override
            public void onSuccess(final UserBean user) {
                Logger.debug("------user:" + user);
                // A successful call that returns no user counts as a failed login.
                if (user == null) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showToast(getApplicationContext(), R.string.login_error);
                } else {
                    DoorBellManager.getInstance(getApplicationContext()).login(user, new DoorBellManager.DoorBellCallback() {
                        @Override
                        public void onSuccess(DoorBellUser doorBellUser) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // These are saved before the finishing check, so the credentials
                            // persist even if the screen closed while the requests ran.
                            prefs.putString("account", account);
                            prefs.putString("pwd", pwd);
                            prefs.putBoolean("save_account_pwd", cb_auto.isChecked());
                            prefs.putString("uid", user.getUId());
                            if (isFinishing() || getSupportFragmentManager() == null) {
                                return;
                            }
                            // The global logged-in flag is set only after both logins succeeded
                            // and the screen is still open.
                            AppConfig.loggedIn = true;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("doorbellUser", doorBellUser);
                            bundle.putSerializable("user", user);
                            openActivityWithBundle(DoorBellHomeActivity.class, bundle);
                        }

                        @Override
                        public void onError(String error) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // The doorbell error text is appended to the generic login message.
                            ToastUtil.showToast(getApplicationContext(), getString(R.string.login_error) + error);
                        }
                    });
                }
            }

            @Override
            public void onError(String error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The server error text picks the toast: "001" shows the wrong-password message,
                // "002" the not-registered message, and anything else the generic login error.
                if ("001".contentEquals(error)) {
                    ToastUtil.showToast(getApplicationContext(), getString(R.string.pwd_error));
                } else if ("002".contentEquals(error)) {
                    ToastUtil.showToast(getApplicationContext(), getString(R.string.un_regist));
                } else {
                    ToastUtil.showToast(getApplicationContext(), R.string.login_error);
                }
            }
        });
    }

    /**
     * Account is checked first, so with both fields empty only the account field shows an error;
     * the method returns true only when both trimmed values are non-empty.
     */
    private boolean validateInput(String account, String pwd) {
        if (TextUtils.isEmpty(account)) {
            et_account.setError(getString(R.string.account_isnull));
        } else if (TextUtils.isEmpty(pwd)) {
            et_pwd.setError(getString(R.string.pwd_isnull));
        } else {
            return true;
        }
        return false;
    }
}
