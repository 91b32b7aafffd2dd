/*
 * greenDAO entity for a received push message. id, title, msg, extras and time are persisted,
 * while isSelect lives only in memory for the list's edit mode.
 */
package cn.garlefen.konka.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

/**
 * 一条收到的推送消息，存于数据库。
 */
@Entity
public class MsgRecord {
    /**
     * A null id lets greenDAO assign the next autoincrement value on insert.
     */
    @Id(autoincrement = true)
    private Long id;
    private String title;
    private String msg;
    private String extras;
    /**
     * 收到的时间（毫秒）
     */
    private long time;
    /**
     * 列表编辑模式下是否选中，不存库
     */
    @Transient
    private boolean isSelect;

    /**
     * Takes only the persisted columns. isSelect is not a parameter, so it starts false on every
     * record built here.
     */
    public MsgRecord(Long id, String title, String msg, String extras, long time) {
        this.id = id;
        this.title = title;
        this.msg = msg;
        this.extras = extras;
        this.time = time;
    }

    public MsgRecord() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return this.msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getExtras() {
        return this.extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
