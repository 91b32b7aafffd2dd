/*
 * A bound service that polls the transfer progress of AnyChat tasks on a cached thread pool.
 * Clients take the DownloadBinder from onBind. startDownload runs a loop that queries
 * DoorBellManager once a second and reports to a ProgressListener. stopDownload clears the task's
 * flag in runningTasks, and the loop checks that flag on each pass. onCreate must run before any
 * binder call, because it builds the map, the manager and the executor. onDestroy ends every loop
 * by interrupting the pool's threads.
 */
package cn.garlefen.konka.service;

import app.log.Logger;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.SparseBooleanArray;

import cn.garlefen.konka.manager.DoorBellManager;
import cn.garlefen.konka.bean.AnyChatTask;

import com.soltetra.anychat.AnyChatOutParam;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadService extends Service {
    private DownloadBinder binder;
    private DoorBellManager doorBellManager;
    private ExecutorService executor;
    /**
     * Maps an AnyChat task id to whether its polling loop should continue. A missing id reads as
     * false.
     */
    private SparseBooleanArray runningTasks;


    public class DownloadBinder extends Binder {
        public void startDownload(final int userId, final AnyChatTask task, final ProgressListener listener) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    AnyChatOutParam outParam = new AnyChatOutParam();
                    synchronized (runningTasks) {
                        runningTasks.put(task.getTastId(), true);
                    }
                    // poll the transfer progress once per second until stopped, complete or the
                    // service is destroyed
                    while (isRunning(task.getTastId())) {
                        // The listener hears about progress only when the query returns 0. The 100
                        // check below uses outParam's value whatever the error code is.
                        int errorCode = doorBellManager.queryTaskProgress(userId, task.getTastId(), outParam);
                        int progress = outParam.GetIntValue();
                        if (listener != null) {
                            if (errorCode == 0)
                                listener.onProgress(task, progress);
                        }
                        Logger.e("-----------progress:" + progress);
                        // When a query returns 100, the listener receives 100 and then the thread
                        // exits without sleeping.
                        if (progress >= 100)
                            break;
                        try {
                            // The one-second sleep sets the polling rate. The interrupt from
                            // shutdownNow in onDestroy lands here and ends the loop.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            });
        }

        /**
         * The polling thread sees this on its next loop check. If the call comes while a query is
         * in flight, one more onProgress can still arrive after it.
         */
        public void stopDownload(int anychatTaskId) {
            synchronized (runningTasks) {
                runningTasks.put(anychatTaskId, false);
            }
        }

        /**
         * The pool's threads and the binder's callers share runningTasks, so each use holds its
         * lock.
         */
        private boolean isRunning(int anychatTaskId) {
            synchronized (runningTasks) {
                return runningTasks.get(anychatTaskId);
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.e("-------onCreate");
        // One binder instance is created and returned to every client that binds.
        if (binder == null) {
            binder = new DownloadBinder();
        }
        runningTasks = new SparseBooleanArray();
        doorBellManager = DoorBellManager.getInstance(this);
        executor = Executors.newCachedThreadPool();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.e("-------onDestroy");
        // shutdownNow interrupts every pool thread. Each running poll loop then leaves through its
        // InterruptedException branch.
        executor.shutdownNow();
    }

    public interface ProgressListener {
        void onProgress(AnyChatTask task, int progress);
    }
}
