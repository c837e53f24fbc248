/*
 * Sends a login name to the checkBind endpoint with the ULTID header and a SignInterceptor
 * signature. The reply is tagged with code 106, which matches tests for, and is read as
 * JsonData<String>.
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
 * 绑定验证
 *
 */
public class CheckBindRequest implements ApiRequest {
    private String loginName;

    /**
     * Subscribers receive every ApiResponse, so comparing the code of the originating request
     * picks out the responses sent by this class.
     */
    public static boolean matches(ApiResponse response) {
        return response.getRequest().getCode() == 106;
    }

    public CheckBindRequest(String loginName) {
        this.loginName = loginName;
    }

    @Override
    public void execute() {
        HttpRequest.create("https://api-host.example/api/checkBind")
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
        return 106;
    }
}
