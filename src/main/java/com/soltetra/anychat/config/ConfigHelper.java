/*
 * Builds a ConfigEntity from values saved in AnyChatSharePreUtil, using fixed defaults for keys
 * never saved. Its two video driver choices are then pushed into AnyChatCoreSDK as integer
 * options. One instance serves the process and is created on the first request.
 */
package com.soltetra.anychat.config;

import android.content.Context;

import com.soltetra.anychat.AnyChatCoreSDK;

/**
 * 音视频SDK参数配置：从AnyChatSharePreUtil读出配置，登录之前应用到SDK
 */
public class ConfigHelper {
    /**
     * SDK参数：视频显示驱动
     */
    public static final int SO_VIDEOSHOW_DRIVERCTRL = 83;
    /**
     * SDK参数：本地视频采集驱动
     */
    public static final int SO_LOCALVIDEO_CAPDRIVER = 95;

    private static ConfigHelper configHelper;
    private Context mContext;

    private ConfigHelper(Context context) {
        // Keeps only the application context, so the process-wide instance does not hold on to
        // whichever activity asked first.
        mContext = context.getApplicationContext();
    }

    public static ConfigHelper getConfigHelper(Context context) {
        if (configHelper == null) {
            synchronized (ConfigHelper.class) {
                if (configHelper == null) {
                    configHelper = new ConfigHelper(context);
                }
            }
        }
        return configHelper;
    }

    /**
     * 读取配置参数，没有保存过的使用默认值
     */
    public ConfigEntity LoadConfig() {
        // Reads afresh on every call with nothing cached, so a value saved later is seen on the
        // next call.
        AnyChatSharePreUtil sp = AnyChatSharePreUtil.getInstance(mContext);
        ConfigEntity configEntity = new ConfigEntity();
        configEntity.ip = sp.getString("ServerAddr", "127.0.0.1");
        configEntity.port = sp.getInt("ServerPort", 8906);
        configEntity.videoCapDriver = sp.getInt("VideoCapDriver", 3);
        configEntity.videoShowDriver = sp.getInt("VideoShowDriver", 5);
        return configEntity;
    }

    /**
     * 把保存的视频参数应用到SDK，登录时SDK按这些参数处理视频
     */
    public void applyVideoConfig() {
        ConfigEntity configEntity = LoadConfig();
        AnyChatCoreSDK.SetSDKOptionInt(SO_LOCALVIDEO_CAPDRIVER, configEntity.videoCapDriver);
        AnyChatCoreSDK.SetSDKOptionInt(SO_VIDEOSHOW_DRIVERCTRL, configEntity.videoShowDriver);
    }
}
