/*
 * Gives the app one shared entry point for its door-bell server calls, and each call forwards its
 * arguments and callback to the DoorBellApi singleton. Some calls build a full URL from a base
 * address picked by locale plus a path. Others leave the address to DoorBellApi and pass only an
 * env code derived from the current locale. getInstance must be called first, because it stores
 * the application context that the constructor and the env lookups read. All results arrive
 * through the ResponseCallback passed in, not as return values.
 */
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
    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static ApiClient instance;
    /**
     * Static so the argument-less private constructor can read it. Every getInstance call replaces
     * it.
     */
    private static Context appContext;
    private DoorBellApi client;
    /**
     * Set once when the instance is built, so a later change of language does not change it. The
     * env codes, by contrast, are computed on every call.
     */
    private static String baseUrl;

    public static ApiClient getInstance(Context context) {
        // Taking the application context avoids holding an Activity. It is stored before the null
        // check so the constructor sees it on the first call.
        appContext = context.getApplicationContext();
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both passed the outer check from each building an instance.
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
        // Picks the Chinese base address when CommonUtil.isChinese is true and the other address
        // otherwise.
        if (CommonUtil.isChinese(appContext)) {
            baseUrl = "https://api-zh.example/";
        } else {
            baseUrl = "https://api-en.example/";
        }
    }

    /**
     * 登录
     *
     * @param account
     * @param pwd
     * @param callback
     */
    public void loginDoorBell(String account, String pwd, ResponseCallback<DoorBellUser> callback) {
        // Paths are appended directly, so baseUrl must end with a slash, which both choices do.
        client.login(baseUrl + "app/login", account, pwd, callback);
    }

    /**
     * 更改设备别名
     *
     * @param deviceId
     * @param alias
     * @param callback
     */
    public void updateDeviceAlias(String deviceId, String alias, ResponseCallback<Boolean> callback) {
        client.updateDeviceAlias(baseUrl + "app/devices", deviceId, alias, callback);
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
     * @param imei
     * @param uid
     * @param callback
     */
    public void getDeviceSetting(String imei, String uid, ResponseCallback<String> callback) {
        client.getDeviceSetting(baseUrl + "app/device_setting", imei, uid, callback);
    }

    /**
     * 用户更新设备设置
     *
     * @param type
     * @param imei
     * @param value
     * @param callback
     */
    public void updateSetting(String type, String imei, String value, ResponseCallback<Boolean> callback) {
        client.updateDeviceValue(baseUrl + "app/setting", type, imei, value, callback);
    }

    /**
     * 用户共享列表
     *
     * @param imei
     * @param callback
     */
    public void getUserList(String imei, ResponseCallback<List<String>> callback) {
        client.getUserList(baseUrl + "app/userlist", imei, callback);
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
     * @param account  账号
     * @param code     短信验证码
     * @param pwd      密码
     * @param callback
     */
    public void register(String account, String code, String pwd, ResponseCallback<String> callback) {
        // env is 0 for a Chinese locale and 1 otherwise. It is read again on every call rather
        // than cached.
        int env = CommonUtil.isChinese(appContext) ? 0 : 1;
        client.register(account, code, pwd, env, callback);
    }

    /**
     * 用户登录
     *
     * @param account  账号
     * @param pwd      密码
     * @param callback
     */
    public void login(String account, String pwd, ResponseCallback<UserBean> callback) {
        int env = CommonUtil.isChinese(appContext) ? 0 : 1;
        client.loginUser(account, pwd, env, callback);
    }

    /**
     * 发送注册的验证码
     *
     * @param account  账号
     * @param sign     签名
     * @param tmSec    时间戳
     * @param callback
     */
    public void sendRegisterCode(String account, String sign, long tmSec, ResponseCallback<Boolean> callback) {
        // Register codes use type 1 and reset codes use type 2, and both go through sendCode to
        // the same request.
        sendCode(account, sign, 1, tmSec, callback);
    }

    /**
     * 发送找回密码的验证码
     *
     * @param account  账号
     * @param sign     签名
     * @param tmSec    时间戳
     * @param callback
     */
    public void sendResetCode(String account, String sign, long tmSec, ResponseCallback<Boolean> callback) {
        sendCode(account, sign, 2, tmSec, callback);
    }

    /**
     * 发送验证码
     *
     * @param account  账号
     * @param sign     签名
     * @param type     验证码类型
     * @param tmSec    时间戳
     * @param callback
     */
    private void sendCode(String account, String sign, int type, long tmSec, ResponseCallback<Boolean> callback) {
        // The sign and timestamp come from the caller and are passed on unchanged.
        client.limitSendCode(account, sign, type, tmSec, callback);
    }

    /**
     * 修改密码
     *
     * @param account  账号
     * @param oldPwd   旧密码
     * @param newPwd   新密码
     * @param callback
     */
    public void changePassword(String account, String oldPwd, String newPwd, ResponseCallback<Boolean> callback) {
        // From here on, calls pass no URL, so the server address for them is chosen inside
        // DoorBellApi.
        client.changePassword(account, oldPwd, newPwd, callback);
    }

    /**
     * 重置密码
     *
     * @param account  账号
     * @param password 新密码
     * @param code     短信验证码
     * @param callback
     */
    public void resetPassword(String account, String password, String code, ResponseCallback<Boolean> callback) {
        client.resetPassword(account, password, code, callback);
    }

    /**
     * 获取APP最新版本号
     *
     * @param callback
     */
    public void getVersion(ResponseCallback<Integer> callback) {
        // Takes no env code, so the version query is the same for every locale.
        client.getVersion(callback);
    }

    /**
     * 设备绑定的用户列表
     *
     * @param deviceId 设备ID
     * @param alias    设备别名
     * @param ids      绑定用户的手机号(JSON数组)
     * @param callback
     */
    public void getBindUsers(String deviceId, String alias, String ids, ResponseCallback<List<DoorBellBindUser>> callback) {
        client.getBindUsers(deviceId, alias, ids, callback);
    }

    /**
     * 添加门铃到用户
     *
     * @param deviceId     设备ID
     * @param uid          用户id
     * @param account      账号
     * @param alias        设备别名
     * @param isDualCamera 是否是双目机
     * @param callback
     */
    public void addDoorBell(String deviceId, String uid, String account, String alias, int isDualCamera, ResponseCallback<Boolean> callback) {
        // isDualCamera is an int flag passed through unchanged.
        client.addDeviceUser(deviceId, uid, account, alias, isDualCamera, callback);
    }

    /**
     * 删除用户绑定设备
     *
     * @param deviceId 设备ID
     * @param uid      用户id
     * @param callback
     */
    public void deleteDoorBell(String deviceId, String uid, ResponseCallback<Boolean> callback) {
        client.removeDeviceUser(deviceId, uid, callback);
    }

    /**
     * 设备信息(轮询设备列表状态)
     *
     * @param account  账号
     * @param user     用户
     * @param callback
     */
    public void getDoorBells(String account, DoorBellUser user, ResponseCallback<List<DoorBellBean>> callback) {
        // The device-list query goes through uploadUserDevices with the account and the whole user
        // object.
        client.uploadUserDevices(account, user, callback);
    }

    /**
     * 上传图片
     *
     * @param uid      用户id
     * @param filePath 图片路径
     * @param callback
     */
    public void uploadImage(String uid, String filePath, ResponseCallback<Boolean> callback) {
        client.uploadImage(uid, filePath, callback);
    }

    /**
     * 获取帮助
     *
     * @param callback
     */
    public void getHelp(ResponseCallback<List<HelpBean>> callback) {
        // Unlike register and login, help has three codes. It uses 0 for Chinese, 1 for other
        // locales, and 2 when the locale is not Chinese and CommonUtil.isAlternateLocale is true.
        // isAlternateLocale is never consulted for a Chinese locale.
        int env = 0;
        if (!CommonUtil.isChinese(appContext)) {
            env = 1;
            if (CommonUtil.isAlternateLocale(appContext)) {
                env = 2;
            }
        }
        client.getHelpList(env, callback);
    }
}
