/*
 * Serializable holder filled through setters. Of its seven fields, only uId, account and pwd have
 * getters, so the others cannot be read back through this class.
 */
package cn.garlefen.konka.bean;

import java.io.Serializable;

/**
 * 账号服务器上的用户，由登录返回的 "user" 解析；账号和密码取自登录时的输入。
 */
public class UserBean implements Serializable {
    private String id;
    private String nick_name;
    private String uId;
    private String gid;
    private int hosts_count;
    private String account;
    private String pwd;

    public void setId(String id) {
        this.id = id;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getUId() {
        return uId;
    }

    public void setUId(String uId) {
        this.uId = uId;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setHosts_count(int hosts_count) {
        this.hosts_count = hosts_count;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
