/*
 * Fetches one page of the user's projects, sending the page number as p and the page size as s
 * with ULTOKEN, ULTID and a signature. The reply, tagged with code 5, parses as
 * JsonData<List<Project>>.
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
import com.live.vo.Project;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 查询用户项目列表
 *
 */
public class ProjectListRequest implements ApiRequest {
    private int page;
    private int size;
    private String name;

    public static boolean matches(ApiResponse response) {
        return response.getRequest().getCode() == 5;
    }

    public ProjectListRequest(int page, int size) {
        this.page = page;
        this.size = size;
    }

    /**
     * Exposes the requested page so that a subscriber can tell which page a matched response
     * belongs to.
     */
    public int getPage() {
        return page;
    }

    @Override
    public void execute() {
        HttpRequest.create("https://api-host.example/api/project")
                .addHeader("ULTOKEN", SessionStore.getUlToken())
                .addHeader("ULTID", SessionStore.getUlId())
                .addParam("p", page)
                .addParam("s", size)
                .addParam("name", name)
                .setPreSendListener(new SignInterceptor())
                .execute(new ResponseCallback(this));
    }

    @Override
    public Type getResultType() {
        return new TypeToken<JsonData<List<Project>>>() {
        }.getType();
    }

    @Override
    public int getCode() {
        return 5;
    }
}
