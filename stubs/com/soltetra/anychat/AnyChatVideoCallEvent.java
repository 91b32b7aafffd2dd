// Stand-in for the video-chat SDK's video call event interface. Not the SDK itself: the SDK is
// not served by any registry.
package com.soltetra.anychat;

/**
 * 视频呼叫事件，dwEventType：1 请求，2 回复，3 会话开始，4 会话结束
 */
public interface AnyChatVideoCallEvent {
    void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode, int dwFlags, int dwParam, String userStr);
}
