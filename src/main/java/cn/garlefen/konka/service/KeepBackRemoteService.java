/*
 * Companion service that keeps KeepBackLocalService running. A start without flag 1, including a
 * sticky restart with a null intent, starts the local service and binds it with BIND_IMPORTANT.
 * When that binding drops, the service starts and binds it again with flag 1. Its own binder is an
 * AIDL stub whose only call does nothing; clients bind to it to hold the connection open.
 */
package cn.garlefen.konka.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.a.aidl.MyAidlInterface;

import app.log.Logger;

public class KeepBackRemoteService extends Service {
    private RemoteServiceConnection localConnection;
    /**
     * True only when the last bindService call succeeded, so onDestroy unbinds only a binding that
     * exists.
     */
    private boolean localBound;
    /**
     * Created once in onCreate, and onBind hands the same instance to every client.
     */
    public RemoteBinder binder;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new RemoteBinder();
        localConnection = new RemoteServiceConnection();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // a sticky restart delivers a null intent
        if (intent == null || intent.getIntExtra("flag", 0) != 1) {
            Intent localIntent = new Intent(this, KeepBackLocalService.class);
            startService(localIntent);
            localBound = bindService(localIntent, localConnection, Context.BIND_IMPORTANT);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (localBound)
            unbindService(localConnection);
    }

    private class RemoteServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MyAidlInterface remote = MyAidlInterface.Stub.asInterface(service);
            try {
                // The connected binder is treated as a MyAidlInterface and pinged once. A
                // RemoteException is only logged.
                remote.callRemote();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.debug("-----KeepBackLocalService被杀重启");
            Intent intent = new Intent(KeepBackRemoteService.this, KeepBackLocalService.class);
            // Flag 1 is carried on the restart intent; the local service's onStartCommand does not
            // read it.
            intent.putExtra("flag", 1);
            startService(intent);
            localBound = bindService(intent, localConnection, Context.BIND_IMPORTANT);
        }
    }

    private class RemoteBinder extends MyAidlInterface.Stub {
        @Override
        public void callRemote() throws RemoteException {
            // 非常空的方法，什么事情都不干
        }
    }
}
