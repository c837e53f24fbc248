/*
 * Changes the password of the logged-in user. The old and new passwords are each md5-hashed by
 * CommonUtil and sent as password and new_password, with ULTOKEN, ULTID and a signature. Replies
 * carry code 3 and parse as JsonData<String>.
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
 * 修改密码
 *
 */
public class ModifyPasswordRequest implements ApiRequest {
    private String password;
    private String newPassword;

    public static boolean matches(ApiResponse response) {
        return response.getRequest().getCode() == 3;
    }

    /**
     * 修改密码
     * @param password 旧密码
     * @param newPassword 新密码
     */
    public ModifyPasswordRequest(String password, String newPassword) {
        this.password = password;
        this.newPassword = newPassword;
    }

    @Override
    public void execute() {
        // Hashing happens in execute, so the fields keep the plain text the constructor received
        // and only the hashes are sent or signed.
        HttpRequest.create("https://api-host.example/api/user/modifyPassword")
                .addHeader("ULTOKEN", SessionStore.getUlToken())
                .addHeader("ULTID", SessionStore.getUlId())
                .addParam("password", CommonUtil.md5(password))
                .addParam("new_password", CommonUtil.md5(newPassword))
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
        return 3;
    }
}
