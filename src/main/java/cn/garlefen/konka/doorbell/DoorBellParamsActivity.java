/*
 * Shows a doorbell's notification and monitoring settings, lets the user edit them, and unbinds
 * the device. initData reads the doorbell from the intent and calls loadParams, which fetches the
 * settings as JSON. applyParams then shows a row for each enabled mode and sensor and keeps the
 * raw sensor flags in fields. The row visibilities, the monitor label and those flags are the
 * screen's only copy of the settings: onClick reads them back to seed the two edit dialogs, and a
 * successful save reloads everything. Unbinding runs as a chain of callbacks and ends by finishing
 * with RESULT_OK.
 */
package cn.garlefen.konka.doorbell;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.garlefen.konka.R;
import cn.garlefen.konka.activity.BaseActivity;
import cn.garlefen.konka.bean.DoorBellBean;
import cn.garlefen.konka.dialog.DoorBellParamDialog;
import cn.garlefen.konka.dialog.HintDialogFragmemt;
import cn.garlefen.konka.dialog.MonitorParamDialog;
import cn.garlefen.konka.http.callback.ResponseCallback;
import cn.garlefen.konka.http.upload.ApiClient;
import cn.garlefen.konka.util.PrefsUtil;
import cn.garlefen.konka.util.ToastUtil;

import com.soltetra.anychat.AnyChatCoreSDK;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.Logger;

/**
 * Description:门铃设置Activity
 */
public class DoorBellParamsActivity extends BaseActivity{

    /**
     * Read from the "doorbell" serializable extra; every request and dialog takes the device name
     * from it.
     */
    private DoorBellBean doorBell;
    @Bind(R.id.rl_back)
    RelativeLayout rl_back;
    @Bind(R.id.tv_title)
    TextView tv_title;//标题

    @Bind(R.id.fl_mode_push)
    FrameLayout fl_mode_push;//推送通知
    @Bind(R.id.fl_mode_sms)
    FrameLayout fl_mode_sms;//短信提醒
    @Bind(R.id.fl_mode_message)
    FrameLayout fl_mode_message;//消息提醒
    @Bind(R.id.fl_mode_call)
    FrameLayout fl_mode_call;//电话提醒
    @Bind(R.id.fl_mode_incoming)
    FrameLayout fl_mode_incoming;//来电未接提醒

    @Bind(R.id.fl_mode_record)
    FrameLayout fl_mode_record;//录制提醒

    @Bind(R.id.fl_sensor_push)
    FrameLayout fl_sensor_push;//推送通知
    @Bind(R.id.fl_sensor_alarm)
    FrameLayout fl_sensor_alarm;//报警
    @Bind(R.id.fl_sensor_sms)
    FrameLayout fl_sensor_sms;//短信提醒

