// Stand-in for the video-chat SDK's camera helper (Java capture driver). Not the SDK itself: it
// opens no camera.
package com.soltetra.anychat;

/**
 * 本地摄像头管理
 */
public class AnyChatCameraHelper {
    /**
     * 本机摄像头个数
     */
    public int cameraNumber = 1;
    /**
     * 当前选择的摄像头序号
     */
    public int selectedCapture = 0;

    public int GetCameraNumber() {
        return cameraNumber;
    }

    public void SelectVideoCapture(int index) {
        selectedCapture = index;
    }
}
