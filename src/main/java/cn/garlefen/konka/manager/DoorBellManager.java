/*
 * Wraps AnyChatCoreSDK for everything the app does with a doorbell: cloud login, online status,
 * calls, pairing, camera and audio control, recording, snapshots and JSON commands. It is a single
 * instance holding the application context, so it outlives any activity passed to it. The public
 * static fields are state shared by pages and the service. currentAnyChatId is set by requestCall
 * and startSession and cleared by cancelCall, a failed reply, session end, release and closeVideo.
 * inVideoCall stops a second VideoActivity from opening. Pairing runs as start, bindDevice,
 * bindUser, then stop.
 */
package cn.garlefen.konka.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.garlefen.konka.bean.DoorBellBean;
import cn.garlefen.konka.bean.DoorBellUser;
import cn.garlefen.konka.bean.FileBean;
import cn.garlefen.konka.bean.UserBean;
import cn.garlefen.konka.doorbell.VideoActivity;
import cn.garlefen.konka.http.callback.ResponseCallback;
import cn.garlefen.konka.http.upload.ApiClient;

import com.soltetra.anychat.AnyChatCoreSDK;
import com.soltetra.anychat.AnyChatOutParam;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 门铃管理：门铃云登录，以及通过音视频SDK与门铃的呼叫、绑定、视频控制
 */
public class DoorBellManager {
    /**
     * 视频呼叫事件类型，与KeepBackLocalService收到的事件一致
     */
    private static final int VIDEOCALL_EVENT_REQUEST = 1;
    /**
     * Used both to cancel a pending call in cancelCall and to hang up a running one in closeVideo.
     */
    private static final int VIDEOCALL_EVENT_FINISH = 4;
    /**
     * 录像标志：音频和视频
     */
    private static final int RECORD_FLAGS = 3;
    /**
     * 传输任务信息：进度
     */
    private static final int TRANSTASK_PROGRESS = 1;

    /**
     * 图片记录页的图片列表及其选中状态
     */
    public static List<FileBean> fileBeans = new ArrayList<>();
    /**
     * 来电页面是否在前台；在前台时呼叫事件由来电页面处理，主页不处理
     */
    public static boolean callPageShowing = false;
    /**
     * 正在呼叫或通话的门铃AnyChat id，没有时为0
     */
    public static int currentAnyChatId = 0;
    /**
     * 视频页面是否已打开
     */
    public static boolean inVideoCall = false;
    /**
     * 是否已登录AnyChat服务器，由KeepBackLocalService根据登录、断线事件设置
     */
    public static boolean loggedIn = false;
    public static int loggedInUserId = 0;
    /**
     * 门铃云已登录，退出时需通知服务器
     */
    public static boolean serverLoginEnabled = false;

    private static DoorBellManager instance;
    private Context context;
    private AnyChatCoreSDK anyChat;

    private DoorBellManager(Context context) {
        // The application context is kept, so the singleton holds no activity.
        this.context = context.getApplicationContext();
        anyChat = AnyChatCoreSDK.getInstance(this.context);
    }

    public static DoorBellManager getInstance(Context context) {
        // Only the first call's context is used; later calls return the existing instance.
        if (instance == null) {
            synchronized (DoorBellManager.class) {
                if (instance == null) {
                    instance = new DoorBellManager(context);
                }
            }
        }
        return instance;
    }

    public interface DoorBellCallback {
        void onSuccess(DoorBellUser doorBellUser);

        void onError(String error);
    }

