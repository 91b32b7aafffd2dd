/*
 * Serializable user record. The id, device count and device list have getters only, while account
 * and password have setters but no getters in this class.
 */
package cn.garlefen.konka.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 猫眼服务器上的用户，由登录返回的 "user" 解析；账号和密码取自登录时的输入。
 */
public class DoorBellUser implements Serializable {
    private int id;
    /**
     * 用户的猫眼数量
     */
    private int device_count;
    /**
     * 用户的猫眼
     */
    private List<DoorBellBean> userDevices;
    private String account;
    private String password;

    public int getId() {
        return id;
    }

    public int getDevice_count() {
        return device_count;
    }

    public List<DoorBellBean> getUserDevices() {
        return userDevices;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
