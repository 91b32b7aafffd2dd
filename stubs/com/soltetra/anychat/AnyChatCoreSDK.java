// Stand-in for the video-chat SDK's core class. Not the SDK itself: no network, no media. It keeps
// the event handlers it is given (a run plays the server and the doorbell by calling them) and
// records every request it is asked to send, in lists a run can read. Connect and Login only
// return 0: their results come as events from whoever plays the server.
package com.soltetra.anychat;

import android.content.Context;
import android.view.Surface;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 音视频SDK核心类
 */
public class AnyChatCoreSDK {
    private static AnyChatCoreSDK instance;
    /**
     * SDK参数，GetSDKOptionInt未设置的参数为0
     */
    private static final Map<Integer, Integer> sdkOptions = new ConcurrentHashMap<Integer, Integer>();

    public static AnyChatCameraHelper mCameraHelper = new AnyChatCameraHelper();
    public static AnyChatVideoHelper mVideoHelper = new AnyChatVideoHelper();

    public AnyChatBaseEvent baseEvent;
    public AnyChatUserInfoEvent userInfoEvent;
    public AnyChatVideoCallEvent videoCallEvent;
    public AnyChatTransDataEvent transDataEvent;
    public AnyChatRecordEvent recordEvent;

    /**
     * 透明通道发送的数据：参数 (dwUserId, 文本)
     */
    public final List<Request> transBuffers = new CopyOnWriteArrayList<Request>();
    /**
     * 视频呼叫控制：参数 (dwEventType, dwUserId, dwErrorCode, dwFlags, dwParam, szUserStr)
     */
    public final List<Request> videoCalls = new CopyOnWriteArrayList<Request>();
    /**
     * 其余发往服务器的请求：Connect、Login、EnterRoom、LeaveRoom、UserCameraControl、
     * UserSpeakControl、StreamRecordCtrlEx、SnapShot，参数按调用顺序
     */
    public final List<Request> controls = new CopyOnWriteArrayList<Request>();

    /**
     * 好友在线状态（1 在线），由服务器一方在发出好友状态事件前填入
     */
    public final Map<Integer, Integer> friendStatus = new ConcurrentHashMap<Integer, Integer>();
    /**
     * 当前房间内的其他用户
     */
    public final List<Integer> onlineUsers = new CopyOnWriteArrayList<Integer>();
    /**
     * 用户摄像头状态，未填入的为0（没有视频）
     */
    public final Map<Integer, Integer> cameraStates = new ConcurrentHashMap<Integer, Integer>();
    /**
     * 传输任务进度（0-100），键为任务编号
     */
    public final Map<Integer, Integer> taskProgress = new ConcurrentHashMap<Integer, Integer>();

    /**
     * 一次发出的请求：名称和按调用顺序的参数
     */
    public static class Request {
        public final String name;
        public final Object[] args;

        Request(String name, Object... args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            return name + Arrays.toString(args);
        }
    }

    private AnyChatCoreSDK() {
    }

    public static synchronized AnyChatCoreSDK getInstance(Context context) {
        if (instance == null) {
            instance = new AnyChatCoreSDK();
        }
        return instance;
    }

    public void SetBaseEvent(AnyChatBaseEvent e) {
        baseEvent = e;
    }

    public void SetUserInfoEvent(AnyChatUserInfoEvent e) {
        userInfoEvent = e;
    }

    public void SetVideoCallEvent(AnyChatVideoCallEvent e) {
        videoCallEvent = e;
    }

    public void SetTransDataEvent(AnyChatTransDataEvent e) {
        transDataEvent = e;
    }

    public void SetRecordSnapShotEvent(AnyChatRecordEvent e) {
        recordEvent = e;
    }

    public int InitSDK(int osver, int flags) {
        return 0;
    }

    public int Connect(String serverAddr, int port) {
        controls.add(new Request("Connect", serverAddr, port));
        return 0;
    }

    public int Login(String userName, String password) {
        controls.add(new Request("Login", userName, password));
        return 0;
    }

