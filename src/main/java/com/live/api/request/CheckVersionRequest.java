/*
 * Reports the installed app version name as v and the Android release as sv to the checkVersion
 * endpoint, signed and with ULTID. The reply, tagged with code 101, is read as
 * JsonData<AppVersion>.
 */
package com.live.api.request;

import android.os.Build;

import com.google.gson.reflect.TypeToken;
import com.live.api.ApiRequest;
import com.live.api.ResponseCallback;
import com.live.api.SessionStore;
import com.live.api.SignInterceptor;
import com.live.event.ApiResponse;
import com.live.flycadclient.Application;
import com.live.util.ApkUtils;
import com.live.util.HttpRequest;
import com.live.vo.AppVersion;
import com.live.vo.JsonData;

import java.lang.reflect.Type;

/**
 * 检查版本
 *
 */
public class CheckVersionRequest implements ApiRequest {

    public static boolean matches(ApiResponse response) {
        return response.getRequest().getCode() == 101;
    }

    public CheckVersionRequest() {
    }

    @Override
    public void execute() {
        // Both versions are read when execute runs, not when the object is built, so a request
        // created earlier still sends the values current at send time.
        HttpRequest.create("https://api-host.example/api/checkVersion")
                .addHeader("ULTID", SessionStore.getUlId())
                .addParam("v", ApkUtils.getVersionName(Application.getAppContext()))
                .addParam("sv", Build.VERSION.RELEASE)
                .setPreSendListener(new SignInterceptor())
                .execute(new ResponseCallback(this));
    }

    @Override
    public Type getResultType() {
        return new TypeToken<JsonData<AppVersion>>() {
        }.getType();
    }

    @Override
    public int getCode() {
        return 101;
    }
}
