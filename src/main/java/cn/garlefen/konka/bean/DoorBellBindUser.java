/*
 * Read-only account and uid pair for a user bound to a device. It has no setters and only the
 * default constructor.
 */
package cn.garlefen.konka.bean;

/**
 * 绑定在某个猫眼下的用户，字段名即服务器 JSON 的键名。
 */
public class DoorBellBindUser {
    private String account;
    private String uid;

    public String getAccount() {
        return account;
    }

    public String getUid() {
        return uid;
    }
}
