/*
 * Returns the device's Settings.Secure ANDROID_ID, read through the application context.
 */
package com.live.util;

import android.provider.Settings;

import com.live.flycadclient.Application;

/**
 * 设备信息
 */
public class DeviceUtil {

    /**
     * 设备标识：Android ID（不需要电话权限，系统版本升级后也可取得）
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(Application.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
