// Stand-in for the video-chat SDK's out-parameter holder, filled by query calls. Not the SDK
// itself: the SDK is not served by any registry.
package com.soltetra.anychat;

/**
 * 查询函数的输出参数
 */
public class AnyChatOutParam {
    private int intValue = 0;

    public int GetIntValue() {
        return intValue;
    }

    public void SetIntValue(int value) {
        intValue = value;
    }
}
