/*
 * Resets a password in two steps. The get-code button checks that the account is an email or an
 * 11-digit number starting with 1, then asks ApiClient to send a code. The reset button sends the
 * account, new password and code to ApiClient.resetPassword. A successful send starts a Timer
 * whose task posts a message every second to CountdownHandler, which counts the button label down
 * and re-enables the button after 60 ticks. A successful reset saves the credentials in PrefsUtil,
 * returns RESULT_OK and closes the screen.
 */
package cn.garlefen.konka.activity;

import android.app.Activity;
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

/**
 * 忘记密码
 */

public class ForgetPwdActivity extends BaseActivity {
    /**
     * Replaced on every successful send. The old timer is cancelled first, so only one countdown
     * ticks at a time.
     */
    private Timer timer;
    /**
     * 秒数
     */
    private static int elapsedSeconds = 0;
    private CountdownTask countdownTask;
    @Bind(R.id.et_account)
    EditText et_account;
    @Bind(R.id.btn_getcode)
    Button btn_getcode;
    @Bind(R.id.et_pwd)
    EditText et_pwd;

    @Bind(R.id.et_code)
    EditText et_code;

    @Override
    public int getLayoutId() {
        return R.layout.activity_forget_pwd;
    }

    /**
     * Built in initViews on the main thread, so its messages are handled there and may touch
     * views.
     */
    private CountdownHandler countdownHandler;

    @Override
    protected void initViews() {
        countdownHandler = new CountdownHandler(this);
    }

    @OnClick({R.id.btn_getcode, R.id.btn_reset})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_getcode:
                sendCode();
                break;
            case R.id.btn_reset:
                attemptReset();
                break;
        }
    }

    private void attemptReset() {
        final String code = et_code.getText().toString().trim();
        final String account = et_account.getText().toString().trim();
        final String password = et_pwd.getText().toString().trim();
        // The fields are trimmed first, and an empty one stops with a toast before any network
        // call.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(code) || TextUtils.isEmpty(password)) {
            ToastUtil.showToast(getApplication(), R.string.input_error);
            return;
        }
        ApiClient.getInstance(ForgetPwdActivity.this).resetPassword(account, password, code, new ResponseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                ToastUtil.showToast(getApplicationContext(), getString(R.string.edit_succ));
                //更新本地账号
                PrefsUtil prefsUtil = PrefsUtil.getInstance(getApplicationContext());
                // Stores the trimmed account and the new password under the keys account and pwd,
                // then reports RESULT_OK to the caller.
                prefsUtil.putString("account", account);
                prefsUtil.putString("pwd", password);
                setResult(Activity.RESULT_OK);
                //返回
                finish();
            }

            @Override
            public void onError(String error) {
                ToastUtil.showToast(getApplicationContext(), getString(R.string.edit_error) + error);
            }
        });
    }

    private void sendCode() {
        String account = et_account.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            et_account.setError(getString(R.string.account_isnull));
        }
        boolean isEmail = account.matches("[_a-zA-Z\\d\\-\\./]+@[_a-zA-Z\\d\\-]+(\\.[_a-zA-Z\\d\\-]+)+");
        boolean isPhone = account.matches("^1[34578]\\d{9}$");
        if (!isEmail && !isPhone) {
            ToastUtil.showToast(getApplicationContext(), R.string.phone_email_no_match);
            return;
        }
        long timestamp = System.currentTimeMillis();
        // The request carries the millisecond timestamp plus an MD5 of that timestamp followed by
        // the key from MyServerJNI.
        String signature = CommonUtil.md5(timestamp + MyServerJNI.getServerKey());
        ApiClient.getInstance(this).sendResetCode(account, signature, timestamp,
                new ResponseCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        ToastUtil.showToast(getApplicationContext(), R.string.send_code_succ);
                        btn_getcode.setEnabled(false);
                        // Cancelling any running timer and task lets a second send restart from 60
                        // instead of running two countdowns.
                        if (timer != null)
                            timer.cancel();
                        if (countdownTask != null)
                            countdownTask.cancel();
                        //重新开始倒计时
                        elapsedSeconds = 0;
                        timer = new Timer();
                        countdownTask = new CountdownTask();
                        // The period is 1000 ms with no delay. The first tick comes at once and
                        // shows 59s; the 60th, about 59 seconds later, reaches 0 and restores the
                        // button.
                        timer.schedule(countdownTask, 0, 1000);
                    }

                    @Override
                    public void onError(String error) {
                        // Known server error strings map to fixed messages. Any other string shows
                        // the generic failure text followed by the raw error.
                        if ("001".equals(error) || "005".equals(error)) {
                            ToastUtil.showToast(getApplicationContext(), getString(R.string.get_error));
                        } else if ("006".equals(error)) {
                            ToastUtil.showToast(getApplicationContext(), getString(R.string.account_no_exits));
                        } else if ("009".equals(error)) {
                            ToastUtil.showToast(getApplicationContext(), getString(R.string.min_request_msg));
                        } else if ("6664".equals(error)) {
                            ToastUtil.showToast(getApplicationContext(), R.string.illegal_request);
                        } else {
                            ToastUtil.showToast(getApplicationContext(), getString(R.string.get_error) + error);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancels before super.onDestroy, where ButterKnife clears btn_getcode. The handler's null
        // check covers a message already queued.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        super.onDestroy();
    }

    /**
     * Runs on the Timer's own thread, so it only posts message 0 and leaves view updates to the
     * handler.
     */
    private class CountdownTask extends TimerTask {
        @Override
        public void run() {
            countdownHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Static with a WeakReference, so queued messages don't keep a finished activity alive. A
     * collected activity turns the tick into a no-op.
     */
    private static class CountdownHandler extends Handler {
        private WeakReference<ForgetPwdActivity> activityRef;

        CountdownHandler(ForgetPwdActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //倒计时
                case 0:
                    ForgetPwdActivity activity = activityRef.get();
                    if (activity != null) {
                        elapsedSeconds++;
                        try {
                            if (activity.btn_getcode != null) {
                                // Example: after the 5th tick, elapsedSeconds is 5 and the label
                                // reads 55s.
                                activity.btn_getcode.setText(60 - elapsedSeconds + "s");
                                // At zero, both timer and task are cancelled and the button gets
                                // back its normal text and enabled state.
                                if (60 - elapsedSeconds == 0) {
                                    if (activity.timer != null)
                                        activity.timer.cancel();
                                    if (activity.countdownTask != null)
                                        activity.countdownTask.cancel();
                                    activity.btn_getcode.setEnabled(true);
                                    activity.btn_getcode.setText(activity.getString(R.string.getcode));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }
}
