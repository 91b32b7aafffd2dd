// Stand-in for the video-chat SDK's base event interface (connection, login, room and link
// events). Not the SDK itself: the SDK is not served by any registry.
package com.soltetra.anychat;

/**
 * 基础事件：连接、登录、进入房间、房间用户、网络断开
 */
public interface AnyChatBaseEvent {
    void OnAnyChatConnectMessage(boolean bSuccess);

    void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode);

    void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode);

    void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId);

    void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter);

    void OnAnyChatLinkCloseMessage(int dwErrorCode);
}
