/*
 * Stores the session through PrefsUtil and reads each value back. saveLogin stores the login name
 * and ULTOKEN. saveUserInfo stores the terminal id ULTID, the public key PK and the OS and app
 * versions current at that moment. The name and token getters default to an empty string, while
 * the id, key and version getters default to null, and isLoggedIn and hasUserId rely on those
 * defaults. fromJson is a standalone Gson helper.
 */
package com.live.api;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.live.flycadclient.Application;
import com.live.util.ApkUtils;
import com.live.util.CommonUtil;
import com.live.util.PrefsUtil;

import java.lang.reflect.Type;

/**
 * 会话存储
 *
 */
public class SessionStore {
    /**
     * Builds a fresh Gson for each call and returns null when the text is not valid JSON for type,
     * printing the stack trace instead of throwing.
     */
    public static <T> T fromJson(String json, Type type){
        T result = null;
        try 
        {
            Gson gson = new Gson();
            result = gson.fromJson(json, type);
                
        } 
        catch (JsonSyntaxException ex) {
            ex.printStackTrace();          
        }
        return result;
    }

    /**
     * 保存登录信息
     * @param loginName
     * @param ulToken
     */
    public static void saveLogin(String loginName, String ulToken) {
        PrefsUtil.putString("login_name", loginName);
        PrefsUtil.putString("ULTOKEN", ulToken);
    }

    /**
     * 获取ULTOKEN
     * @return
     */
    public static String getUlToken() {
        return PrefsUtil.getString("ULTOKEN", "");
    }

    /**
     * 获取登录名称
     * @return
     */
    public static String getLoginName() {
        return PrefsUtil.getString("login_name", "");
    }

    /**
     * 判断是否登录
     * @return
     */
    public static boolean isLoggedIn() {
        // A missing token reads as the empty default, so a device with no saved login counts as
        // logged out.
        return !CommonUtil.isEmpty(getUlToken());
    }

    /**
     * 判断是否在注册过终端
     * @return
     */
    public static boolean hasUserId() {
        // Null is the default for a missing ULTID, so this is true only once a ULTID value has
        // been stored.
        return getUlId() != null;
    }

    /**
     * 保存用户信息
     * @param ulId
     * @param pk
     */
    public static void saveUserInfo(String ulId, String pk) {
        PrefsUtil.putString("ULTID", ulId);
        PrefsUtil.putString("PK", pk);
        // The current OS release and app version are recorded here, so getLastSysVersion and
        // getLastAppVersion return the versions in effect when the user info was last saved.
        PrefsUtil.putString("last_sys_version", Build.VERSION.RELEASE);
        PrefsUtil.putString("last_app_version", ApkUtils.getVersionName(Application.getAppContext()));
    }

    /**
     * 获取用户id
     * @return
     */
    public static String getUlId() {
        return PrefsUtil.getString("ULTID", null);
    }

    /**
     * 获取公钥
     * @return
     */
    public static String getPk() {
        return PrefsUtil.getString("PK", null);
    }

    /**
     * 获取上个系统版本
     * @return
     */
    public static String getLastSysVersion() {
        return PrefsUtil.getString("last_sys_version", null);
    }

    /**
     * 获取上次提交的应用版本
     * @return
     */
    public static String getLastAppVersion() {
        return PrefsUtil.getString("last_app_version", null);
    }
}
