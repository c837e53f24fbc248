/*
 * Reads and writes one private SharedPreferences file of the application, named by PREFS_NAME. All
 * access goes through getPreferences, so every caller sees the same file.
 */
package com.live.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.live.flycadclient.Application;

/**
 * SharedPreferences 存取
 */
public class PrefsUtil {
    private static final String PREFS_NAME = "cad_prefs";

    public static SharedPreferences getPreferences() {
        // MODE_PRIVATE keeps the file readable only by this app.
        return Application.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // commit writes synchronously, so the value is on disk when this returns, at the cost of
        // blocking the calling thread.
        getEditor().putString(key, value).commit();
    }
}
