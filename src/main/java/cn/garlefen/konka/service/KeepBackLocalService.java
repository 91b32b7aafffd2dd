/*
 * Keeps the AnyChat SDK session alive in the background and turns its callbacks into app-wide
 * broadcasts. Each start makes the service foreground with an ongoing notification and runs
 * reconnectAnyChat, which discards the old SDK instance, registers this service for every event
 * type, connects to the configured server and logs in with the stored uid. Each SDK event is sent
 * as a broadcast whose action names the event group and whose "type" extra names the event;
 * received files and snapshots are first copied into storage, and doorbell messages from a known
 * device open CallActivity. The service starts and binds KeepBackRemoteService and rebinds it when
 * the link drops. While the screen is off, a polling thread asks WakeHandler to wake the device
 * and reconnect after 600 idle seconds.
 */
package cn.garlefen.konka.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;

import cn.garlefen.konka.R;
import cn.garlefen.konka.app.ActivityStack;
import cn.garlefen.konka.manager.DoorBellManager;
import cn.garlefen.konka.bean.DoorBellBean;
import cn.garlefen.konka.bean.DoorBellUser;
import cn.garlefen.konka.doorbell.AddDoorBellActivity;
import cn.garlefen.konka.doorbell.CallActivity;
import cn.garlefen.konka.doorbell.DoorBellHomeActivity;
import cn.garlefen.konka.util.BackService;
import cn.garlefen.konka.util.FileStorage;
import cn.garlefen.konka.util.PrefsUtil;
import cn.garlefen.konka.util.ToastUtil;

import com.soltetra.anychat.AnyChatBaseEvent;
import com.soltetra.anychat.AnyChatCoreSDK;
import com.soltetra.anychat.AnyChatRecordEvent;
import com.soltetra.anychat.AnyChatTransDataEvent;
import com.soltetra.anychat.AnyChatUserInfoEvent;
import com.soltetra.anychat.AnyChatVideoCallEvent;
import com.soltetra.anychat.config.ConfigEntity;
import com.soltetra.anychat.config.ConfigHelper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.Logger;

