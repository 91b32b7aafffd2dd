/*
 * Adds a door bell for the user passed in the intent. The user types or scans a device number and
 * enters a name; saving checks the input, asks once for a camera choice, and sends a bind request
 * through DoorBellManager while a 30-second timer runs. A broadcast receiver registered in
 * initViews picks up the device's reply. A reply equal to the device number records the peer user
 * id and calls bindServer, whose success calls bindDoorBell, and that success returns the number
 * to the caller and finishes. onDestroy releases the manager session, dialog, timer and receiver.
 */
package cn.garlefen.konka.doorbell;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.garlefen.konka.R;
import cn.garlefen.konka.manager.DoorBellManager;
import cn.garlefen.konka.activity.BaseActivity;
import cn.garlefen.konka.bean.DoorBellBean;
import cn.garlefen.konka.bean.DoorBellUser;
import cn.garlefen.konka.http.callback.ResponseCallback;
import cn.garlefen.konka.http.upload.ApiClient;
import cn.garlefen.konka.util.ByteLengthFilter;
import cn.garlefen.konka.util.PopupUtil;
import cn.garlefen.konka.util.PrefsUtil;
import cn.garlefen.konka.util.ToastUtil;
import cn.garlefen.konka.service.KeepBackLocalService;

import com.zxing.activity.CaptureActivity;

import app.log.Logger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 添加设备
 */
public class AddDoorBellActivity extends BaseActivity implements TextWatcher {
    @Bind(R.id.rl_back)
    RelativeLayout rl_back;

