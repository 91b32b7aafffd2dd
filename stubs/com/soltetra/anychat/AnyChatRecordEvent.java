// Stand-in for the video-chat SDK's record/snapshot event interface. Not the SDK itself: the SDK
// is not served by any registry.
package com.soltetra.anychat;

/**
 * 录像、拍照完成事件
 */
public interface AnyChatRecordEvent {
    void OnAnyChatRecordEvent(int dwUserId, int dwErrorCode, String lpFileName, int dwElapse, int dwFlags, int dwParam, String lpUserStr);

    void OnAnyChatSnapShotEvent(int dwUserId, int dwErrorCode, String lpFileName, int dwFlags, int dwParam, String lpUserStr);
}
