package cn.garlefen.konka.http.upload;

import android.content.Context;

import cn.garlefen.konka.bean.DoorBellBean;
import cn.garlefen.konka.bean.DoorBellBindUser;
import cn.garlefen.konka.bean.DoorBellUser;
import cn.garlefen.konka.bean.HelpBean;
import cn.garlefen.konka.bean.UserBean;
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
    public void loginDoorBell(String email, String pwd, ResponseCallback<DoorBellUser> callback) {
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

    /**
     * 用户注册
     *
     * @param email    邮箱
     * @param nickname 昵称
     * @param pwd      密码
     * @param callback
     */
    public void register(String email, String nickname, String pwd, ResponseCallback<String> callback) {
        int env = CommonUtil.isChinese(appContext) ? 0 : 1;
        client.register(email, nickname, pwd, env, callback);
    }

    /**
     * 用户登录
     *
     * @param email    邮箱
     * @param pwd      密码
     * @param callback
     */
    public void login(String email, String pwd, ResponseCallback<UserBean> callback) {
        int env = CommonUtil.isChinese(appContext) ? 0 : 1;
        client.loginUser(email, pwd, env, callback);
    }

    /**
     * 扫描密码
     *
     * @param deviceId 设备编号
     * @param password 密码
     * @param tmSec    时间戳
     * @param callback
     */
    public void scanPassword(String deviceId, String password, long tmSec, ResponseCallback<Boolean> callback) {
        submitPassword(deviceId, password, 1, tmSec, callback);
    }

    /**
     * 临时密码
     *
     * @param deviceId 设备编号
     * @param password 密码
     * @param tmSec    时间戳
     * @param callback
     */
    public void tempPassword(String deviceId, String password, long tmSec, ResponseCallback<Boolean> callback) {
        CommonUtil.isChinese(appContext);
        submitPassword(deviceId, password, 2, tmSec, callback);
    }

    /**
     * 提交密码
     *
     * @param deviceId 设备编号
     * @param password 密码
     * @param type     密码类型
     * @param tmSec    时间戳
     * @param callback
     */
    private void submitPassword(String deviceId, String password, int type, long tmSec, ResponseCallback<Boolean> callback) {
        client.verifySign(deviceId, password, type, tmSec, callback);
    }

    /**
     * 添加门铃到用户
     *
     * @param email    邮箱
     * @param token    登录后返回tocken
     * @param deviceId 设备ID
     * @param callback
     */
    public void addDoorBell(String email, String token, String deviceId, ResponseCallback<Boolean> callback) {
        client.changePassword(email, token, deviceId, callback);
    }

    /**
     * 删除用户绑定设备
     *
     * @param email    邮箱
     * @param token    登录后返回tocken
     * @param deviceId 设备ID
     * @param callback
     */
    public void deleteDoorBell(String email, String token, String deviceId, ResponseCallback<Boolean> callback) {
        client.resetPassword(email, token, deviceId, callback);
    }

    /**
     * 获取状态
     *
     * @param callback
     */
    public void getStatus(ResponseCallback<Integer> callback) {
        client.getVersion(callback);
    }

    /**
     * 绑定的设备列表
     *
     * @param email    邮箱
     * @param token    登录后返回tocken
     * @param deviceId 设备ID
     * @param callback
     */
    public void getBindUsers(String email, String token, String deviceId, ResponseCallback<List<DoorBellBindUser>> callback) {
        client.getBindUsers(email, token, deviceId, callback);
    }

    /**
     * 分享用户
     *
     * @param email    邮箱
     * @param token    登录后返回tocken
     * @param deviceId 设备ID
     * @param callback
     */
    public void shareUser(String email, String token, String share, String deviceId, int admin, ResponseCallback<Boolean> callback) {
        client.addDeviceUser(email, token, share, deviceId, admin, callback);
    }

    /**
     * 设备信息
     *
     * @param email    邮箱
     * @param token    登录后返回tocken
     * @param callback
     */
    public void checkDeviceInfo(String email, String token, ResponseCallback<Boolean> callback) {
        client.removeDeviceUser(email, token, callback);
    }

    /**
     * 设备信息(轮询设备列表状态)
     *
     * @param email    邮箱
     * @param user     用户
     * @param callback
     */
    public void getDoorBells(String email, DoorBellUser user, ResponseCallback<List<DoorBellBean>> callback) {
        client.uploadUserDevices(email, user, callback);
    }

    /**
     * 解除共享用户
     *
     * @param email    邮箱
     * @param token    登录后返回tocken
     * @param callback
     */
    public void unshareUser(String email, String token, ResponseCallback<Boolean> callback) {
        client.deleteAccount(email, token, callback);
    }

    /**
     * 获取帮助
     *
     * @param callback
     */
    public void getHelp(ResponseCallback<List<HelpBean>> callback) {
        int env = 0;
        if (!CommonUtil.isChinese(appContext)) {
            env = 1;
            boolean b = CommonUtil.isAlternateLocale(appContext);
            if (b) {
                env = 2;
            }
        }
        client.getHelpList(env, callback);
    }
}
