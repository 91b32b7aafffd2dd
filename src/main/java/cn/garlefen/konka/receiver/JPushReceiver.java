/*
 * Handles JPush broadcasts according to their action. Registration and custom-message broadcasts
 * are only logged. A received notification is saved as a MsgRecord. It may also wake the screen
 * through EmptyActivity, and it starts KeepBackLocalService when DoorBellManager reports no login.
 * An opened notification launches DoorBellHomeActivity. saveNotification is the only database
 * write in this receiver.
 */
package cn.garlefen.konka.receiver;

import app.log.Logger;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.garlefen.konka.app.AppConfig;
import cn.garlefen.konka.manager.DoorBellManager;
import cn.garlefen.konka.activity.EmptyActivity;
import cn.garlefen.konka.bean.MsgRecord;
import cn.garlefen.konka.db.DaoManager;
import cn.garlefen.konka.doorbell.DoorBellHomeActivity;
import cn.garlefen.konka.service.KeepBackLocalService;
import cn.jpush.android.api.JPushInterface;

/**
 * Jpush接收推送消息接口.
 */
public class JPushReceiver extends BroadcastReceiver {
    private NotificationManager  notificationManager;
    
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (notificationManager == null){
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Bundle extras = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            Logger.d("--------JPush用户注册成功");
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Logger.d("-------接受到推送下来的自定义消息");
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Logger.d("-------接受到推送下来的通知");
            //存储到数据库
            saveNotification(context, extras);

            //点亮屏幕 唤醒锁屏界面
            if (AppConfig.wakeScreenOnNotification) {
                // The receiver's context is not an Activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK; without the flag, startActivity throws.
                Intent i = new Intent(context, EmptyActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
            // The service is started only while DoorBellManager.loggedIn is false, and each such
            // notification sends another start request. The extra firstLogin is always false on
            // this path.
            if (!DoorBellManager.loggedIn){
                Intent service = new Intent(context, KeepBackLocalService.class);
                service.putExtra("firstLogin", false);
                context.startService(service);
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Logger.d("---------用户点击打开了通知");
            // Tapping a notification always opens the doorbell home screen. Nothing from the
            // notification's extras is passed along.
            Intent doorBellHomeIntent = new Intent(context, DoorBellHomeActivity.class);
            doorBellHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(doorBellHomeIntent);

        } else {
            Logger.d("Unhandled intent - " + intent.getAction());
        }


    }
    
    /**
     * Reads the title, the alert text and the raw extras string from the push bundle. Any of them
     * can be null, and each is stored as read. The record's time is when this device received the
     * push, not when it was sent. The insert goes straight through the shared DaoManager session.
     */
    private void saveNotification(Context context, Bundle bundle){
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        Logger.d("------title : " + title);
        String message = bundle.getString(JPushInterface.EXTRA_ALERT);
        Logger.d("------message : " + message);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        Logger.d("------extras : " + extras);
        long time = System.currentTimeMillis();
        MsgRecord msgRecord = new MsgRecord();
        msgRecord.setTitle(title);
        msgRecord.setMsg(message);
        msgRecord.setExtras(extras);
        msgRecord.setTime(time);
        DaoManager.getDaoSession().getMsgRecordDao().insert(msgRecord);
    }
}
