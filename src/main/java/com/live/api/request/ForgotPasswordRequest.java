/*
 * Resets a password using a login name, the new password and a verification code. The request is
 * signed and carries only the ULTID header, with no token. Replies carry code 112 and parse as
 * JsonData<String>.
 */
package com.live.api.request;

import com.google.gson.reflect.TypeToken;
import com.live.api.ApiRequest;
import com.live.api.ResponseCallback;
import com.live.api.SessionStore;
import com.live.api.SignInterceptor;
import com.live.event.ApiResponse;
import com.live.util.CommonUtil;
import com.live.util.HttpRequest;
import com.live.vo.JsonData;

import java.lang.reflect.Type;

/**
 * 忘记密码
 *
 */
public class ForgotPasswordRequest implements ApiRequest {
    private String loginName;
    private String password;
    /**
     * 验证码
     */
    private String code;

    public static boolean matches(ApiResponse response) {
        return response.getRequest().getCode() == 112;
    }

    public ForgotPasswordRequest(String loginName, String password, String code) {
        this.loginName = loginName;
        this.password = password;
        this.code = code;
    }

    @Override
    public void execute() {
        // The password is md5-hashed by CommonUtil before it is added, so the plain text is never
        // a parameter or part of the signed string. The code is added even when null, and
        // SignInterceptor then leaves that null value out of the signature.
        HttpRequest.create("https://api-host.example/api/forgot")
                .addHeader("ULTID", SessionStore.getUlId())
                .addParam("login_name", loginName)
                .addParam("password", CommonUtil.md5(password))
                .addParam("code", code)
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
        return 112;
    }
}
