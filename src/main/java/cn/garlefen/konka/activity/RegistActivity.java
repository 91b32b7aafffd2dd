/*
 * Registration screen: the user enters an account, asks for a verification code, then submits the
 * account, code and password. A code request sends a signed, timestamped request; on success it
 * disables the get-code button and starts a Timer whose task posts a message every second to a
 * Handler. The Handler updates the button label and ends the countdown itself. A successful
 * registration saves the account and password in preferences and finishes with RESULT_OK;
 * onDestroy stops the timer and resets the shared countdown counter.
 */
package cn.garlefen.konka.activity;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import cn.garlefen.konka.R;
import cn.garlefen.konka.http.MyServerJNI;
import cn.garlefen.konka.http.callback.ResponseCallback;
import cn.garlefen.konka.http.upload.ApiClient;
import cn.garlefen.konka.util.CommonUtil;
import cn.garlefen.konka.util.PrefsUtil;
import cn.garlefen.konka.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class RegistActivity extends BaseActivity {
    @Bind(R.id.et_account)
    EditText et_account;
    @Bind(R.id.et_pwd)
    EditText et_pwd;
    @Bind(R.id.et_code)
    EditText et_code;
    @Bind(R.id.btn_getcode)
    Button btn_getcode;
    /**
     * timer and countdownTask are replaced together on each successful code request and cancelled
     * together by the handler and by onDestroy.
     */
    private Timer timer;
    private CountdownTask countdownTask;
    /**
     * Static, so the count belongs to the class rather than to one screen instance; it only
     * returns to 0 when the countdown ends or onDestroy runs.
     */
    private static int countdownSeconds = 0;
    //获取验证码的handler
    private CountdownHandler handler;
    //注册的弹框
    private ProgressDialog progressDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_regist;
    }

    @Override
    protected void initViews() {
        // The handler holds the activity only weakly, so delayed countdown messages don't keep a
        // destroyed activity alive.
        handler = new CountdownHandler(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.waiting));
    }

    /**
     * One handler for three views; the view id picks the action, and unknown ids do nothing.
     */
    @OnClick({R.id.btn_getcode, R.id.btn_regist, R.id.tv_gologin})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_getcode:
                getVerificationCode();
                break;
            case R.id.btn_regist:
                register();
                break;
            case R.id.tv_gologin:
                openActivity(LoginActivity.class);
                // finish() after opening login keeps this screen from staying under it in the back
                // stack.
                finish();
                break;
        }
    }

    private void getVerificationCode() {
        String account = et_account.getText().toString().trim();
        // No return here: an empty account also fails both patterns below, so the toast fires and
        // the method returns there.
        if (TextUtils.isEmpty(account)) {
            et_account.setError(getString(R.string.account_isnull));
        }
        // The account must be either an email address or an 11-digit mobile number: 1, then 3, 4,
        // 5, 7 or 8, then nine digits. For example, 13800000000 passes the second pattern.
        if (!account.matches("[_a-zA-Z\\d\\-\\./]+@[_a-zA-Z\\d\\-]+(\\.[_a-zA-Z\\d\\-]+)+")&&!account.matches("^1[34578]\\d{9}$")) {
            ToastUtil.showToast(getApplicationContext(), R.string.phone_email_no_match);
            return;
        }
        long timestamp = System.currentTimeMillis();
        // The sign is the MD5 of the millisecond timestamp with the server key appended. The same
        // timestamp goes into the request beside it, so the two must stay paired.
        final String sign = CommonUtil.md5(timestamp + MyServerJNI.getServerKey());
        ApiClient.getInstance(this).sendRegisterCode(account, sign, timestamp, new ResponseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                ToastUtil.showToast(getApplicationContext(), R.string.send_code_succ);
                // The button stays disabled until the handler's countdown reaches zero and
                // re-enables it.
                btn_getcode.setEnabled(false);
                // Any earlier countdown is cancelled before a new one starts, so two tasks never
                // post ticks at once.
                if (timer != null)
                    timer.cancel();
                if (countdownTask != null)
                    countdownTask.cancel();
                timer = new Timer();
                countdownTask = new CountdownTask();
                // Zero delay and a 1000 ms period: the first tick is posted right away, then one
                // each second on the timer's background thread.
                timer.schedule(countdownTask, 0, 1000);
            }

            @Override
            public void onError(String error) {
                // Each known error code picks its own message resource. Codes not listed fall
                // through to the generic failure text with the raw code appended.
                if ("002".equals(error)) {
                    ToastUtil.showToast(getApplicationContext(), getString(R.string.registered));
                } else if ("001".equals(error) || "005".equals(error)) {
                    ToastUtil.showToast(getApplicationContext(), getString(R.string.get_error));
                } else if ("006".equals(error)) {
                    ToastUtil.showToast(getApplicationContext(), getString(R.string.account_no_exits));
                } else if ("009".equals(error)) {
                    ToastUtil.showToast(getApplicationContext(), getString(R.string.min_request_msg));
                } else if ("6664".equals(error)) {
                    ToastUtil.showToast(getApplicationContext(), "非法请求");
                } else ToastUtil.showToast(getApplicationContext(), getString(R.string.get_error) + error);
            }
        });
    }

    /**
     * Checks run in order and only the first failing field gets an error. The server is called
     * only when the account is non-empty and doesn't start with 0520, and the code and password
     * are non-empty.
     */
    private void register() {
        final String account = et_account.getText().toString().trim();
        String code = et_code.getText().toString().trim();
        final String pwd = et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            et_account.setError(getString(R.string.account_isnull));
        } else if (account.matches("^0520.*$")) {
            et_account.setError(getString(R.string.is_0520));
        } else if (TextUtils.isEmpty(code)) {
            et_code.setError(getString(R.string.code_isnull));
        } else if (TextUtils.isEmpty(pwd)) {
            et_pwd.setError(getString(R.string.pwd_isnull));
        } else {
            // The progress dialog stays up until onSuccess or onError dismisses it.
            progressDialog.show();
            ApiClient.getInstance(this).register(account, code, pwd, new ResponseCallback<String>() {

                @Override
                public void onSuccess(String s) {
                    finishRegister(s);
                }

                // The trimmed account and password are saved under "account" and "pwd", the keys
                // WelcomeActivity's autoLogin reads back. RESULT_OK tells the caller that
                // registration succeeded.
                public void finishRegister(String s) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    ToastUtil.showCustomToast(getApplicationContext(), R.layout.dialog_regist_succ);
                    PrefsUtil prefs = PrefsUtil.getInstance(getApplicationContext());
                    prefs.putString("account", account);
                    prefs.putString("pwd", pwd);
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError(String error) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    // An empty error dismisses the dialog with no message at all.
                    if (TextUtils.isEmpty(error))
                        return;
                    switch (error) {
                        case "001":
                            ToastUtil.showToast(getApplicationContext(), R.string.regist_failure);
                            break;
                        case "002":
                            ToastUtil.showToast(getApplicationContext(), R.string.registered);
                            break;
                        case "003":
                            ToastUtil.showToast(getApplicationContext(), R.string.code_error);
                            break;
                        case "004":
                            ToastUtil.showToast(getApplicationContext(), R.string.code_timeout);
                            break;
                        case "005":
                            ToastUtil.showToast(getApplicationContext(), R.string.code_no_send);
                            break;
                        // Code 011 shares the default branch, so it shows the failure text with
                        // the code appended.
                        case "011":
                        default:
                            ToastUtil.showToast(getApplicationContext(), getString(R.string.regist_failure) + error);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Runs on the Timer thread and only posts message 0. All view changes happen in the handler on
     * the looper of the thread that created it in initViews.
     */
    private class CountdownTask extends TimerTask {

        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        // Clearing the static counter keeps the next screen instance's countdown from starting
        // partway through.
        countdownSeconds = 0;
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Static nested class with a WeakReference, so queued messages don't hold the activity. Ticks
     * that arrive after the activity is collected are ignored.
     */
    private static class CountdownHandler extends Handler {
        private WeakReference<RegistActivity> activityRef;

        CountdownHandler(RegistActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    RegistActivity activity = activityRef.get();
                    if (activity != null) {
                        // The counter rises once per tick, so the label shows 60 minus the count:
                        // the first tick shows 59s and the 59th shows 1s.
                        ++countdownSeconds;
                        try {
                            // Returns if the view is unbound. The counter has already been
                            // incremented at this point.
                            if (activity.btn_getcode == null)
                                return;
                            activity.btn_getcode.setText((60 - countdownSeconds) + "s");
                            // On the 60th tick the label would read 0s. The timer and task are
                            // cancelled, the button is re-enabled with its normal text, and the
                            // counter is reset for the next request.
                            if (60 - countdownSeconds == 0) {
                                if (activity.timer != null)
                                    activity.timer.cancel();
                                if (activity.countdownTask != null)
                                    activity.countdownTask.cancel();
                                activity.btn_getcode.setEnabled(true);
                                activity.btn_getcode.setText(activity.getString(R.string.getcode));
                                countdownSeconds = 0;
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }
}
