// Stand-in for the video-chat SDK's video helper (Java display driver), which draws a user's
// video on a bound surface. Not the SDK itself: it draws nothing, it only keeps the bindings.
package com.soltetra.anychat;

import android.view.SurfaceHolder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 视频显示绑定
 */
public class AnyChatVideoHelper {
    /**
     * 绑定序号 -> 显示的用户
     */
    public final Map<Integer, Integer> videoUsers = new ConcurrentHashMap<Integer, Integer>();
    private int bindCount = 0;

    /**
     * 绑定一个显示的SurfaceView，返回绑定序号
     */
    public synchronized int bindVideo(SurfaceHolder holder) {
        return bindCount++;
    }

    /**
     * 把用户对应到绑定序号的SurfaceView上
     */
    public void SetVideoUser(int index, int userid) {
        videoUsers.put(index, userid);
    }
}
