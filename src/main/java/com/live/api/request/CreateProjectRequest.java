/*
 * Creates a project from a name and an integer type, sending the session token and terminal id as
 * headers along with a signature. The response is tagged with code 6 and its data is read as an
 * Integer.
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
 * 创建项目
 *
 */
public class CreateProjectRequest implements ApiRequest {
    private String name;
    private int type;

    public static boolean matches(ApiResponse response) {
        return response.getRequest().getCode() == 6;
    }

    /**
     *
     * @param name 项目名称
     * @param type 项目类型
     */
    public CreateProjectRequest(String name, int type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public void execute() {
        // Both ULTOKEN and ULTID are set as headers because SignInterceptor reads them back from
        // the headers to build the digest; a missing value goes into the digest as null.
        HttpRequest.create("https://api-host.example/api/project/create")
                .addHeader("ULTOKEN", SessionStore.getUlToken())
                .addHeader("ULTID", SessionStore.getUlId())
                .addParam("name", name)
                .addParam("type", type)
                .setPreSendListener(new SignInterceptor())
                .execute(new ResponseCallback(this));
    }

    @Override
    public Type getResultType() {
        return new TypeToken<JsonData<Integer>>() {
        }.getType();
    }

    @Override
    public int getCode() {
        return 6;
    }
}