    /**
     * 用App账号和密码登录门铃云，取得门铃用户及其设备
     */
    public void login(UserBean user, final DoorBellCallback callback) {
        ApiClient.getInstance(context).loginDoorBell(user.getAccount(), user.getPwd(), new ResponseCallback<DoorBellUser>() {
            @Override
            public void onSuccess(DoorBellUser doorBellUser) {
                // Set only on success; a failed login leaves it as it was.
                serverLoginEnabled = true;
                callback.onSuccess(doorBellUser);
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /**
     * 按SDK报告的好友状态更新每个门铃的在线状态
     */
    public void syncUser(DoorBellUser doorBellUser) {
        // Walks the first getDevice_count entries; a friend status of 1 maps to online (1), and
        // any other value maps to offline (0).
        for (int i = 0; i < doorBellUser.getDevice_count(); i++) {
            DoorBellBean bean = doorBellUser.getUserDevices().get(i);
            bean.setIsOnLine(anyChat.GetFriendStatus(bean.getDevice_anychat_id()) == 1 ? 1 : 0);
        }
    }

    /**
     * 向门铃发起视频呼叫
     */
    public void requestCall(int anyChatId) {
        // Recorded before sending; VideoCall_SessionReply clears it when a non-zero error code
        // comes back.
        currentAnyChatId = anyChatId;
        anyChat.VideoCallControl(VIDEOCALL_EVENT_REQUEST, anyChatId, 0, 0, 0, "");
    }

    /**
     * 取消呼叫或拒绝门铃的来电
     */
    public void cancelCall(int anyChatId) {
        anyChat.VideoCallControl(VIDEOCALL_EVENT_FINISH, anyChatId, 0, 0, 0, "");
        currentAnyChatId = 0;
    }

    /**
     * 会话开始：打开视频页面，dwParam 为会话的房间号
     */
    public void startSession(Activity activity, DoorBellBean doorBell, int dwFlags, int dwParam, String userStr) {
        // Stops a second session event from opening another VideoActivity while one is open;
        // inVideoCall is reset by VideoCall_SessionEnd, release and closeVideo.
        if (inVideoCall) {
            return;
        }
        inVideoCall = true;
        currentAnyChatId = doorBell.getDevice_anychat_id();
        Intent intent = new Intent(activity, VideoActivity.class);
        intent.putExtra("doorBell", doorBell);
        intent.putExtra("roomId", dwParam);
        activity.startActivity(intent);
    }

    /**
     * 呼叫请求得到回复：门铃拒绝或出错时本次呼叫结束
     */
    public void VideoCall_SessionReply(int dwUserId, int dwErrorCode, int dwFlags, int dwParam, String userStr) {
        // A zero code leaves the id set for the session that follows.
        if (dwErrorCode != 0) {
            currentAnyChatId = 0;
        }
    }

    /**
     * 会话结束
     */
    public void VideoCall_SessionEnd(int dwUserId, int dwFlags, int dwParam, String userStr) {
        inVideoCall = false;
        currentAnyChatId = 0;
    }

    /**
     * 请求门铃当前的预览图片
     */
    public void requestPreview(int anyChatId) {
        sendCommand(anyChatId, "Preview");
    }

    /**
     * 按门铃触发的来电：请求触发时的预览图片
     */
    public void requestTriggeredPreview(int anyChatId) {
        sendCommand(anyChatId, "TriggeredPreview");
    }

    /**
     * 进入绑定房间，等待门铃
     */
    public void start(int roomId, String password) {
        anyChat.EnterRoom(roomId, password);
    }

    /**
     * 离开绑定房间
     */
    public void stop(int roomId) {
        anyChat.LeaveRoom(roomId);
    }

    /**
     * 把设备号发给房间里的门铃，设备号相符的门铃回复其设备号
     */
    public void bindDevice(String deviceNo) {
        byte[] bytes = deviceNo.getBytes();
        // The device number goes as raw bytes, not JSON, to every user online in the current room,
        // so start must have entered the binding room first.
        for (int userId : anyChat.GetOnlineUser()) {
            anyChat.TransBuffer(userId, bytes, bytes.length);
        }
    }

    /**
     * 通知服务器添加绑定的门铃为好友
     */
    public void bindUser(int anyChatId) {
        // Sends text of the form addfriend:<id>, for example addfriend:1234, to user id 0.
        byte[] bytes = ("addfriend:" + anyChatId).getBytes();
        anyChat.TransBuffer(0, bytes, bytes.length);
    }

    /**
     * 进入会话房间
     */
    public void enterRoom(int roomId, String password) {
        anyChat.EnterRoom(roomId, password);
    }

    /**
     * 离开房间（-1 为当前房间），视频会话结束
     */
    public void release(int roomId) {
        // Leaving the room also clears the call state, as VideoCall_SessionEnd does.
        anyChat.LeaveRoom(roomId);
        inVideoCall = false;
        currentAnyChatId = 0;
    }

    /**
     * 关闭门铃的音视频并挂断会话，视频会话结束
     */
    public void closeVideo(int anyChatId) {
        // Camera and audio are turned off before the call is finished.
        anyChat.UserCameraControl(anyChatId, 0);
        anyChat.UserSpeakControl(anyChatId, 0);
        anyChat.VideoCallControl(VIDEOCALL_EVENT_FINISH, anyChatId, 0, 0, 0, "");
        inVideoCall = false;
        currentAnyChatId = 0;
    }

    /**
     * 打开（非0）或关闭（0）用户的音频，-1 为自己
     */
    public void setAudioState(int anyChatId, int state) {
        anyChat.UserSpeakControl(anyChatId, state);
    }

    /**
     * 打开（非0）或关闭（0）用户的视频，-1 为自己
     */
    public void setVideoState(int anyChatId, int state) {
        anyChat.UserCameraControl(anyChatId, state);
    }

    public void startRecord(int anyChatId) {
        // The second argument is 1 to start and 0 to stop recording, with the same flags both
        // times.
        anyChat.StreamRecordCtrlEx(anyChatId, 1, RECORD_FLAGS, 0, "");
    }

    public void stopRecord(int anyChatId) {
        anyChat.StreamRecordCtrlEx(anyChatId, 0, RECORD_FLAGS, 0, "");
    }

    /**
     * 切换门铃的摄像头，门铃回复 SwitchCamera 命令及其 status
     */
    public void switchCamera(int anyChatId) {
        sendCommand(anyChatId, "SwitchCamera");
    }

    public void takeSnapshot(int anyChatId) {
        anyChat.SnapShot(anyChatId, 0, 0);
    }

    /**
     * 查询传输任务的进度，结果放在outParam中，返回0表示查询成功
     */
    public int queryTaskProgress(int userId, int taskId, AnyChatOutParam outParam) {
        return anyChat.QueryTransTaskInfo(userId, taskId, TRANSTASK_PROGRESS, outParam);
    }

    /**
     * 向门铃发送 {"command":{"type":type}}
     */
    private void sendCommand(int anyChatId, String type) {
        try {
            JSONObject command = new JSONObject();
            command.put("type", type);
            // Builds, for example, {"command":{"type":"Preview"}}; unlike
            // MediaRecordActivity.sendCommand, these commands never carry a name.
            byte[] bytes = new JSONObject().put("command", command).toString().getBytes();
            anyChat.TransBuffer(anyChatId, bytes, bytes.length);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
