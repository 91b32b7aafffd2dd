/*
 * Turns JSON response strings into app beans and plain values. Each method parses with org.json
 * and picks out one member by name; for the list and doorbell-user results that member's text is
 * handed to Gson for mapping, while parseUser copies fields by hand. A JSONException is printed
 * and the method returns its fallback: null for most, an empty string for getCode.
 */
package cn.garlefen.konka.util;

import cn.garlefen.konka.bean.DoorBellBean;
import cn.garlefen.konka.bean.DoorBellBindUser;
import cn.garlefen.konka.bean.DoorBellUser;
import cn.garlefen.konka.bean.HelpBean;
import cn.garlefen.konka.bean.UserBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    /**
     * Returns null when the text is not a JSON object or has no status member.
     */
    public static String getStatus(String jsonData) {
        String status = null;
        try {
            JSONObject responseJSONObject = new JSONObject(jsonData);
            status=responseJSONObject.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }
    /**
     * Unlike getStatus, failure yields an empty string rather than null.
     */
    public static String getCode(String jsonData) {
        String code = "";
        try {
            JSONObject responseJSONObject = new JSONObject(jsonData);
            code=responseJSONObject.getString("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * The user object is mapped by Gson, then the caller's account and password overwrite whatever
     * the response held for them.
     */
    public static DoorBellUser parseDoorBellUser(String account,String password,String jsonData){
        DoorBellUser doorBellUser = null;
        try {
            JSONObject responseJSONObject = new JSONObject(jsonData);
            JSONObject jsonObject = responseJSONObject.getJSONObject("user");
            Gson gson = new Gson();
            doorBellUser = gson.fromJson(jsonObject.toString(), DoorBellUser.class);
            doorBellUser.setAccount(account);
            doorBellUser.setPassword(password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return doorBellUser;
    }
    public static List<DoorBellBean> parseDoorBellBeans(String jsonData){
        List<DoorBellBean> beans = null;
        try {
            JSONObject responseJSONObject = new JSONObject(jsonData);
            // Doorbell entries sit in a cateyes array, which parseDoorBellBindUsers also reads
            // into a different bean type.
            JSONArray jsonArray = responseJSONObject.getJSONArray("cateyes");
            Gson gson = new Gson();
            beans= gson.fromJson(jsonArray.toString(), new TypeToken<List<DoorBellBean>>(){}.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return beans;
    }
    public static UserBean parseUser(String account,String password,String jsonData){
        UserBean bean = null;
        try {
            JSONObject responseJSONObject = new JSONObject(jsonData);
            JSONObject jsonObject = responseJSONObject.getJSONObject("user");
            // The bean exists before the fields are read, so if one is missing the caught
            // exception leaves a partly filled bean to be returned rather than null.
            bean = new UserBean();
            bean.setId(jsonObject.getString("id"));
            bean.setNick_name(jsonObject.getString("nick_name"));
            bean.setUId(jsonObject.getString("uid"));
            bean.setGid(jsonObject.getString("gid"));
            // getInt accepts a number or a numeric string; anything else throws and stops the copy
            // here.
            bean.setHosts_count(jsonObject.getInt("hosts_count"));
            bean.setAccount(account);
            bean.setPwd(password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }
    public static List<DoorBellBindUser> parseDoorBellBindUsers(String jsonData){
        List<DoorBellBindUser> doorBellBindUsers = null;
        try {
            JSONObject responseJSONObject = new JSONObject(jsonData);
            JSONArray jsonArray = responseJSONObject.getJSONArray("cateyes");
            Gson gson = new Gson();
            doorBellBindUsers= gson.fromJson(jsonArray.toString(), new TypeToken<List<DoorBellBindUser>>(){}.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return doorBellBindUsers;
    }

    /**
     * Expects a top-level array, not an object; each element is an object whose mobile member
     * becomes one list entry.
     */
    public static List<String> parseMobiles(String jsonData){
        JSONArray responseJSONArray;
        List<String> mobiles = null;
        try {
            responseJSONArray= new JSONArray(jsonData);
            mobiles = new ArrayList<>();
            // If an element lacks mobile, the list keeps the entries before it instead of being
            // discarded.
            for(int i=0;i<responseJSONArray.length();i++){
                mobiles.add(responseJSONArray.getJSONObject(i).getString("mobile"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mobiles;
    }
    public static List<HelpBean> parseHelpList(String jsonData){
        List<HelpBean> helpBeans = null;
        try {
            JSONObject responseJSONObject = new JSONObject(jsonData);
            // Help questions come from the questions array of the response object.
            JSONArray jsonArray = responseJSONObject.getJSONArray("questions");
            Gson gson = new Gson();
            helpBeans= gson.fromJson(jsonArray.toString(), new TypeToken<List<HelpBean>>(){}.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return helpBeans;
    }
}
