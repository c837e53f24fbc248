/*
 * Asks the captcha endpoint for a value, sending only the ULTID header and a signature. The
 * ApiResponse posted by ResponseCallback carries this request, so matches recognises it by code
 * 110, and its body parses as JsonData<String>.
 */
package com.live.api.request;

import com.google.gson.reflect.TypeToken;
import com.live.api.ApiRequest;
import com.live.api.ResponseCallback;
import com.live.api.SessionStore;
import com.live.api.SignInterceptor;
import com.live.event.ApiResponse;
import com.live.util.HttpRequest;
import com.live.vo.JsonData;

import java.lang.reflect.Type;

/**
 * 获取验证码
 *
 */
public class CaptchaRequest implements ApiRequest {

    public static boolean matches(ApiResponse response) {
        return response.getRequest().getCode() == 110;
    }

    public CaptchaRequest() {
    }

    @Override
    public void execute() {
        HttpRequest.create("https://api-host.example/api/captcha")
                .addHeader("ULTID", SessionStore.getUlId())
                .setPreSendListener(new SignInterceptor())
                .execute(new ResponseCallback(this));
    }

    @Override
    public Type getResultType() {
        // The anonymous TypeToken subclass keeps the generic argument, which a plain class literal
        // would lose.
        return new TypeToken<JsonData<String>>() {
        }.getType();
    }

    @Override
    public int getCode() {
        return 110;
    }
}
