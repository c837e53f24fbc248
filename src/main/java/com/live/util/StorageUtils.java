/*
 * Gives the absolute paths of this app's folder in external storage and of its download subfolder,
 * creating each folder if it is missing.
 */
package com.live.util;

import android.os.Environment;

import com.live.flycadclient.Application;

import java.io.File;

/**
 * 存储目录
 */
public class StorageUtils {

    /**
     * 应用在外部存储中的目录，导出的计算结果保存在这里
     */
    public static String getStorageDir() {
        // The folder is named after this app's package name and lies directly under the external
        // storage root.
        return makeDir(new File(Environment.getExternalStorageDirectory(),
                Application.getAppContext().getPackageName()));
    }

    /**
     * 安装包下载目录
     */
    public static String getDownloadDir() {
        // getStorageDir runs first, so the parent already exists before the download folder is
        // made.
        return makeDir(new File(getStorageDir(), "download"));
    }

    private static String makeDir(File dir) {
        dir.mkdirs();
        // The path is returned whether or not mkdirs made anything, since an existing folder also
        // gives false.
        return dir.getAbsolutePath();
    }
}
