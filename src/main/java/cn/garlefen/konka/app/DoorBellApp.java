/*
 * Opens the message database once per process start, in Application.onCreate, before any screen
 * can use DaoManager.
 */
package cn.garlefen.konka.app;

import android.app.Application;

import cn.garlefen.konka.db.DaoManager;

public class DoorBellApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        //打开消息记录数据库
        DaoManager.init(this);
    }
}
