/*
 * Writes debug and error messages to the Android log under the given tag.
 */
package com.live.util;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
