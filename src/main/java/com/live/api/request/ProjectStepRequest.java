/*
 * Queries the calculation steps of one project, putting its id in the path and sending ULTOKEN,
 * ULTID and a signature. Replies carry code 111 and parse as a JsonData list of ProjectStep.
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
import com.live.vo.ProjectStep;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 查询项目计算进度
 *
 */
public class ProjectStepRequest implements ApiRequest {
    private int projectId;

    public static boolean matches(ApiResponse response) {
        return response.getRequest().getCode() == 111;
    }

    public ProjectStepRequest(int projectId) {
        this.projectId = projectId;
    }

    @Override
    public void execute() {
        // A projectId of 9 gives a path ending in project/step/9. No parameters are added, so the
        // signature covers only the headers, the time and whatever Cad.sign leaves in the map.
        HttpRequest.create(String.format("https://api-host.example/api/project/step/%d", projectId))
                .addHeader("ULTOKEN", SessionStore.getUlToken())
                .addHeader("ULTID", SessionStore.getUlId())
                .setPreSendListener(new SignInterceptor())
                .execute(new ResponseCallback(this));
    }

    @Override
    public Type getResultType() {
        return new TypeToken<JsonData<List<ProjectStep>>>() {
        }.getType();
    }

    @Override
    public int getCode() {
        return 111;
    }
}