    @Bind(R.id.tv_right_msg)
    TextView tv_save;
    @Bind(R.id.tv_title)
    TextView tv_title;
    @Bind(R.id.et_device_no)
    EditText et_device_no;
    @Bind(R.id.et_device_name)
    EditText et_device_name;
    /**
     * Only one timeout exists at a time: startBindTimeout cancels the old pair before scheduling a
     * new one, and the receiver cancels the timer when a reply arrives.
     */
    private Timer timeoutTimer;
    private TimerTask timeoutTask;
    /**
     * saveDoorBell fills these, and the later asynchronous callbacks read them, so editing the
     * fields after pressing save does not change what gets bound.
     */
    private String deviceNo;
    private String deviceName;
    private ProgressDialog progressDialog;
    private DoorBellManager doorBellManager;
    private String uid;
    private DoorBellEventReceiver eventReceiver;
    private boolean userInRoom;
    /**
     * Holds the peer user id from the last reply that set it; 0 means none arrived, and
     * bindServer's success then skips bindUser and bindDoorBell.
     */
    int targetUserId = 0;
    /**
     * Stays -1 until a camera is picked in the popup; after that, later saves skip the popup and
     * reuse the index, which bindDoorBell sends to the server.
     */
    private int selectedIndex = -1;
    private DoorBellUser doorBellUser;
    private String account;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_device;
    }

    @Override
    protected void initViews() {
        account = PrefsUtil.getInstance(AddDoorBellActivity.this).getString("account", "");
        doorBellUser = (DoorBellUser) getIntent().getSerializableExtra("doorbellUser");
        // isDeviceBound needs this user's device list, so without it the screen closes at once;
        // the rest of setup is skipped, which is why onDestroy null-checks doorBellManager and
        // eventReceiver.
        if (doorBellUser == null) {
            finish();
        } else {
            rl_back.setVisibility(View.VISIBLE);
            tv_title.setText(getString(R.string.add_doorbell));
            tv_save.setVisibility(View.VISIBLE);
            tv_save.setText(R.string.save);
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(R.string.is_binding);
            progressDialog.setMessage(getString(R.string.waiting));
            doorBellManager = DoorBellManager.getInstance(this);
            uid = PrefsUtil.getInstance(AddDoorBellActivity.this).getString("uid", "");
            InputFilter[] filters = {new ByteLengthFilter(16)};
            et_device_name.setFilters(filters);
            eventReceiver = new DoorBellEventReceiver();
            IntentFilter filter = new IntentFilter("cn.garlefen.eagleking.trans_data_event");
            filter.addAction("cn.garlefen.eagleking.user_info_event");
            // Only senders holding KeepBackLocalService.EVENT_PERMISSION can deliver these events.
            // The receiver is registered before the manager starts, so replies to later bind
            // requests reach it.
            registerReceiver(eventReceiver, filter, KeepBackLocalService.EVENT_PERMISSION, null);
            // Paired with stop(1) in onDestroy.
            doorBellManager.start(1, "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick({R.id.ibtn_sao, R.id.rl_back, R.id.tv_right_msg})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_sao:
                // From API 23 the camera permission is granted at run time, so the scanner opens
                // only after requestPermission reports success; a denial does nothing.
                if (Build.VERSION.SDK_INT >= 23) {
                    requestPermission(Manifest.permission.CAMERA, new PermissionCallback() {
                        @Override
                        public void onResult(boolean result) {
                            if (result) {
                                Intent intent = new Intent(AddDoorBellActivity.this, CaptureActivity.class);
                                // onActivityResult matches request code 1003 to read the scanned
                                // number.
                                startActivityForResult(intent, 1003);
                            }
                        }
                    });
                } else {
                    Intent intent = new Intent(this, CaptureActivity.class);
                    startActivityForResult(intent, 1003);
                }
                break;
            case R.id.rl_back:
                AddDoorBellActivity.this.finish();
                break;
            case R.id.tv_right_msg:
                saveDoorBell();
        }
    }

    /**
     * Checks run in this order: brackets in the name, empty name, number length, already bound;
     * each failure shows a message and stops. For example, the name "Door (1)" fails the first
     * check even with a valid number, and a valid name with a 13-character number gets
     * input_error.
     */
    private void saveDoorBell() {
        deviceNo = et_device_no.getText().toString().trim();
        deviceName = et_device_name.getText().toString().trim();
        // Both ASCII and full-width parentheses are rejected.
        if (deviceName.contains("(") || deviceName.contains(")") || deviceName.contains("（") || deviceName.contains("）")) {
            ToastUtil.showToast(getApplicationContext(), getString(R.string.input_name_error));
            return;
        }
        if (!TextUtils.isEmpty(deviceName)) {
            // Only the trimmed length is checked, at least 14 characters; the characters
            // themselves are not.
            if (deviceNo.length() >= 14) {
                if (!isDeviceBound(deviceNo)) {
                    if (selectedIndex == -1) {
                        // On the first save the bind is sent from the popup callback, so an index
                        // of -1 from the popup sends nothing.
                        PopupUtil.getInstance().showCameraWindow(this, new PopupUtil.CameraChooseListener() {
                            @Override
                            public void onCameraChosen(int index) {
                                selectedIndex = index;
                                if (selectedIndex != -1) {
                                    progressDialog.show();
                                    doorBellManager.bindDevice(deviceNo);
                                    startBindTimeout();
                                }
                            }
                        });
                    } else {
                        // A second save while the bind is pending reuses the open dialog and sends
                        // bindDevice again, restarting the timeout.
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        doorBellManager.bindDevice(deviceNo);
                        startBindTimeout();
                    }
                } else {
                    ToastUtil.showToast(getApplicationContext(), getString(R.string.had_binded));
                }
            } else {
                ToastUtil.showToast(getApplicationContext(), getString(R.string.input_error));
            }
        } else {
            et_device_name.setError(getString(R.string.input_no_null));
        }
    }

    /**
     * Each call restarts a single 30-second window (30 * 1000 = 30000 ms, run once). If no reply
     * cancels the timer first, the dialog closes and bind_timeout is shown.
     */
    private void startBindTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        timeoutTimer = new Timer();
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so the dialog and toast work is
                // posted to the main thread.
                AddDoorBellActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 判断activity是否没有finish
                        if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            ToastUtil.showToast(AddDoorBellActivity.this.getApplicationContext(), AddDoorBellActivity.this.getString(R.string.bind_timeout));
                        }
                    }
                });
            }
        };
        timeoutTimer.schedule(timeoutTask, 30 * 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager and receiver exist only if initViews got a user, hence the null checks.
        if (doorBellManager != null) {
            doorBellManager.stop(1);
        }
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cancelling the timer drops the pending task, so no timeout toast appears after the
        // screen is gone.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if (eventReceiver != null) {
            unregisterReceiver(eventReceiver);
        }
    }

    private boolean isDeviceBound(String deviceNo) {
        // The entered number is compared with each device's device name. A null or empty list
        // counts as not bound.
        List<DoorBellBean> devicesList = doorBellUser.getUserDevices();
        if (devicesList == null || devicesList.size() == 0) {
            return false;
        }
        for (DoorBellBean device : devicesList) {
            if (device.getDevice_name().contentEquals(deviceNo)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1003:
                if (resultCode == RESULT_OK) {
                    // The scanned text only fills the number field; the user must still press save
                    // to bind.
                    et_device_no.setText(data.getExtras().getString("scan_result"));
                    Logger.d(data.getExtras().getString("scan_result"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 绑定服务器
     */
    private void bindServer() {
        // Once the device has answered, the dialog can no longer be cancelled by the user while
        // the server calls run.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.setCancelable(false);
        }
        ApiClient.getInstance(this).updateDeviceAlias(deviceNo, deviceName, new ResponseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
                Logger.d("服务器绑定成功");
                // Non-zero only when the receiver stored the reply's dwUserid; the default -1 from
                // a missing extra also passes this check.
                if (targetUserId != 0) {
                    doorBellManager.bindUser(targetUserId);
                    // The number is saved here and again after addDoorBell succeeds.
                    PrefsUtil.getInstance(getApplicationContext()).putString("last_door_bell_no", deviceNo);
                    // 通知服务器我的用户id
                    bindDoorBell();
                } else {
                    Logger.d("通知anychat服务器绑定的好友id失败，mDwTargetUserId=" + targetUserId);
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.showToast(getApplicationContext(), getString(R.string.bind_failure));
            }
        });
    }

    private void bindDoorBell() {
        // Sends the number, uid, account, name and selectedIndex from the popup; any failure
        // closes the dialog and shows bind_failure.
        ApiClient.getInstance(this).addDoorBell(deviceNo, uid, account, deviceName, selectedIndex, new ResponseCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.showToast(getApplicationContext(), R.string.bind_succ);
                PrefsUtil.getInstance(getApplicationContext()).putString("last_door_bell_no", deviceNo);
                Intent data = new Intent();
                // The caller gets the new device number under "deviceNo" together with RESULT_OK.
                data.putExtra("deviceNo", deviceNo);
                setResult(RESULT_OK, data);
                AddDoorBellActivity.this.finish();
            }

            @Override
            public void onError(String errorMsg) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.showToast(getApplicationContext(), getString(R.string.bind_failure));
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Handles device replies on the main thread, matching them against the pending deviceNo.
     */
    private class DoorBellEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.garlefen.eagleking.trans_data_event".equals(intent.getAction())) {
                String type = intent.getStringExtra("type");
                // Defaults to -1 when the broadcast has no "dwUserid" extra.
                int dwUserid = intent.getIntExtra("dwUserid", -1);

                if ("type_anychat_trans_buffer".equals(type)) {
                    String result = intent.getStringExtra("result");
                    // Any reply of this type stops the timeout, whatever its result.
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer = null;
                    }
                    // A result equal to the pending deviceNo is the only path that goes on to
                    // bindServer.
                    if (result.equals(deviceNo)) {
                        targetUserId = dwUserid;
                        bindServer();
                    } else if ("13".equals(result)) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.reject_bind));
                    } else if ("14".equals(result)) {
                        targetUserId = dwUserid;
                    }
                }
            } else if ("cn.garlefen.eagleking.user_info_event".equals(intent.getAction())) {
                String type = intent.getStringExtra("type");
                if ("type_anychat_user_at_room".equals(type)) {
                    userInRoom = true;
                }
            }
        }
    }
}
