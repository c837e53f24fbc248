/*
 * Deletes one project by putting its id in the path, with token, terminal id and signature. The
 * list position is not sent; it is kept so that a subscriber that matches code 7 can read it back
 * with getPosition.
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

/**
 * 删除项目
 *
 */
public class DeleteProjectRequest implements ApiRequest {
    private Project project;
    /**
     * 项目在列表中的位置
     */
    private int position;

    public static boolean matches(ApiResponse response) {
        return response.getRequest().getCode() == 7;
    }

    public DeleteProjectRequest(Project project, int position) {
        this.project = project;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public void execute() {
        // For a project id of 42 the path ends in delete/42; only the id is taken from project,
        // and the request adds no body parameters of its own.
        HttpRequest.create(String.format("https://api-host.example/api/project/delete/%d", project.getId()))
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
        return 7;
    }
}
