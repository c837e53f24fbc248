/*
 * Reads the MAC address of the current Wi-Fi connection through the application context's
 * WifiManager.
 */
package com.live.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.live.flycadclient.Application;

/**
 * 网络信息
 */
public class NetworkUtil {

    /**
     * 无线网卡的 MAC 地址，取不到时返回null
     */
    public static String getWlanMacAddress() {
        WifiManager wifiManager = (WifiManager) Application.getAppContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Either a missing WifiManager or missing connection info falls through to null and never
        // throws.
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }
}
