/*
 * Asks the server to send a verification code for a login name, putting the code type into the
 * path. The request is signed and carries only the ULTID header. Replies carry code 109 and parse
 * as JsonData<String>.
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
 * 发送验证码
 *
 */
public class SendAuthCodeRequest implements ApiRequest {
    private String loginName;
    /**
     * 验证码类型
     */
    private String type;

    public static boolean matches(ApiResponse response) {
        return response.getRequest().getCode() == 109;
    }

    public SendAuthCodeRequest(String loginName, String type) {
        this.loginName = loginName;
        this.type = type;
    }

    @Override
    public void execute() {
        // The type string is inserted unchanged by %s, so a type of x gives a path ending in
        // authCode/x, and a null type gives authCode/null.
        HttpRequest.create(String.format("https://api-host.example/api/authCode/%s", type))
                .addHeader("ULTID", SessionStore.getUlId())
                .addParam("login_name", loginName)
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
        return 109;
    }
}
