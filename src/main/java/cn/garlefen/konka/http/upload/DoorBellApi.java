/*
 * Wraps the door-bell, lock, account, version and help endpoints behind one shared object. Each
 * method puts its arguments into a parameter map, sends it through HttpUtil with get, post or
 * uploadImage, and turns the reply text into a ResponseCallback call. Most replies are judged by
 * whether JsonUtil.getStatus returns "success": a success is parsed or mapped to true, and
 * anything else becomes onError with either the server's code from JsonUtil.getCode or an empty
 * string. Every method reads the static context field, so getInstance must run before any request
 * is sent.
 */
package cn.garlefen.konka.http.upload;

import android.content.Context;

import app.log.Logger;

import cn.garlefen.konka.R;
import cn.garlefen.konka.bean.DoorBellBean;
import cn.garlefen.konka.bean.DoorBellBindUser;
import cn.garlefen.konka.bean.DoorBellUser;
import cn.garlefen.konka.bean.HelpBean;
import cn.garlefen.konka.bean.UserBean;
import cn.garlefen.konka.http.ApiUrls;
import cn.garlefen.konka.http.HttpUtil;
import cn.garlefen.konka.http.callback.ResponseCallback;
import cn.garlefen.konka.util.JsonUtil;
import cn.garlefen.konka.util.ToastUtil;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 猫眼接口
 */

class DoorBellApi {
    /**
     * Shared by all request methods to get HttpUtil and string resources. It holds an application
     * context and is replaced on every getInstance call.
     */
    private static Context context;
    /**
     * The single shared object, created lazily by getInstance and never reset.
     */
    private static DoorBellApi instance;

    /**
     * Private, so getInstance is the only way to get an object.
     */
    private DoorBellApi() {
    }


