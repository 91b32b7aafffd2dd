/*
 * Uploads one image per start through ApiClient, using the uid and file path passed as extras, and
 * stops itself once the upload callback reports success or error. It cannot be bound.
 */
package cn.garlefen.konka.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import cn.garlefen.konka.http.callback.ResponseCallback;
import cn.garlefen.konka.http.upload.ApiClient;

import app.log.Logger;

public class UploadImgService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Needs the uid and filePath extras.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means a killed instance is not recreated with a null intent, so this
        // intent always comes from a startService call. An upload lost to a kill is not retried.
        String uid = intent.getStringExtra("uid");
        String filePath = intent.getStringExtra("filePath");

        ApiClient.getInstance(this).uploadImage(uid, filePath, new ResponseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean body) {
                Logger.debug("--------------onSuccess");
                // stopSelf without a start id stops the whole service as soon as any one upload
                // reports back, even if later starts are still waiting for their callbacks.
                UploadImgService.this.stopSelf();
            }

            @Override
            public void onError(String message) {
                Logger.debug("--------------onFailure" + message);
                UploadImgService.this.stopSelf();
            }
        });
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
