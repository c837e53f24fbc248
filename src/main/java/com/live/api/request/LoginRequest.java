/*
 * Logs in with a login name and an md5-hashed password, plus a verification code only when one is
 * given. The request is signed and carries ULTID but no token. Replies are tagged with code 1 and
 * parse as JsonData<UserLoginVo>.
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
import com.live.vo.UserLoginVo;

import java.lang.reflect.Type;

/**
 * 登录请求
 *
 */
public class LoginRequest implements ApiRequest {
    private String loginName;
    private String password;
    /**
     * 验证码
     */
    private String code;

    public static boolean matches(ApiResponse response) {
        return response.getRequest().getCode() == 1;
    }

    public LoginRequest(String loginName, String password, String code) {
        this.loginName = loginName;
        this.password = password;
        this.code = code;
    }

    /**
     * Lets a subscriber that matched the response read back, through ApiResponse.getRequest(),
     * which login name was used.
     */
    public String getLoginName() {
        return loginName;
    }

    @Override
    public void execute() {
        HttpRequest req = HttpRequest.create("https://api-host.example/api/login")
                .addHeader("ULTID", SessionStore.getUlId())
                .addParam("login_name", loginName)
                .addParam("password", CommonUtil.md5(password));
        // A null code means no code parameter at all, so the request is then the same as one built
        // without a code.
        if (code != null) {
            req.addParam("code", code);
        }
        req.setPreSendListener(new SignInterceptor())
                .execute(new ResponseCallback(this));
    }

    @Override
    public Type getResultType() {
        return new TypeToken<JsonData<UserLoginVo>>() {
        }.getType();
    }

    @Override
    public int getCode() {
        return 1;
    }
}
