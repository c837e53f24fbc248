/*
 * Registers this device as a terminal, sending type 0, the Android release, app version,
 * manufacturer, model, device id and WLAN MAC address. Replies carry code 100 and parse as
 * JsonData<TerminalRegisterVo>.
 */
package com.live.api.request;

import android.os.Build;

import com.google.gson.reflect.TypeToken;
import com.live.api.ApiRequest;
import com.live.api.ResponseCallback;
import com.live.flycadclient.Application;
import com.live.event.ApiResponse;
import com.live.util.ApkUtils;
import com.live.util.DeviceUtil;
import com.live.util.HttpRequest;
import com.live.util.NetworkUtil;
import com.live.vo.JsonData;
import com.live.vo.TerminalRegisterVo;

import java.lang.reflect.Type;

/**
 * 注册终端
 *
 */
public class TerminalRegisterRequest implements ApiRequest {

    public static boolean matches(ApiResponse response) {
        return response.getRequest().getCode() == 100;
    }

    public TerminalRegisterRequest() {
    }

    @Override
    public void execute() {
        // Unlike the other requests it sets no ULTID header and no SignInterceptor, so it needs
        // neither a stored terminal id nor the stored PK that signing reads.
        HttpRequest.create("https://api-host.example/api/terminal")
                .addParam("type", 0)
                .addParam("sys_version", Build.VERSION.RELEASE)
                .addParam("app_version", ApkUtils.getVersionName(Application.getAppContext()))
                .addParam("manufacturer", Build.MANUFACTURER)
                .addParam("model", Build.MODEL)
                .addParam("imei", DeviceUtil.getDeviceId())
                .addParam("mac", NetworkUtil.getWlanMacAddress())
                .execute(new ResponseCallback(this));
    }

    @Override
    public Type getResultType() {
        return new TypeToken<JsonData<TerminalRegisterVo>>() {
        }.getType();
    }

    @Override
    public int getCode() {
        return 100;
    }
}