    public int Logout() {
        return 0;
    }

    /**
     * 释放SDK：丢掉已设置的事件回调
     */
    public int Release() {
        baseEvent = null;
        userInfoEvent = null;
        videoCallEvent = null;
        transDataEvent = null;
        recordEvent = null;
        return 0;
    }

    public int EnterRoom(int roomId, String password) {
        controls.add(new Request("EnterRoom", roomId, password));
        return 0;
    }

    /**
     * roomId 为-1时离开当前房间
     */
    public int LeaveRoom(int roomId) {
        controls.add(new Request("LeaveRoom", roomId));
        onlineUsers.clear();
        return 0;
    }

    public int[] GetOnlineUser() {
        int[] users = new int[onlineUsers.size()];
        for (int i = 0; i < users.length; i++) {
            users[i] = onlineUsers.get(i);
        }
        return users;
    }

    public int GetFriendStatus(int dwFriendUserId) {
        Integer status = friendStatus.get(dwFriendUserId);
        return status == null ? 0 : status;
    }

    public int TransBuffer(int dwUserId, byte[] buf, int len) {
        transBuffers.add(new Request("TransBuffer", dwUserId, new String(buf, 0, len)));
        return 0;
    }

    public int VideoCallControl(int dwEventType, int dwUserId, int dwErrorCode, int dwFlags, int dwParam, String szUserStr) {
        videoCalls.add(new Request("VideoCallControl", dwEventType, dwUserId, dwErrorCode, dwFlags, dwParam, szUserStr));
        return 0;
    }

    /**
     * 打开或关闭用户的视频，userid 为-1表示自己
     */
    public int UserCameraControl(int userid, int bopen) {
        controls.add(new Request("UserCameraControl", userid, bopen));
        return 0;
    }

    /**
     * 打开或关闭用户的音频，userid 为-1表示自己
     */
    public int UserSpeakControl(int userid, int bopen) {
        controls.add(new Request("UserSpeakControl", userid, bopen));
        return 0;
    }

    public int StreamRecordCtrlEx(int dwUserId, int bStartRecord, int dwFlags, int dwParam, String szUserStr) {
        controls.add(new Request("StreamRecordCtrlEx", dwUserId, bStartRecord, dwFlags, dwParam, szUserStr));
        return 0;
    }

    public int SnapShot(int dwUserId, int dwFlags, int dwParam) {
        controls.add(new Request("SnapShot", dwUserId, dwFlags, dwParam));
        return 0;
    }

    /**
     * 查询传输任务信息，未知的任务返回-1
     */
    public int QueryTransTaskInfo(int dwUserId, int dwTaskId, int infoName, AnyChatOutParam outParam) {
        Integer progress = taskProgress.get(dwTaskId);
        if (progress == null) {
            return -1;
        }
        outParam.SetIntValue(progress);
        return 0;
    }

    public int AudioSetVolume(int device, int dwVolume) {
        return 0;
    }

    /**
     * This always gives an empty array here, while the SDK lists the names of the device's capture
     * devices.
     */
    public String[] EnumVideoCapture() {
        return new String[0];
    }

    public int SelectVideoCapture(String captureName) {
        return 0;
    }

    public int GetCameraState(int userid) {
        Integer state = cameraStates.get(userid);
        return state == null ? 0 : state;
    }

    /**
     * This and GetUserVideoHeight always give 0 here, while the SDK reports the size of the user's
     * video stream.
     */
    public int GetUserVideoWidth(int userid) {
        return 0;
    }

    public int GetUserVideoHeight(int userid) {
        return 0;
    }

    public int SetVideoPos(int userid, Surface surface, int lef, int top, int rig, int bottom) {
        return 0;
    }

    public static int SetSDKOptionInt(int optname, int optvalue) {
        sdkOptions.put(optname, optvalue);
        return 0;
    }

    public static int GetSDKOptionInt(int optname) {
        Integer value = sdkOptions.get(optname);
        return value == null ? 0 : value;
    }
}
