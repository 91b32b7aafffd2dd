/*
 * Runs the doorbell call screen, which shows over the lock screen. It reads a DoorBellBean from
 * the launch extras, asks DoorBellManager for a preview, loops the default ringtone, and keeps the
 * screen awake and unlocked. The preview image and the call events reach CallReceiver by
 * broadcast. The receiver is registered in onResume and unregistered in onDestroy. Pressing accept
 * adds a progress dialog and sends requestCall. The reply event then updates or dismisses that
 * dialog. A start event hands the session to startSession and closes the screen, and a finish
 * event ends the session and closes it too. onDestroy stops the ringtone and gives back the wake
 * lock and the keyguard.
 */
package cn.garlefen.konka.doorbell;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.garlefen.konka.R;
import cn.garlefen.konka.manager.DoorBellManager;
import cn.garlefen.konka.activity.BaseActivity;
import cn.garlefen.konka.bean.DoorBellBean;
import cn.garlefen.konka.dialog.CommonProgressDialog;
import cn.garlefen.konka.service.KeepBackLocalService;
import cn.garlefen.konka.util.DisplayUtil;
import cn.garlefen.konka.util.ToastUtil;
import app.log.Logger;

import java.io.IOException;

/**
 * 视频对话界面
 *
 */
public class CallActivity extends BaseActivity {

    /**
     * These four fields are set by CallActivity$$ViewBinder and nulled again in its unbind. That
     * is why CallReceiver checks them for null before using them.
     */
    @Bind(R.id.tv_call_name)
    TextView tv_call_name;
    @Bind(R.id.iv_image)
    ImageView iv_image;
    @Bind(R.id.chronometer_time)
    Chronometer chronometer_time;
    @Bind(R.id.pb_progress)
    ProgressBar pb_progress;
    private DoorBellManager doorBellManager;
    private CallReceiver callReceiver;
    private IntentFilter receiverFilter;
    /**
     * Holds the device from the "doorBell" extra. If it is null, the screen gets no preview,
     * ringtone, wake lock or dialog, accept only shows the offline toast, and reject does nothing.
     */
    private DoorBellBean doorBell;
    /**
     * Created only when doorBell is non-null. It is added as a fragment in acceptCall and
     * dismissed by reply, start or finish events, or in onDestroy.
     */
    private CommonProgressDialog progressDialog;
    /**
     * Written by the ringtone thread and read in onDestroy. Both places hold the activity's
     * monitor while they do so.
     */
    private MediaPlayer ringtonePlayer;
    private PowerManager.WakeLock wakeLock;
    private KeyguardManager.KeyguardLock keyguardLock;

    @Override
    public int getLayoutId() {
        return R.layout.activity_call;
    }

