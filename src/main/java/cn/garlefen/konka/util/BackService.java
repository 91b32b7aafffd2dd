/*
 * Bare background service: binding is refused by returning null, and each start asks the system to
 * recreate it after it is killed; only destruction is logged.
 */
package cn.garlefen.konka.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import app.log.Logger;

public class BackService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;//被系统杀死后重启
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("Service onDestroy");
    }
}
