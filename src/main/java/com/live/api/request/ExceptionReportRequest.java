/*
 * Uploads a log text together with the Android release and app version name, signed and with the
 * ULTID header. Its code is 103 and the reply is read as JsonData<String>. Unlike the other
 * requests it has no static matches helper, so a subscriber has to compare getRequest().getCode()
 * with 103 itself.
 */
package com.live.api.request;

import android.os.Build;

import com.google.gson.reflect.TypeToken;
import com.live.api.ApiRequest;
import com.live.api.ResponseCallback;
import com.live.api.SessionStore;
import com.live.api.SignInterceptor;
import com.live.flycadclient.Application;
import com.live.util.ApkUtils;
import com.live.util.HttpRequest;
import com.live.vo.JsonData;

import java.lang.reflect.Type;

/**
 * 上传异常报告
 *
 */
public class ExceptionReportRequest implements ApiRequest {
    private String log;

    public ExceptionReportRequest(String log) {
        this.log = log;
    }

    @Override
    public void execute() {
        HttpRequest.create("https://api-host.example/api/exception")
                .addHeader("ULTID", SessionStore.getUlId())
                .addParam("sys_version", Build.VERSION.RELEASE)
                .addParam("app_version", ApkUtils.getVersionName(Application.getAppContext()))
                .addParam("log", log)
                .setPreSendListener(new SignInterceptor())
                .execute(new ResponseCallback(this));
    }

    @Override
    public Type getResultType() {
        return new TypeToken<JsonData<String>>() {
        }.getType();
    }

    @Override
    public int getCode() {
        return 103;
    }
}
