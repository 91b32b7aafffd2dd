/*
 * Opens the message database in init and keeps one static DaoSession for the process.
 * getDaoSession and the singleton's getMsgRecordDao both hand out that session, so init must run
 * first; otherwise they return or dereference null.
 */
package cn.garlefen.konka.db;

import android.content.Context;

import cn.garlefen.konka.bean.DaoMaster;
import cn.garlefen.konka.bean.DaoSession;
import cn.garlefen.konka.bean.MsgRecordDao;

/**
 * 数据库会话管理，DoorBellApp 启动时调用 init 打开数据库。
 */
public class DaoManager {
    private static final String DB_NAME = "doorbell.db";
    private static DaoManager instance;
    private static DaoSession daoSession;

    private DaoManager() {
    }

    public static void init(Context context) {
        // The application context keeps the session from holding an Activity. DevOpenHelper drops
        // and recreates all tables when the schema version changes, so stored messages do not
        // survive an upgrade.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public static DaoManager getInstance() {
        if (instance == null) {
            synchronized (DaoManager.class) {
                if (instance == null) {
                    instance = new DaoManager();
                }
            }
        }
        return instance;
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    public MsgRecordDao getMsgRecordDao() {
        return daoSession.getMsgRecordDao();
    }
}
