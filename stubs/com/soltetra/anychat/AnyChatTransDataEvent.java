// Stand-in for the video-chat SDK's data transfer event interface (files and buffers sent by
// other users). Not the SDK itself: the SDK is not served by any registry.
package com.soltetra.anychat;

/**
 * 透明通道、文件传输事件
 */
public interface AnyChatTransDataEvent {
    void OnAnyChatTransFile(int dwUserid, String FileName, String TempFilePath, int dwFileLength, int wParam, int lParam, int dwTaskId);

    void OnAnyChatTransBuffer(int dwUserid, byte[] lpBuf, int dwLen);

    void OnAnyChatTransBufferEx(int dwUserid, byte[] lpBuf, int dwLen, int wParam, int lParam, int dwTaskId);

    void OnAnyChatSDKFilterData(byte[] lpBuf, int dwLen);
}