    /**
     * Stores c's application context and returns the shared object, creating it on first use. c
     * must not be null, because getApplicationContext is called on it before any other step.
     */
    public static DoorBellApi getInstance(Context c) {
        // This runs before the null check, so it happens on every call, not just the first. The
        // stored context is the application context, so it is not tied to the lifetime of an
        // Activity.
        context = c.getApplicationContext();
        if (instance == null) {
            // Double-checked creation. The outer check skips the lock once the object exists. The
            // inner check stops a second object from being made when two threads pass the outer
            // check together.
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new DoorBellApi();
                }
            }
        }
        return instance;
    }

    /**
     * 登录猫眼
     *
     * @param url
     */
    void login(String url, final String mobile, final String password, final ResponseCallback<DoorBellUser> callback) {
        // The credentials are sent as plain map entries. On success, the same mobile and password
        // are handed to JsonUtil.parseDoorBellUser together with the reply.
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        HttpUtil.getInstance(context).post(url, params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.debug("-----resu:" + result);
                if (callback != null) {
                    // The toast and the result only happen when a callback was given. With a null
                    // callback, the reply is logged and nothing else happens.
                    if ("success".equals(JsonUtil.getStatus(result))) {
                        // The returned user is built from the reply plus the mobile and password
                        // captured from the call, which is why those parameters are final.
                        DoorBellUser user = JsonUtil.parseDoorBellUser(mobile, password, result);
                        callback.onSuccess(user);
                    } else {
                        String code = JsonUtil.getCode(result);
                        // Of all the methods here, only this failure path shows a toast. It runs
                        // before callback.onError receives the server code, so the caller should
                        // not show a second message for the same failure.
                        ToastUtil.showToast(context, context.getString(R.string.doorbell_login_failure));
                        callback.onError(code);
                    }
                }
            }

            @Override
            public void onError() {
                Logger.debug("-----failure:");
                if (callback != null) {
                    // A transport failure is reported as an empty code, so callers cannot tell it
                    // apart from a server failure that returned no code.
                    callback.onError("");
                }
            }
        });
    }

    /**
     * 更改猫眼别名
     *
     * @param url
     * @param device
     * @param value  别名
     */
    void updateDeviceAlias(String url, String device, String value, final ResponseCallback<Boolean> callback) {
        // The device identifier goes under "device" here, while the lock and settings methods send
        // "imei" and the binding methods send "deviceid".
        Map<String, Object> params = new HashMap<>();
        params.put("device", device);
        params.put("alias", value);
        HttpUtil.getInstance(context).post(url, params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.info("result:" + result);
                // The result is reduced to true or an empty-code error; the server's error code is
                // not passed on.
                String status = JsonUtil.getStatus(result);
                if ("success".equals(status)) {
                    if (callback != null) callback.onSuccess(true);
                } else {
                    if (callback != null) callback.onError("");
                }
            }

            @Override
            public void onError() {
                if (callback != null)
                    callback.onError("");
            }
        });
    }

    /**
     * 清除猫眼别名
     *
     * @param url
     * @param device
     */
    void clearDeviceAlias(String url, String device, final ResponseCallback<Boolean> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("device", device);
        // Clearing is the same request as updateDeviceAlias, with "alias" set to the empty string.
        params.put("alias", "");
        HttpUtil.getInstance(context).post(url, params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.info("--------" + result);
                String status = JsonUtil.getStatus(result);
                if ("success".equals(status)) {
                    if (callback != null) callback.onSuccess(true);
                } else {
                    if (callback != null) callback.onError("");
                }
            }

            @Override
            public void onError() {
                if (callback != null)
                    callback.onError("");
            }
        });
    }

    /**
     * 获取猫眼设置
     *
     * @param url
     * @param imei
     */

    void getDeviceSetting(String url, String imei, final String uid, final ResponseCallback<String> callback) {
        // This is a GET request, and the device is keyed as "imei" and the user as "user_id".
        Map<String, Object> params = new HashMap<>();
        params.put("imei", imei);
        params.put("user_id", uid);
        HttpUtil.getInstance(context).get(url, params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.debug("---------result" + result);
                // The raw reply is passed through with no status check, so the caller must parse
                // it and detect a server-side failure itself. onError is reached only when the
                // transport fails.
                if (callback != null) callback.onSuccess(result);
            }

            @Override
            public void onError() {
                if (callback != null)
                    callback.onError("");
            }
        });
    }
    /*----------------------------------门锁部分-----------------------------------*/
    /**
     * 上传门锁信息
     *
     * @param type
     * @param imei
     * @param value
     * @param url
     * @param callback
     */
    void updateDeviceValue(String url, String type, String imei, String value, final ResponseCallback<Boolean> callback) {
        // The caller chooses the url, and the server interprets value according to type. This
        // method only reports whether the status came back as "success".
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("imei", imei);
        params.put("value", value);
        // Logs all three values before the request is sent.
        Logger.debug("---------type:" + type + "--imei:" + imei + "--value:" + value);
        HttpUtil.getInstance(context).post(url, params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                String status = JsonUtil.getStatus(result);
                if ("success".equals(status)) {
                    if (callback != null)
                        callback.onSuccess(true);
                } else {
                    if (callback != null) callback.onError("");
                }
            }

            @Override
            public void onError() {
                if (callback != null)
                    callback.onError("");
            }
        });

    }

    /**
     * 根据IMEI号，获取绑定的手机号码列表
     *
     * @param url
     * @param imei
     */
    void getUserList(String url, String imei, final ResponseCallback<List<String>> callback) {
        // A GET request keyed only by "imei". The reply is given to JsonUtil.parseMobiles with no
        // status check, so what the caller receives on a failure reply depends entirely on that
        // parser.
        Map<String, Object> params = new HashMap<>();
        params.put("imei", imei);
        HttpUtil.getInstance(context).get(url, params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.debug("-----result:" + result);
                if (callback != null)
                    callback.onSuccess(JsonUtil.parseMobiles(result));
            }

            @Override
            public void onError() {
                if (callback != null) callback.onError("");
            }
        });
    }

    /**
     * 发送请求
     *
     * @param url
     * @param callback
     */
    void sendRequest(String url, final ResponseCallback<Boolean> callback) {
        // Posts to the given url with a null parameter map, so any arguments must already be in
        // the url.
        HttpUtil.getInstance(context).post(url, null, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // Both branches test the callback for null. A non-success reply with a null
                // callback falls through silently.
                if (callback != null && "success".equals(JsonUtil.getStatus(result))) {
                    callback.onSuccess(true);
                } else if (callback != null) {
                    callback.onError("");
                }
            }

            @Override
            public void onError() {
                if (callback != null)
                    callback.onError("");
            }
        });
    }

    /**
     * 注册接口
     *
     * @param account  用户账号
     * @param code     短信验证码
     * @param password 密码
     * @param isEn     是否加密
     * @param callback
     */

    void register(String account, String code, String password, int isEn, final ResponseCallback<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("code", code);
        params.put("password", password);
        // isEn is put into the map as an Integer, not a String. loginUser sends the same key the
        // same way.
        params.put("isEn", isEn);
        HttpUtil.getInstance(context).post(ApiUrls.registerUrl, params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.debug("----------->res:" + result);
                if (callback != null) {
                    if ("success".equals(JsonUtil.getStatus(result))) {
                        try {
                            // On success, the reply is parsed a second time here to read the "uid"
                            // field, and that string is the value delivered to onSuccess.
                            JSONObject object = new JSONObject(result);
                            callback.onSuccess(object.getString("uid"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Registration failures pass the server's code through, so the caller can
                        // tell reasons apart. An empty code still means the transport failed.
                        callback.onError(JsonUtil.getCode(result));
                    }
                }
            }

            @Override
            public void onError() {
                if (callback != null) callback.onError("");
            }
        });
    }

    /**
     * 用户登录接口
     *
     * @param account  账号
     * @param password 密码
     * @param isEn     是否加密
     * @param callback
     */

    void loginUser(final String account, final String password, int isEn, final ResponseCallback<UserBean> callback) {
        // Builds the same account, password and isEn fields as register, minus the SMS code, and
        // posts them to ApiUrls.loginUrl.
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        params.put("isEn", isEn);
        // The callback is stored in a local variable before the post. The behaviour is the same as
        // passing it inline, as the other methods do.
        HttpUtil.HttpCallback httpCallback = new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.debug("----------result:" + result);
                if (callback != null) {
                    if ("success".equals(JsonUtil.getStatus(result))) {
                        callback.onSuccess(JsonUtil.parseUser(account, password, result));
                    } else {
                        callback.onError(JsonUtil.getCode(result));
                    }
                }
            }

            @Override
            public void onError() {
                Logger.debug("----------failure:");
                if (callback != null)
                    callback.onError("");
            }
        };
        // The request goes out only after the callback object exists. On success,
        // JsonUtil.parseUser gets the account and password captured from the call, which is why
        // both are final.
        HttpUtil.getInstance(context).post(ApiUrls.loginUrl, params, httpCallback);
    }

    /**
     * 判断发送验证码是否过于频繁
     *
     * @param account  账号
     * @param sign
     * @param type
     * @param time
     * @param callback
     */

    void limitSendCode(String account, String sign, int type, long time, final ResponseCallback<Boolean> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("sign", sign);
        params.put("type", type);
        // time is a long and goes into the map boxed, next to sign and type. The server decides
        // whether another code may be sent, and success means onSuccess(true).
        params.put("time", time);
        HttpUtil.getInstance(context).post(ApiUrls.limitSendCodeUrl, params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.debug("-----result:" + result);
                if (callback != null) {
                    if ("success".equals(JsonUtil.getStatus(result))) {
                        callback.onSuccess(true);
                    } else {
                        callback.onError(JsonUtil.getCode(result));
                    }
                }
            }

            @Override
            public void onError() {
                Logger.debug("-----failure:");
                if (callback != null)
                    callback.onError("");
            }
        });
    }

    /**
     * 修改密码接口
     *
     * @param account  账号
     * @param oldPwd   旧密码
     * @param newPwd   新密码
     * @param callback
     */

    void changePassword(String account, String oldPwd, String newPwd, final ResponseCallback<Boolean> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        // The server expects the lower-case keys "oldpassword" and "newpassword". The failure code
        // is forwarded as in resetPassword.
        params.put("oldpassword", oldPwd);
        params.put("newpassword", newPwd);
        HttpUtil.getInstance(context).post(ApiUrls.updatePasswordUrl, params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    if ("success".equals(JsonUtil.getStatus(result))) {
                        callback.onSuccess(true);
                    } else {
                        callback.onError(JsonUtil.getCode(result));
                    }
                }
            }

            @Override
            public void onError() {
                if (callback != null)
                    callback.onError("");
            }
        });
    }

    /**
     * 重置密码接口
     *
     * @param account  账号
     * @param password 密码
     * @param code     短信验证码
     * @param callback
     */

    void resetPassword(String account, String password, String code, final ResponseCallback<Boolean> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        // Resetting needs the SMS code instead of the old password. The request is posted to
        // ApiUrls.setBackPassUrl.
        params.put("code", code);
        HttpUtil.getInstance(context).post(ApiUrls.setBackPassUrl, params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    if ("success".equals(JsonUtil.getStatus(result))) {
                        callback.onSuccess(true);
                    } else {
                        callback.onError(JsonUtil.getCode(result));
                    }
                }
            }

            @Override
            public void onError() {
                if (callback != null)
                    callback.onError("");
            }
        });
    }

    /**
     * 获取猫眼apk版本号
     *
     * @param callback
     */

    void getVersion(final ResponseCallback<Integer> callback) {
        Map<String, Object> params = new HashMap<>();
        // The type is sent as the string "4", not as an int as in getHelpList.
        params.put("type", "4");
        HttpUtil.getInstance(context).post(ApiUrls.getVersionUrl, params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    if ("success".equals(JsonUtil.getStatus(result))) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // getInt reads "version" from the reply. A failure reply gets onError
                            // with an empty code, not the server's code.
                            int version = jsonObject.getInt("version");
                            callback.onSuccess(version);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        callback.onError("");
                    }
                }
            }

            @Override
            public void onError() {
                if (callback != null)
                    callback.onError("");
            }
        });
    }

    /**
     * 获取猫眼下绑定用户
     *
     * @param deviceid 猫眼编号
     * @param alias    猫眼别名
     * @param ids
     * @param callback
     */
    void getBindUsers(String deviceid, String alias, String ids, final ResponseCallback<List<DoorBellBindUser>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("deviceid", deviceid);
        params.put("alias", alias);
        // All three values are sent as given. On success, JsonUtil.parseDoorBellBindUsers builds
        // the list from the same reply text.
        params.put("ids", ids);
        HttpUtil.getInstance(context).post(ApiUrls.getCatEyesUrl, params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.debug("--------result:" + result);
                if (callback != null) {
                    if ("success".equals(JsonUtil.getStatus(result))) {
                        callback.onSuccess(JsonUtil.parseDoorBellBindUsers(result));
                    } else {
                        callback.onError("");
                    }
                }
            }

            @Override
            public void onError() {
                if (callback != null)
                    callback.onError("");
            }
        });
    }


    /**
     * 添加猫眼下绑定用户
     *
     * @param deviceid     猫眼编号
     * @param account      用户账号
     * @param alias
     * @param isDualCamera 是否是双目机
     * @param callback
     */
    void addDeviceUser(String deviceid, String uid, String account, String alias, int isDualCamera, final ResponseCallback<Boolean> callback) {
        // Keep "Uid" with a capital U. removeDeviceUser sends the same key, while uploadImage
        // sends "uid" in lower case. isDualCamera is sent as an int flag.
        Map<String, Object> params = new HashMap<>();
        params.put("deviceid", deviceid);
        params.put("Uid", uid);
        params.put("account", account);
        params.put("alias", alias);
        params.put("isDualCamera", isDualCamera);
        HttpUtil.getInstance(context).post(ApiUrls.insertCatEyeUrl, params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.info("---------" + result);
                if (callback != null) {
                    // Only the status decides the outcome. Any other fields in the reply are
                    // logged by the line above but not parsed.
                    if ("success".equals(JsonUtil.getStatus(result))) {
                        callback.onSuccess(true);
                    } else {
                        callback.onError("");
                    }
                }
            }

            @Override
            public void onError() {
                if (callback != null) callback.onError("");
            }
        });

    }

    /**
     * 删除猫眼下绑定用户
     *
     * @param deviceid 猫眼编号
     * @param callback
     */
    void removeDeviceUser(String deviceid, String uid, final ResponseCallback<Boolean> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("deviceid", deviceid);
        // Removal is keyed by the same device id and capitalised "Uid" pair that addDeviceUser
        // sends, posted to ApiUrls.deleteCatEyeUrl.
        params.put("Uid", uid);
        HttpUtil.getInstance(context).post(ApiUrls.deleteCatEyeUrl, params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    if ("success".equals(JsonUtil.getStatus(result))) {
                        callback.onSuccess(true);
                    } else {
                        callback.onError("");
                    }
                }
            }

            @Override
            public void onError() {
                if (callback != null) callback.onError("");
            }
        });
    }

    /**
     * 上传用户的猫眼并获取服务器上绑定的猫眼
     *
     * @param callback
     */
    void uploadUserDevices(String account, DoorBellUser userInfo, final ResponseCallback<List<DoorBellBean>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        // userInfo must not be null, since getUserDevices is called on it. Its device list is
        // turned into one JSON string with Gson and sent as the single "data" field.
        params.put("data", new Gson().toJson(userInfo.getUserDevices()));
        HttpUtil.getInstance(context).post(ApiUrls.contrastCatEyesUrl, params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.debug("------------result:" + result);
                if (callback != null) {
                    if ("success".equals(JsonUtil.getStatus(result))) {
                        callback.onSuccess(JsonUtil.parseDoorBellBeans(result));
                    } else {
                        // On success, the reply is parsed with JsonUtil.parseDoorBellBeans into
                        // the server's list of bound devices. On failure, the server's code is
                        // passed on.
                        callback.onError(JsonUtil.getCode(result));
                    }
                }
            }

            @Override
            public void onError() {
                if (callback != null)
                    callback.onError("");
            }
        });
    }


    /**
     * 上传图片
     *
     * @param uid      用户id
     * @param filePath 图片路径
     * @param callback
     */
    void uploadImage(String uid, String filePath, final ResponseCallback<Boolean> callback) {
        // The request goes through HttpUtil.uploadImage, so the file at filePath is sent along
        // with the uid.
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        // The multipart upload goes to ApiUrls.stopSendUrl. Success is judged only by the status
        // field, and failures carry an empty code.
        HttpUtil.getInstance(context).uploadImage(ApiUrls.stopSendUrl, filePath, params,
                new HttpUtil.HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        if (callback != null) {
                            if ("success".equals(JsonUtil.getStatus(result))) {
                                callback.onSuccess(true);
                            } else {
                                callback.onError("");
                            }
                        }
                    }

                    @Override
                    public void onError() {
                        if (callback != null)
                            callback.onError("");
                    }
                });
    }

    /**
     * 获取帮助列表
     *
     * @param type
     * @param callback
     */
    void getHelpList(int type, final ResponseCallback<List<HelpBean>> callback) {
        Map<String, Object> params = new HashMap<>();
        // type is sent as an int and selects which help list the server returns.
        params.put("type", type);
        HttpUtil.getInstance(context).post(ApiUrls.getQuestionUrl, params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.debug("-------------result:" + result);
                if (callback != null) {
                    if ("success".equals(JsonUtil.getStatus(result))) {
                        // A success reply is turned into HelpBean objects by
                        // JsonUtil.parseHelpList. A failure reply passes on the server's code, so
                        // empty means the transport failed.
                        callback.onSuccess(JsonUtil.parseHelpList(result));
                    } else {
                        callback.onError(JsonUtil.getCode(result));
                    }
                }
            }

            @Override
            public void onError() {
                if (callback != null)
                    callback.onError("");
            }
        });
    }
}
