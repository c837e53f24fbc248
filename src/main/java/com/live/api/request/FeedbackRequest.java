/*
 * Submits a feedback title and content for the logged-in session, sending ULTOKEN and ULTID
 * headers and a signature. Replies carry code 107 and parse as JsonData<String>.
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
 * 提交反馈
 *
 */
public class FeedbackRequest implements ApiRequest {
    private String title;
    private String content;

    public static boolean matches(ApiResponse response) {
        return response.getRequest().getCode() == 107;
    }

    public FeedbackRequest(String title, String content) {
        this.title = title;
        this.content = content;
    }

    @Override
    public void execute() {
        // Title and content are passed as given. As parameters, SignInterceptor includes them in
        // the digest whenever they are not null.
        HttpRequest.create("https://api-host.example/api/user/feedback")
                .addHeader("ULTOKEN", SessionStore.getUlToken())
                .addHeader("ULTID", SessionStore.getUlId())
                .addParam("title", title)
                .addParam("content", content)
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
        return 107;
    }
}
