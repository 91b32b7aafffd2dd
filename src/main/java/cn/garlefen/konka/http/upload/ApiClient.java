package cn.garlefen.konka.http.upload;

import android.content.Context;

import cn.garlefen.konka.bean.DoorBellUser;
import cn.garlefen.konka.http.callback.ResponseCallback;
import cn.garlefen.konka.util.CommonUtil;

import java.util.List;

public class ApiClient {
    private static ApiClient instance;
    private static Context appContext;
    private DoorBellApi client;
    private static String baseUrl;

    public static ApiClient getInstance(Context context) {
        appContext = context.getApplicationContext();
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    private ApiClient() {
        client = DoorBellApi.getInstance(appContext);
        boolean b = CommonUtil.isChinese(appContext);
        if (b) {
            baseUrl = "https://api-zh.example/";
        } else {
            baseUrl = "https://api-en.example/";
        }
    }

    /**
     * 登录
     *
     * @param email
     * @param pwd
     * @param callback
     */
    public void login(String email, String pwd, ResponseCallback<DoorBellUser> callback) {
        client.login(baseUrl + "app/login", email, pwd, callback);
    }

    /**
     * 获取设备
     *
     * @param doorBellUserId
     * @param token
     * @param callback
     */
    public void getDevices(String doorBellUserId, String token, ResponseCallback<Boolean> callback) {
        client.updateDeviceAlias(baseUrl + "app/devices", doorBellUserId, token, callback);
    }

    /**
     * 移除设备
     *
     * @param deviceId
     * @param callback
     */
    public void removeDevice(String deviceId, ResponseCallback<Boolean> callback) {
        client.clearDeviceAlias(baseUrl + "app/remove", deviceId, callback);
    }

    /**
     * 用户获取设备设置
     *
     * @param device_id
     * @param token
     * @param callback
     */
    public void getDeviceSetting(String device_id, String token, ResponseCallback<String> callback) {
        client.fetchDeviceUserId(baseUrl + "app/device_setting", device_id, token, callback);
    }

    /**
     * 用户更新设备设置
     *
     * @param sound_switch
     * @param login_battery
     * @param led_switch
     * @param callback
     */
    public void updateSetting(String sound_switch, String login_battery, String led_switch, ResponseCallback<Boolean> callback) {
        client.updateDeviceValue(baseUrl + "app/setting", sound_switch, login_battery, led_switch, callback);
    }

    /**
     * 用户共享列表
     *
     * @param device_id
     * @param callback
     */
    public void getUserList(String device_id, ResponseCallback<List<String>> callback) {
        client.getImeiList(baseUrl + "app/userlist", device_id, callback);
    }

    /**
     * 用户退出登录
     *
     * @param callback
     */
    public void logout(ResponseCallback<Boolean> callback) {
        client.sendRequest(baseUrl + "app/logout", callback);
    }
}
