/*
 * Records the application object and its context in static fields during onCreate and installs the
 * crash handler, so the static helpers here only work once that has run. Font scale is pinned at
 * 1. getResources resets any other scale, and a configuration change with a non-default scale
 * calls it to apply that reset. The other static methods are independent helpers for dp
 * conversion, the version name, full-screen windows and hiding the keyboard.
 */
package com.live.flycadclient;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.live.util.CrashHandler;

public class Application extends android.app.Application {
    private static Context appContext;
    private static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this.getApplicationContext();
        instance = this;
        CrashHandler.getInstance().init(appContext);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1) {
            // Called only for its side effect: getResources below rewrites the configuration back
            // to a font scale of 1.
            this.getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Example: a system font scale of 1.3 is replaced by 1.0, so sp sizes render as they would
        // at the default setting.
        if (res.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.fontScale = 1;
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static int dpToPx(float dp)
    {
        // The float result is truncated by the cast: at density 1.5, 3 dp gives 4.5 and this
        // returns 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getAppContext().getResources().getDisplayMetrics());
    }

    public static String getVersionName()
    {
        // Stays null, and is returned as null, if the package manager cannot find this package.
        String version = null;
        try {
            version = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static void setFullScreen(Activity activity){
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity compatActivity = (AppCompatActivity) activity;
            // Window features must be requested before the activity sets its content view, so this
            // has to be called early in onCreate.
            compatActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
            compatActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏显示
            ActionBar actionBar = compatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        } else {
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void hideSoftInput(Activity activity)
    {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
