/*
 * Ends the current session on the server by sending the stored ULTOKEN and ULTID as headers with a
 * signature. It carries no parameters besides the time and sign that SignInterceptor adds. Replies
 * carry code 108 and parse as JsonData<String>.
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
 * 退出登录
 *
 */
public class LogoutRequest implements ApiRequest {

    public static boolean matches(ApiResponse response) {
        return response.getRequest().getCode() == 108;
    }

    public LogoutRequest() {
    }

    @Override
    public void execute() {
        // SessionStore is read at send time, so this request carries whatever token and id are
        // stored when execute runs.
        HttpRequest.create("https://api-host.example/api/user/logout")
                .addHeader("ULTOKEN", SessionStore.getUlToken())
                .addHeader("ULTID", SessionStore.getUlId())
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
        return 108;
    }
}