public class KeepBackLocalService extends Service implements
        AnyChatBaseEvent, AnyChatRecordEvent, AnyChatTransDataEvent, AnyChatUserInfoEvent, AnyChatVideoCallEvent {
    /**
     * Replaced on every reconnectAnyChat. The instance taken in onCreate only lives until the
     * first onStartCommand, which logs it out and releases it.
     */
    private AnyChatCoreSDK anyChatCore;
    /**
     * Created once in onCreate and reused for the first bind, every rebind after a disconnect, and
     * the unbind in onDestroy.
     */
    private LocalServiceConnection remoteConnection;
    /**
     * Written only through LocalBinder.setUser. While it is null, or holds no devices, doorbell
     * messages match no device and open no call screen.
     */
    private DoorBellUser doorBellUser;
    /**
     * The permission a sender must hold for the screens' receivers of these broadcasts to take
     * them: a signature permission of this app (in the manifest), so no other app can send them.
     */
    public static final String EVENT_PERMISSION = "cn.garlefen.konka.permission.EVENT";
    /**
     * Set to the lParam 3 target path of every file transfer that passes the path check, even when
     * the copy then fails.
     */
    public static String lastImagePath = null;
    /**
     * Shared by the polling thread, which adds 5 per tick, and by the screen-on branch and
     * WakeHandler, which reset it to 0.
     */
    private static volatile int idleSeconds;
    /**
     * True from a screen-off broadcast until the next screen-on broadcast. It is the polling
     * loop's run condition.
     */
    private static volatile boolean screenOff;
    /**
     * The polling thread of the latest screen-off; an earlier one, or one whose service is gone,
     * ends at its next tick.
     */
    private static volatile Thread idleThread;
    /**
     * Created in onCreate, so it posts to the main thread's looper. This lets the polling thread
     * hand wake-ups to the main thread.
     */
    private WakeHandler handler;
    private ScreenReceiver screenReceiver;

    /**
     * Each bind returns a new LocalBinder, and all of them write the same doorBellUser field of
     * this service.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        anyChatCore = AnyChatCoreSDK.getInstance(getApplicationContext());
        // Must exist before the screen receiver is registered, because the polling thread it
        // starts sends to this handler.
        handler = new WakeHandler(this);
        if (remoteConnection == null) {
            remoteConnection = new LocalServiceConnection();
        }
        // BackService runs beside this service. The companion service is started (a start without
        // flag 1, so it binds this service and restarts it when it goes); binding with
        // BIND_IMPORTANT keeps it up, and the disconnect callback below restarts it.
        startService(new Intent(this, BackService.class));
        startService(new Intent(this, KeepBackRemoteService.class));
        bindService(new Intent(this, KeepBackRemoteService.class), remoteConnection, Context.BIND_IMPORTANT);

        // Screen on/off broadcasts reach only receivers registered at runtime, so this receiver
        // lives exactly as long as the service and is unregistered in onDestroy.
        screenReceiver = new ScreenReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, intentFilter);
    }

    private class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Screen-on ends the running poll through the flag and restarts the idle count, so the
            // 600 s threshold only measures one continuous screen-off period.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                Logger.debug("---------ACTION_SCREEN_ON");
                screenOff = false;
                idleSeconds = 0;
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Logger.debug("---------ACTION_SCREEN_OFF");
                screenOff = true;
                // A new polling thread starts on each screen-off broadcast and exits at most 5 s
                // after screen-on clears the flag or a later screen-off replaces it.
                idleThread = new Thread(
                        new Runnable() {
                            public void run() {
                                while (screenOff && idleThread == Thread.currentThread()) {
                                    // The count rises before each 5 s sleep: the first tick gives
                                    // 5, and the 120th tick reaches 600, about 595 s after
                                    // screen-off. WakeHandler then sets it back to 0, so a long
                                    // screen-off triggers a wake roughly every 10 minutes.
                                    idleSeconds += 5;
                                    if (idleSeconds >= 600) {//如果空闲时间大于600s,则唤醒清屏亮屏以保持app在线
                                        handler.sendEmptyMessage(0);
                                    }
                                    try {
                                        // An interrupt is only logged. The loop keeps going until
                                        // the flag or the thread identity check stops it.
                                        Thread.sleep(5000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                );
                idleThread.start();
            }
        }
    }

    /**
     * Static, and it holds the service through a WeakReference, so queued wake messages do not
     * keep a destroyed service reachable.
     */
    private static class WakeHandler extends Handler {
        private WeakReference<KeepBackLocalService> serviceRef;

        WakeHandler(KeepBackLocalService service) {
            serviceRef = new WeakReference<KeepBackLocalService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            KeepBackLocalService service = serviceRef.get();
            // A reconnect happens only while the SDK session is marked logged out. The bright wake
            // lock with ACQUIRE_CAUSES_WAKEUP turns the screen on for the reconnect and is
            // released straight after it. The login outcome comes back through
            // OnAnyChatLoginMessage, which sets the flag.
            if (!DoorBellManager.loggedIn) {
                PowerManager powerManager = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
                wakeLock.acquire();
                service.reconnectAnyChat();
                wakeLock.release();
            }
            // Reset whether or not a reconnect ran, so the next check comes about 600 s later.
            idleSeconds = 0;
        }
    }

    /**
     * Runs on every start, including the starts sent by KeepBackRemoteService, so each start
     * rebuilds the SDK session. START_STICKY makes the system recreate a killed service with a
     * null intent; the intent is never read here, so that case is harmless.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        Intent notificationIntent = new Intent(this, DoorBellHomeActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tapping the notification opens DoorBellHomeActivity in a new task. A new task is needed
        // because the PendingIntent fires outside any activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.push_layout)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.launch))
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_MAX);
        Notification notification = builder.build();
        // The start id doubles as the notification id, and startForeground needs a non-zero id;
        // start ids begin at 1.
        startForeground(startId, notification);
        reconnectAnyChat();
        return START_STICKY;
    }

    /**
     * The order matters: the old session is logged out and released before a fresh instance is
     * fetched. All five event interfaces are registered before InitSDK, and the video
     * configuration is applied before Login so the SDK uses it. The stored uid serves as both user
     * name and password, and an empty uid is still passed.
     */
    private void reconnectAnyChat() {
        String uid = PrefsUtil.getInstance(this).getString("uid", "");
        anyChatCore.Logout();
        anyChatCore.Release();
        anyChatCore = AnyChatCoreSDK.getInstance(getApplicationContext());
        anyChatCore.SetBaseEvent(this);
        anyChatCore.SetUserInfoEvent(this);
        anyChatCore.SetVideoCallEvent(this);
        anyChatCore.SetTransDataEvent(this);
        anyChatCore.SetRecordSnapShotEvent(this);
        anyChatCore.InitSDK(Build.VERSION.SDK_INT, 0);
        ConfigHelper configHelper = ConfigHelper.getConfigHelper(this); // 登录之前，应用参数配置
        configHelper.applyVideoConfig();    // 调用该方法后，SDK在登录时会根据参数配置决定视频参数
        ConfigEntity configEntity = configHelper.LoadConfig(); //应用配置参数
        anyChatCore.Connect(configEntity.ip, configEntity.port);
        anyChatCore.Login(uid, uid);// 登录
    }

    @Override
    public void OnAnyChatUserInfoUpdate(int dwUserId, int dwType) {
        Logger.debug("------OnAnyChatUserInfoUpdate");
        // Both user-info callbacks share one action and differ only in the "type" extra and the
        // payload keys.
        Intent intent = new Intent();
        intent.putExtra("dwUserId", dwUserId);
        intent.putExtra("dwType", dwType);
        intent.setAction("cn.garlefen.eagleking.user_info_event");
        intent.putExtra("type", "type_anychat_user_info_update");
        sendBroadcast(intent);
    }

    @Override
    public void OnAnyChatFriendStatus(int dwUserId, int dwStatus) {
        Logger.debug("------OnAnyChatFriendStatus");
        Intent intent = new Intent();
        intent.putExtra("dwUserId", dwUserId);
        intent.putExtra("dwStatus", dwStatus);
        intent.setAction("cn.garlefen.eagleking.user_info_event");
        intent.putExtra("type", "type_anychat_friend_status");
        sendBroadcast(intent);
    }

    /**
     * Event types 1 to 4 become the request, reply, start and finish type strings. Any other value
     * is still broadcast, with an empty "type".
     */
    @Override
    public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode, int dwFlags, int dwParam, String userStr) {
        Logger.debug("---------OnAnyChatVideoCallEvent");
        Intent intent = new Intent("cn.garlefen.eagleking.video_call_event");
        intent.putExtra("dwUserId", dwUserId);
        intent.putExtra("dwErrorCode", dwErrorCode);
        intent.putExtra("dwFlags", dwFlags);
        intent.putExtra("dwParam", dwParam);
        String typeString = "";
        intent.putExtra("userStr", userStr);
        switch (dwEventType) {
            case 1:
                Logger.debug("----有人发呼叫请求过来了");
                typeString = "type_brac_videocall_event_request";
                break;
            case 2:
                Logger.debug("------呼叫请求得到回复");
                typeString = "type_brac_videocall_event_reply";
                break;
            case 3:
                Logger.debug("-----视频呼叫会话开始事件");
                typeString = "type_brac_videocall_event_start";
                break;
            case 4:
                Logger.debug(" -------挂断（结束）呼叫会话");
                typeString = "type_brac_videocall_event_finish";
                break;
            default:
                Logger.warn(" -------?????");
                break;
        }
        intent.putExtra("type", typeString);
        sendBroadcast(intent);
    }

    /**
     * lParam picks the destination. 3 means the daily folder, 10 means the video folder plus the
     * sender id, and 12 means the image folder plus the sender id. Any other value copies nothing
     * and broadcasts nothing. For example, with a video folder "/v", user 7 and FileName
     * "../x.mp4", the candidate "/v/7/../x.mp4" resolves to "/v/x.mp4". That path lacks the
     * "/v/7/" prefix, so it is rejected.
     */
    @Override
    public void OnAnyChatTransFile(int dwUserid, String FileName, String TempFilePath, int dwFileLength, int wParam, int lParam, int dwTaskId) {
        Logger.debug("---------OnAnyChatTransFile" + lParam);
        String targetPath = null;
        String videoDir = FileStorage.getInstance().getVideoDir();
        switch (lParam) {
            case 3: {
                String dailyPath = FileStorage.getInstance().getDailyFilePath(FileName);
                // File.getName strips every directory part, so plainPath's parent is the folder
                // where a bare name would land. The full daily path is accepted only if it
                // resolves inside that folder.
                String plainPath = FileName == null ? null
                        : FileStorage.getInstance().getDailyFilePath(new File(FileName).getName());
                if (dailyPath != null && plainPath != null) {
                    File dailyDir = new File(plainPath).getParentFile();
                    if (dailyDir != null && isInsideDir(dailyDir.getPath(), dailyPath))
                        targetPath = dailyPath;
                }
                break;
            }
            case 10:
                if (videoDir != null) {
                    String userDir = FileStorage.getInstance().getVideoDir()
                            + File.separator + dwUserid;
                    String candidate = userDir + File.separator + FileName;
                    if (isInsideDir(userDir, candidate))
                        targetPath = candidate;
                }
                break;
            case 12:
                if (videoDir != null) {
                    String userDir = FileStorage.getInstance().getImageDir()
                            + File.separator + dwUserid;
                    String candidate = userDir + File.separator + FileName;
                    if (isInsideDir(userDir, candidate))
                        targetPath = candidate;
                }
                break;
        }
        Logger.debug("----TempFilePath:" + TempFilePath + "---targetPath:" + targetPath);
        // Only files that pass the folder check are copied. The broadcast goes out only when the
        // copy succeeds.
        if (targetPath != null) {
            boolean result = FileStorage.getInstance().copyFile(TempFilePath, targetPath);
            if (lParam == 3) {
                lastImagePath = targetPath;
            }
            if (result) {
                Intent intent = new Intent();
                intent.putExtra("dwUserid", dwUserid);
                intent.putExtra("targetPath", targetPath);
                intent.putExtra("dwFileLength", dwFileLength);
                intent.putExtra("wParam", wParam);
                intent.putExtra("lParam", lParam);
                intent.putExtra("dwTaskId", dwTaskId);
                intent.setAction("cn.garlefen.eagleking.trans_data_event");
                intent.putExtra("type", "type_anychat_trans_file");
                sendBroadcast(intent);
            }
        }
    }

    /**
     * Both paths are made canonical, which resolves "." and ".." and symbolic links. A separator
     * is then appended to the base before the prefix test, so "/d/77/f" does not count as inside
     * "/d/7". A target equal to the base itself returns false. An IOException while resolving also
     * returns false.
     */
    private static boolean isInsideDir(String baseDir, String targetPath) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(targetPath).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The trans_buffer broadcast is sent for every buffer. Text containing "command" is parsed as
     * {"command":{"type":...}}, and one of five known types adds a "type2" extra. An unknown type,
     * or a JSON error, sends the broadcast without "type2". A SwitchCamera reply with status
     * "success" also shows a toast before the broadcast.
     */
    @Override
    public void OnAnyChatTransBuffer(int fromuserid, byte[] bufer, int buflen) {
        // Decoded with the platform default charset.
        String result = new String(bufer, 0, bufer.length);
        Intent intent = new Intent();
        intent.putExtra("dwUserid", fromuserid);
        intent.putExtra("result", result);
        intent.setAction("cn.garlefen.eagleking.trans_data_event");
        intent.putExtra("type", "type_anychat_trans_buffer");
        Logger.debug("-----OnAnyChatTransBuffer" + result + "---dwUserid:" + fromuserid);
        if (result.contains("command")) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(result).getJSONObject("command");
                switch (obj.getString("type")) {
                    case "SwitchCamera":
                        intent.putExtra("type2", "SwitchCamera");
                        String status = obj.getString("status");
                        if ("success".equals(status)) {
                            ToastUtil.showToast(getApplicationContext(), R.string.change_succ);
                        }
                        break;
                    case "LastedPicsNames":
                        intent.putExtra("type2", "LastedPicsNames");
                        break;
                    case "MediaFile":
                        intent.putExtra("type2", "MediaFile");
                        break;
                    case "VideoNames":
                        intent.putExtra("type2", "VideoNames");
                        break;
                    case "VideoThumbnail":
                        intent.putExtra("type2", "VideoThumbnail");
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        sendBroadcast(intent);
        // Text that is exactly "action:doorbell", or contains "notification", is a ring. The call
        // screen opens only for the first of the bound user's devices whose AnyChat id equals the
        // sender's id.
        if ("action:doorbell".equals(result) || result.contains("notification")) {
            DoorBellBean bean = null;
            if (doorBellUser != null && doorBellUser.getDevice_count() != 0) {
                for (int i = 0; i < doorBellUser.getDevice_count(); i++) {
                    DoorBellBean db = doorBellUser.getUserDevices().get(i);
                    if (db != null && db.getDevice_anychat_id() == fromuserid) {
                        bean = db;
                        break;
                    }
                }
            }
            Logger.debug("------->doorbell" + bean);
            if (bean != null) {
                Bundle bundle = new Bundle();
                // For {"notification":{"type":"videoCall","trigger":...}} the trigger is handed to
                // CallActivity. Other notification types open the call without it.
                if (result.contains("notification")) {
                    try {
                        JSONObject obj = new JSONObject(result).getJSONObject("notification");
                        String type = obj.getString("type");
                        // This log reads the "trigger" key for every type. A missing key throws
                        // here, and the call still opens without a trigger.
                        Logger.debug("----type:" + type + "---tri:" + obj.getString("trigger"));
                        if ("videoCall".equals(type)) {
                            bundle.putString("trigger", obj.getString("trigger"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                bundle.putSerializable("doorBell", bean);
                Intent i = new Intent(this, CallActivity.class);
                i.putExtras(bundle);
                // NEW_TASK is required to start an activity from a Service context.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                ActivityStack.finishActivity(AddDoorBellActivity.class);
            }
        }
    }

    @Override
    public void OnAnyChatTransBufferEx(int dwUserid, byte[] bufer, int buflen, int wParam, int param2, int dwTaskId) {

    }

    @Override
    public void OnAnyChatSDKFilterData(byte[] bySDKFilterBuffer, int iLen) {

    }

    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {
        Logger.debug("------OnAnyChatConnectMessage" + bSuccess);
    }

    /**
     * Error code 0 is success. It records the session user id and the logged-in flag that
     * WakeHandler checks, and announces the stored uid. Any other code clears the flag. The
     * login_result_msg broadcast with the code goes out in both cases.
     */
    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
        Logger.debug("------OnAnyChatLoginMessage" + dwErrorCode);
        if (dwErrorCode == 0) {
            Logger.warn("-----anychat登录成功！客户端dwUserId:" + dwUserId);
            DoorBellManager.loggedInUserId = dwUserId;
            DoorBellManager.loggedIn = true;
            Intent loginResult = new Intent("cn.garlefen.eagleking.doorbell_login_result");
            loginResult.putExtra("uid", PrefsUtil.getInstance(this).getString("uid", ""));
            sendBroadcast(loginResult);
        } else {
            Logger.warn("-------anychat登录失败！错误码:" + dwErrorCode);
            DoorBellManager.loggedIn = false;
        }
        Intent intent = new Intent("cn.garlefen.eagleking.login_result_msg");
        intent.putExtra("dwErrorCode", dwErrorCode);
        sendBroadcast(intent);
    }

    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
        Logger.debug("------OnAnyChatEnterRoomMessage--->" + dwRoomId);
        Intent intent = new Intent();
        intent.putExtra("dwRoomId", dwRoomId);
        intent.putExtra("dwErrorCode", dwErrorCode);
        intent.setAction("cn.garlefen.eagleking.base_event");
        intent.putExtra("type", "type_anychat_enter_room");
        sendBroadcast(intent);
    }

    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
        Logger.debug("------OnAnyChatOnlineUserMessage");
        Intent intent = new Intent();
        intent.putExtra("dwUserNum", dwUserNum);
        intent.putExtra("dwRoomId", dwRoomId);
        intent.setAction("cn.garlefen.eagleking.base_event");
        intent.putExtra("type", "type_anychat_online_user");
        sendBroadcast(intent);
    }

    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
        Logger.debug("------OnAnyChatUserAtRoomMessage");
        Intent intent = new Intent();
        intent.putExtra("dwUserId", dwUserId);
        intent.putExtra("bEnter", bEnter);
        intent.setAction("cn.garlefen.eagleking.base_event");
        intent.putExtra("type", "type_anychat_user_at_room");
        sendBroadcast(intent);
    }

    /**
     * The link close marks the session logged out first, so a screen-off wake will also retry.
     * Every error code except 209 reconnects at once.
     */
    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
        Logger.debug("------OnAnyChatLinkCloseMessage" + dwErrorCode);
        DoorBellManager.loggedIn = false;
        Intent intent = new Intent();
        intent.putExtra("dwErrorCode", dwErrorCode);
        intent.setAction("cn.garlefen.eagleking.base_event");
        intent.putExtra("type", "type_anychat_link_close");
        sendBroadcast(intent);
        if (dwErrorCode != 209) {
            reconnectAnyChat();
        }
    }

    @Override
    public void OnAnyChatRecordEvent(int dwUserId, int dwErrorCode, String lpFileName, int dwElapse, int dwFlags, int dwParam, String lpUserStr) {
        Logger.debug("------OnAnyChatRecordEvent" + dwErrorCode);
        Intent intent = new Intent();
        intent.putExtra("dwErrorCode", dwErrorCode);
        intent.putExtra("lpFileName", lpFileName);
        intent.putExtra("dwUserId", dwUserId);
        intent.putExtra("dwElapse", dwElapse);
        intent.putExtra("dwFlags", dwFlags);
        intent.putExtra("dwParam", dwParam);
        intent.putExtra("lpUserStr", lpUserStr);
        intent.setAction("cn.garlefen.eagleking.record_event");
        intent.putExtra("type", "type_anychat_record");
        sendBroadcast(intent);
    }

    /**
     * The file name uses local time to the second, so two snapshots in the same second get the
     * same target path. dwErrorCode is not checked: a copy that succeeds is broadcast and
     * uploaded, and a copy that fails produces neither.
     */
    @Override
    public void OnAnyChatSnapShotEvent(int dwUserId, int dwErrorCode, String lpFileName, int dwFlags, int dwParam, String lpUserStr) {
        Logger.debug("------OnAnyChatSnapShotEvent" + dwErrorCode);
        Intent intent = new Intent();
        String fileName = "IMG_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())) + ".jpg";
        String targetPath = FileStorage.getInstance().getDailyFilePath(fileName);
        if (targetPath != null && FileStorage.getInstance().copyFile(lpFileName, targetPath)) {
            intent.putExtra("dwErrorCode", dwErrorCode);
            intent.putExtra("targetPath", targetPath);
            intent.putExtra("dwUserId", dwUserId);
            intent.putExtra("dwFlags", dwFlags);
            intent.putExtra("dwParam", dwParam);
            intent.putExtra("lpUserStr", lpUserStr);
            intent.setAction("cn.garlefen.eagleking.record_event");
            intent.putExtra("type", "type_anychat_snap_shot");
            sendBroadcast(intent);
            // The saved snapshot is uploaded for the stored uid.
            Intent upload = new Intent(this, UploadImgService.class);
            upload.putExtra("uid", PrefsUtil.getInstance(this).getString("uid", ""));
            upload.putExtra("filePath", targetPath);
            upload.putExtra("fileName", fileName);
            startService(upload);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("-------------onDestroy");
        // Teardown runs in the reverse order of setup: leave foreground, stop screen events, end
        // polling, drop queued wakes, then release the companion binding.
        stopForeground(true);
        unregisterReceiver(screenReceiver);
        // the receiver can no longer end the screen-off polling, so it ends here, with its wakes
        idleThread = null;
        // Drops wake messages that were queued before the polling thread saw idleThread cleared.
        handler.removeCallbacksAndMessages(null);
        unbindService(remoteConnection);
    }

    /**
     * Holds no state. It exists for its disconnect callback, which brings the companion service
     * back.
     */
    private class LocalServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Intent intent = new Intent(KeepBackLocalService.this, KeepBackRemoteService.class);
            // Flag 1 tells KeepBackRemoteService that this service is already running, so it skips
            // starting and binding this service again.
            intent.putExtra("flag", 1);
            startService(intent);
            bindService(intent, remoteConnection, Context.BIND_IMPORTANT);
        }
    }

    /**
     * A plain Binder with no AIDL, so only a client in the same process can cast it and call
     * setUser. The user it sets replaces the one whose devices are searched for doorbell rings.
     */
    public class LocalBinder extends Binder {

        public void setUser(DoorBellUser user) {
            doorBellUser = user;
        }
    }

}
