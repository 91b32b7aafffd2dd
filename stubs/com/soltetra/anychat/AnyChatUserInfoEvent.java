// Stand-in for the video-chat SDK's user info event interface (friend list and friend online
// state). Not the SDK itself: the SDK is not served by any registry.
package com.soltetra.anychat;

/**
 * 用户信息、好友状态事件
 */
public interface AnyChatUserInfoEvent {
    void OnAnyChatUserInfoUpdate(int dwUserId, int dwType);

    void OnAnyChatFriendStatus(int dwUserId, int dwStatus);
}
