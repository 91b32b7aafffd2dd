package com.soltetra.anychat.config;

/**
 * 音视频SDK的配置参数，由ConfigHelper.LoadConfig从AnyChatSharePreUtil读出
 */
public class ConfigEntity {
    /**
     * 服务器地址
     */
    public String ip;
    /**
     * 服务器端口
     */
    public int port;
    /**
     * 视频采集驱动，3 为Java采集
     */
    public int videoCapDriver;
    /**
     * 视频显示驱动，5 为Java显示
     */
    public int videoShowDriver;
}