    @Override
    protected void initViews() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        callReceiver = new CallReceiver();
        // The filter matches both actions that CallReceiver handles. onResume registers it with
        // KeepBackLocalService.EVENT_PERMISSION, so senders without that permission are not
        // delivered.
        receiverFilter = new IntentFilter("cn.garlefen.eagleking.trans_data_event");
        receiverFilter.addAction("cn.garlefen.eagleking.video_call_event");
        // Precondition: the launching intent must carry extras, because the bundle is used without
        // a null check.
        Bundle bundle = getIntent().getExtras();
        doorBell = (DoorBellBean) bundle.getSerializable("doorBell");
        String trigger = bundle.getString("trigger");//是否是按门铃触发的
        doorBellManager = DoorBellManager.getInstance(this);
        if (doorBell != null) {
            // A non-empty "trigger" extra selects requestTriggeredPreview; an absent or empty one
            // selects requestPreview.
            if (!TextUtils.isEmpty(trigger))
                doorBellManager.requestTriggeredPreview(doorBell.getDevice_anychat_id());//请求预览
            else
                doorBellManager.requestPreview(doorBell.getDevice_anychat_id());//请求预览
            Logger.log("----请求图片" + doorBell);
            // For example, alias "Front" with device name "DB1" shows "Front(DB1)". A null or
            // empty alias shows just "DB1".
            if (doorBell.getAlias() != null && !doorBell.getAlias().isEmpty()) {
                tv_call_name.setText(doorBell.getAlias() + "(" + doorBell.getDevice_name() + ")");
            } else
                tv_call_name.setText(doorBell.getDevice_name());
            // The ringtone is set up off the main thread. The activity monitor, shared with
            // onDestroy, makes starting and releasing the player mutually exclusive.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Logger.log("播放系统铃声");
                    // with onDestroy: a screen that is already closing starts no ringtone
                    synchronized (CallActivity.this) {
                        if (!isFinishing() && !isDestroyed())
                            playRingtone();
                    }
                }
            }).start();
            chronometer_time.start();
            acquireWakeLock(this);
            progressDialog = new CommonProgressDialog();
            progressDialog.setMessage(getString(R.string.waiting));
            progressDialog.setCancelable(false);
            // On cancel, the listener sends cancelCall for the same device id that the preview and
            // call requests use.
            progressDialog.setOnCancelListener(new CommonProgressDialog.OnCancelListener() {
                @Override
                public void onCancel() {
                    doorBellManager.cancelCall(doorBell.getDevice_anychat_id());
                }
            });
        }
    }

    /**
     * Creates a looping player for the default ringtone. A null URI or a null player from create
     * leaves the screen silent. An exception from prepare is printed, and start is still called.
     */
    private void playRingtone() {
        Uri ringtoneUri = getRingtoneUri();
        if (ringtoneUri != null) {
            ringtonePlayer = MediaPlayer.create(this, ringtoneUri);
            if (ringtonePlayer != null) {
                ringtonePlayer.setLooping(true);
                try {
                    ringtonePlayer.prepare();
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                }
                ringtonePlayer.start();
            }
        }
    }

    /**
     * SCREEN_BRIGHT_WAKE_LOCK combined with ACQUIRE_CAUSES_WAKEUP turns the screen on as soon as
     * the lock is taken. Both the wake lock and the keyguard disable stay in force until onDestroy
     * undoes them.
     */
    private void acquireWakeLock(Context context) {
        int flags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;  //获取
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(flags, "bright");
        wakeLock.acquire();

        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = km.newKeyguardLock("unLock");
        //解锁
        keyguardLock.disableKeyguard();
    }

    /**
     * Reads the user's default ringtone setting, which can be null if no ringtone is set.
     */
    private Uri getRingtoneUri() {
        return RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
    }

    /**
     * Called by the ViewBinder's listeners for either button. The switch separates reject from
     * accept by view id.
     */
    @OnClick({R.id.ibtn_reject, R.id.ibtn_accept})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_reject:
                rejectCall();
                break;
            case R.id.ibtn_accept:
                acceptCall();
                break;
        }
    }

    /**
     * This only sends cancelCall; it does not close the screen itself.
     */
    private void rejectCall() {
        if (doorBell != null)
            doorBellManager.cancelCall(doorBell.getDevice_anychat_id());
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first, and then the cancel is sent for the device.
        super.onBackPressed();
        rejectCall();
    }

    private void acceptCall() {
        // A call is requested only for a device with isOnLine == 1; any other value shows the
        // offline toast. The showing-check stops a second tap from adding the dialog again and
        // sending a duplicate requestCall. progressDialog is never null here, because it is
        // created whenever doorBell is non-null.
        if (doorBell != null && doorBell.getIsOnLine() == 1) {
            if (progressDialog == null || progressDialog.getDialog() == null || !progressDialog.getDialog().isShowing()) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(progressDialog, "CommonProgressDialog");
                ft.commitAllowingStateLoss();
                doorBellManager.requestCall(doorBell.getDevice_anychat_id());
            }
        } else
            ToastUtil.showToast(getApplicationContext(), getString(R.string.device_offline));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered on every resume. callPageShowing is a static flag that other
        // code can read to tell whether this screen is in front.
        registerReceiver(callReceiver, receiverFilter, KeepBackLocalService.EVENT_PERMISSION, null);
        DoorBellManager.callPageShowing = true;
        //防止拖入后台无法显示图片
        if (pb_progress.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(KeepBackLocalService.lastImagePath)) {
            Drawable drawable = Drawable.createFromPath(KeepBackLocalService.lastImagePath);
            pb_progress.setVisibility(View.GONE);
            if (drawable != null) {
                // Width is fitted to the screen and height stays intrinsic. For example, a
                // 1080-pixel-wide screen and a 720-pixel-tall image give bounds 0,0,1080,720.
                drawable.setBounds(0, 0, DisplayUtil.getScreenWidth(getApplicationContext()), drawable.getIntrinsicHeight());
                iv_image.setBackgroundDrawable(drawable);
                iv_image.setVisibility(View.VISIBLE);
            }
            KeepBackLocalService.lastImagePath = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This holds the same monitor as the ringtone thread. So either that thread sees
        // isDestroyed() and skips playback, or its player already exists here and gets stopped and
        // released.
        synchronized (this) {
            if (ringtonePlayer != null) {
                if (ringtonePlayer.isPlaying())
                    ringtonePlayer.stop();
                ringtonePlayer.release();
            }
        }
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
        if (keyguardLock != null)
            keyguardLock.reenableKeyguard();
        // This pairs with the registration in onResume, and callPageShowing is reset to match.
        unregisterReceiver(callReceiver);
        DoorBellManager.callPageShowing = false;
        if (progressDialog != null && progressDialog.getDialog() != null && progressDialog.getDialog().isShowing())
            progressDialog.dismiss();
    }

    /**
     * Handles the two registered actions on the main thread. A "type_anychat_trans_file" transfer
     * supplies the preview image, and the video-call events drive the dialog and end the screen.
     */
    private class CallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.garlefen.eagleking.trans_data_event".equals(intent.getAction())) {
                String type = intent.getStringExtra("type");
                if ("type_anychat_trans_file".equals(type)) {
                    String targetPath = intent.getStringExtra("targetPath");
                    intent.getIntExtra("dwUserid", 0);
                    // The progress bar is hidden even when the file cannot be decoded, and in that
                    // case no image is shown.
                    Drawable drawable = Drawable.createFromPath(targetPath);
                    if (pb_progress != null)
                        pb_progress.setVisibility(View.GONE);
                    if (drawable != null) {
                        drawable.setBounds(0, 0, DisplayUtil.getScreenWidth(getApplicationContext()), drawable.getIntrinsicHeight());
                        if (iv_image != null) {
                            iv_image.setBackgroundDrawable(drawable);
                            iv_image.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else if ("cn.garlefen.eagleking.video_call_event".equals(intent.getAction())) {
                String type = intent.getStringExtra("type");
                // Each int extra defaults to 0 when it is missing. An absent dwErrorCode is
                // therefore treated the same as 0, the accepted case.
                int dwUserId = intent.getIntExtra("dwUserId", 0);
                int dwErrorCode = intent.getIntExtra("dwErrorCode", 0);
                int dwFlags = intent.getIntExtra("dwFlags", 0);
                int dwParam = intent.getIntExtra("dwParam", 0);
                String userStr = intent.getStringExtra("userStr");
                // type must be non-null, because a switch on a null String throws
                // NullPointerException.
                switch (type) {
                    case "type_brac_videocall_event_request":  /// 通话请求（被叫方收到该事件后, 可选择接收或拒绝对方的请求）
                        break;
                    case "type_brac_videocall_event_reply":  /// 通话请求的回复
                        // The reply is passed to the manager first, and then the dialog is updated
                        // from its error code.
                        doorBellManager.VideoCall_SessionReply(dwUserId, dwErrorCode, dwFlags, dwParam, userStr);
                        if (dwErrorCode == 0) {// 目标用户接受会话
                            if (progressDialog != null && progressDialog.getDialog() != null) {
                                // The dialog stays up with the "connecting" text until a start,
                                // finish or error event dismisses it.
                                progressDialog.setMessage(getString(R.string.connecting));
                            }
                        } else if (dwErrorCode == 100104) {//目标用户拒绝会话
                            Logger.log("目标用户拒绝会话");
                            if (progressDialog != null && progressDialog.getDialog() != null && progressDialog.getDialog().isShowing())
                                progressDialog.dismiss();
                            // A non-empty userStr from the device is shown as the toast text in
                            // place of the stock refusal string.
                            if (userStr != null && !userStr.contentEquals("")) {
                                Logger.log("设备端在用户绑定房间");
                                ToastUtil.showToast(getApplicationContext(), userStr);
                            } else {
                                ToastUtil.showToast(getApplicationContext(), R.string.str_returncode_requestrefuse);

                            }
                        } else if (dwErrorCode == 100103) {//正在会话
                            if (progressDialog != null && progressDialog.getDialog() != null && progressDialog.getDialog().isShowing())
                                progressDialog.dismiss();
                            ToastUtil.showToast(getApplicationContext(), getString(R.string.device_busy));
                        } else {
                            if (progressDialog != null && progressDialog.getDialog() != null && progressDialog.getDialog().isShowing())
                                progressDialog.dismiss();
                        }
                        break;

                    case "type_brac_videocall_event_start":   ///会话开始
                        if (progressDialog != null && progressDialog.getDialog() != null && progressDialog.getDialog().isShowing())
                            progressDialog.dismiss();
                        // startSession gets this activity as its context before finish() closes
                        // the screen. onDestroy then stops the ringtone and releases the locks.
                        doorBellManager.startSession(CallActivity.this, doorBell, dwFlags, dwParam, userStr);
                        finish();
                        break;

                    case "type_brac_videocall_event_finish": //会话结束
                        // The session end goes to the manager before the dialog is dismissed and
                        // the screen closes.
                        doorBellManager.VideoCall_SessionEnd(dwUserId, dwFlags, dwParam, userStr);
                        if (progressDialog != null && progressDialog.getDialog() != null && progressDialog.getDialog().isShowing())
                            progressDialog.dismiss();
                        finish();
                        break;
                }


            }
        }
    }

}
