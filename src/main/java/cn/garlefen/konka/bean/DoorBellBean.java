/*
 * Serializable device record whose fields hold server JSON values. Online state is the only field
 * with a setter, so it alone can change after the list is loaded, while the rest stays as
 * received.
 */
package cn.garlefen.konka.bean;

import java.io.Serializable;

/**
 * 猫眼（门铃）设备，字段名即服务器 JSON 的键名。
 */
public class DoorBellBean implements Serializable {
    /**
     * 设备编号（IMEI）
     */
    private String device_name;
    /**
     * 别名
     */
    private String alias;
    /**
     * 设备在 AnyChat 上的用户 id
     */
    private int device_anychat_id;
    /**
     * 1 在线，0 离线
     */
    private int isOnLine;
    /**
     * 1 双目机，0 单目机
     */
    private int isDualCamera;

    public String getDevice_name() {
        return device_name;
    }

    public String getAlias() {
        return alias;
    }

    public int getDevice_anychat_id() {
        return device_anychat_id;
    }

    public int getIsOnLine() {
        return isOnLine;
    }

    public void setIsOnLine(int isOnLine) {
        this.isOnLine = isOnLine;
    }

    public int getIsDualCamera() {
        return isDualCamera;
    }
}