    @Bind(R.id.fl_sensor_call)
    FrameLayout fl_sensor_call;//电话提醒
    @Bind(R.id.fl_sensor_incoming)
    FrameLayout fl_sensor_incoming;//来电未接提醒
    @Bind(R.id.rl_monitor)
    RelativeLayout rl_monitor;
    @Bind(R.id.fl_sensor_mms)
    FrameLayout fl_sensor_mms;//录制提醒
    @Bind(R.id.tv_monitor_state)
    TextView tv_monitor_state;//布防
    /**
     * Copy of the device name used only by loadParams; the dialog and unbind paths call
     * doorBell.getDevice_name() again.
     */
    private String deviceName;
    private AnyChatCoreSDK anyChat;
    /**
     * The sensor flags hold the raw integers from the last settings response. They are kept even
     * when monitor is off, so the monitor dialog opens with the stored choices although their rows
     * are hidden.
     */
    private int sensorPush;
    private int sensorSms;
    private int sensorCall;
    private int sensorMms;
    private int sensorAlarm;
    private int sensorIncoming;
    /**
     * Created in initViews and shown only while unbinding is in progress.
     */
    private ProgressDialog progressDialog;
    /**
     * Read from the "doorbellId" extra and sent as a string with the settings request, e.g. 7
     * becomes "7".
     */
    private int doorBellId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_params;
    }

    @Override
    protected void initViews() {
        // This title is replaced by the doorbell's alias in initData.
        tv_title.setText(getString(R.string.device_param));
        rl_back.setVisibility(View.VISIBLE);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.waiting));
        // Used only to send the delfriend message while unbinding.
        anyChat = AnyChatCoreSDK.getInstance(this);
    }

    @Override
    protected void initData() {
        // Both extras are required; if "doorbell" is missing, doorBell is null and the alias
        // lookup below throws.
        doorBellId = getIntent().getExtras().getInt("doorbellId");
        doorBell = (DoorBellBean) getIntent().getSerializableExtra("doorbell");
        tv_title.setText(doorBell.getAlias());
        deviceName = doorBell.getDevice_name();
        loadParams();
    }

    private void loadParams() {
        Logger.debug("------>door:"+doorBell);
        ApiClient.getInstance(this).getDeviceSetting(deviceName, doorBellId+"", new ResponseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handleResult(result);
            }

            @Override
            public void onError(String message) {
                // On failure the rows keep whatever state they had, which on the first load is the
                // layout's default.
                ToastUtil.showToast(getApplicationContext(), R.string.net_error);
            }

            public void handleResult(String result) {
                // The response can arrive after the user has left the screen, so views of a
                // finishing or destroyed activity are left untouched.
                if (isFinishing() || getSupportFragmentManager().isDestroyed())
                    return;
                Logger.debug("--------result:"+result);
                applyParams(result);
            }
        });
    }

    private void applyParams(String result) {
        // Views change only after every key has parsed, so a missing key or a non-numeric value
        // leaves all rows as they were; sensor fields read before the failing key keep their new
        // values, though.
        try {
            JSONObject object = new JSONObject(result);
            int mode_push = object.getInt("mode_push");//推送
            int mode_sms = object.getInt("mode_sms");//短信
            int mode_call = object.getInt("mode_call");//电话
            int mode_mms = object.getInt("mode_mms");//录像
            int mode_message = object.getInt("mode_message");//消息
            int mode_incoming = object.getInt("mode_incoming");//未接电话
            int monitor = object.getInt("monitor");//布防
            int mute = object.getInt("mute");//静音
            sensorPush = object.getInt("sensor_push");//感应发送
            sensorSms = object.getInt("sensor_sms");//感应发送
            sensorCall = object.getInt("sensor_call");//感应电话
            sensorMms = object.getInt("sensor_mms");//感应录像
            sensorAlarm = object.getInt("sensor_alarm");//感应警报
            sensorIncoming = object.getInt("sensor_incoming");//感应未接电话
            // Only exactly 1 shows a row; 0 or any other value hides it. The visibility is the
            // only record of each mode, which onClick reads back.
            fl_mode_push.setVisibility(mode_push == 1 ? View.VISIBLE : View.GONE);
            fl_mode_message.setVisibility(mode_message == 1 ? View.VISIBLE : View.GONE);
            fl_mode_sms.setVisibility(mode_sms == 1 ? View.VISIBLE : View.GONE);
            fl_mode_call.setVisibility(mode_call == 1 ? View.VISIBLE : View.GONE);
            fl_mode_record.setVisibility(mode_mms == 1 ? View.VISIBLE : View.GONE);
            fl_mode_incoming.setVisibility(mode_incoming == 1 ? View.VISIBLE : View.GONE);
            // With monitor 1 each sensor row follows its own flag; otherwise every sensor row
            // hides while the flags stay stored. Example: monitor 0 and sensor_push 1 gives
            // fl_sensor_push GONE but sensorPush still 1.
            if (monitor == 1) {
                // The label text itself carries the monitor state; onClick compares it with
                // R.string.open to rebuild the flag.
                tv_monitor_state.setText(getString(R.string.open));
                tv_monitor_state.setTextColor(getResources().getColor(R.color.green_1eb76a));
                fl_sensor_push.setVisibility(sensorPush == 1 ? View.VISIBLE : View.GONE);
                fl_sensor_mms.setVisibility(sensorMms == 1 ? View.VISIBLE : View.GONE);
                fl_sensor_alarm.setVisibility(sensorAlarm == 1 ? View.VISIBLE : View.GONE);
                fl_sensor_sms.setVisibility(sensorSms == 1 ? View.VISIBLE : View.GONE);
                fl_sensor_call.setVisibility(sensorCall == 1 ? View.VISIBLE : View.GONE);
                fl_sensor_incoming.setVisibility(sensorIncoming == 1 ? View.VISIBLE : View.GONE);
            } else {
                tv_monitor_state.setText(getString(R.string.close));
                tv_monitor_state.setTextColor(getResources().getColor(R.color.black_888888));
                fl_sensor_push.setVisibility(View.GONE);
                fl_sensor_alarm.setVisibility(View.GONE);
                fl_sensor_sms.setVisibility(View.GONE);
                fl_sensor_mms.setVisibility(View.GONE);
                fl_sensor_call.setVisibility(View.GONE);
                fl_sensor_incoming.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            // A parse failure is only logged, with no message shown to the user.
            e.printStackTrace();
        }
    }

    /**
     * Handles the four ids the binder attaches listeners to; any other id falls through the switch
     * and does nothing.
     */
    @OnClick({R.id.rl_monitor, R.id.rl_back, R.id.rl_doorbell_set, R.id.btn_unbind})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back: {
                finish();
            }
            break;
            case R.id.rl_doorbell_set: {
                DoorBellParamDialog dialog = new DoorBellParamDialog();
                // The keys match the JSON names and each value is whether that row is visible,
                // e.g. mode_mms comes from fl_mode_record.
                HashMap<String, Boolean> params = new HashMap<>();
                params.put("mode_push", fl_mode_push.getVisibility() == View.VISIBLE);
                params.put("mode_mms", fl_mode_record.getVisibility() == View.VISIBLE);
                params.put("mode_message", fl_mode_message.getVisibility() == View.VISIBLE);
                params.put("mode_sms", fl_mode_sms.getVisibility() == View.VISIBLE);
                params.put("mode_call", fl_mode_call.getVisibility() == View.VISIBLE);
                params.put("mode_incoming", fl_mode_incoming.getVisibility() == View.VISIBLE);
                Bundle bundle = new Bundle();
                bundle.putSerializable("params", params);
                // The "imei" argument carries the device name.
                bundle.putString("imei", doorBell.getDevice_name());
                dialog.setArguments(bundle);
                dialog.setOnSaveListener(new DoorBellParamDialog.OnSaveListener() {
                    @Override
                    public void onSave(boolean success) {
                        if (success) {
                            //重新请求参数进行展示
                            loadParams();
                        }
                    }
                });
                dialog.show(getSupportFragmentManager(), "DoorBellParamDialog");
            }
            break;
            case R.id.rl_monitor: {
                MonitorParamDialog dialog = new MonitorParamDialog();
                HashMap<String, Boolean> params = new HashMap<>();
                // True only if the label equals the open string exactly; before the first load
                // completes, the label holds the layout's text.
                params.put("monitor", tv_monitor_state.getText().toString().equals(getString(R.string.open)));
                // Sensor values come from the fields rather than from the rows, so they stay
                // correct when monitor is off and the rows are hidden.
                params.put("sensor_mms", sensorMms == 1);
                params.put("sensor_push", sensorPush == 1);
                params.put("sensor_alarm", sensorAlarm == 1);
                params.put("sensor_sms", sensorSms == 1);
                params.put("sensor_call", sensorCall == 1);
                params.put("sensor_incoming", sensorIncoming == 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("params", params);
                bundle.putString("imei", doorBell.getDevice_name());
                dialog.setArguments(bundle);
                dialog.setOnSaveListener(new MonitorParamDialog.OnSaveListener() {
                    @Override
                    public void onSave(boolean success) {
                        if (success) {
                            //重新请求参数进行展示
                            loadParams();
                        }
                    }
                });
                dialog.show(getSupportFragmentManager(), "MonitorParamDialog");
            }
            break;
            case R.id.btn_unbind: {
                // final so that the listener can dismiss this dialog.
                final HintDialogFragmemt dialog = new HintDialogFragmemt();
                dialog.setMessage(getString(R.string.unbind_confirm));
                dialog.setOnConfirmListener(new HintDialogFragmemt.OnConfirmListener() {
                    @Override
                    public void onConfirm(boolean isConfirm) {
                        if (isConfirm) {
                            unbindDevice();
                        }
                        // The hint dialog closes whether the user confirmed or not; unbinding then
                        // shows its own progress dialog.
                        dialog.dismiss();
                    }
                });
                dialog.show(getSupportFragmentManager(), "HintDialogFragmemt");
            }
            break;
        }
    }


    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing before the window goes away.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Unbinding runs in sequence: the cloud's unbind, then a delfriend message over AnyChat, then
     * the account server's. The progress dialog stays up across all three and closes only on
     * the first call's error or when the last call returns.
     */
    private void unbindDevice() {
        progressDialog.show();
        ApiClient.getInstance(this).removeDevice(doorBell.getDevice_name(), new ResponseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // Example: device_anychat_id 12345 gives "delfriend:12345", encoded with the
                // platform's default charset. The message is sent without waiting for any reply,
                // and the server unbind starts right after.
                String command = "delfriend:" + doorBell.getDevice_anychat_id();
                byte[] bytes = command.getBytes();
                anyChat.TransBuffer(0, bytes, bytes.length);
                unbindFromServer();
            }

            @Override
            public void onError(String message) {
                ToastUtil.showToast(getApplicationContext(), getString(R.string.unbind_failure));
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
    }

    private void unbindFromServer() {
        // The user id comes from stored preferences.
        String uid = PrefsUtil.getInstance(this).getString("uid", "");
        ApiClient.getInstance(this).deleteDoorBell(doorBell.getDevice_name(), uid, new ResponseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                ToastUtil.showToast(getApplicationContext(), R.string.unbind_succ);
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                Logger.debug("---------->解绑成功");
                // Clears the stored "last_door_bell_no" and returns RESULT_OK to the activity that
                // started this one.
                PrefsUtil.getInstance(getApplicationContext()).putString("last_door_bell_no", "");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String message) {
                // The error branch ends exactly like the success branch, so a failure here still
                // shows the same toast, clears the pref and closes the screen with RESULT_OK.
                ToastUtil.showToast(getApplicationContext(), R.string.unbind_succ);
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                PrefsUtil.getInstance(getApplicationContext()).putString("last_door_bell_no", "");
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
