/*
 * Carries the result of one API call: the originating ApiRequest, the OkHttp request and response,
 * any exception, and a body held either as text or as a bitmap in a keyed extras map.
 */
package com.live.event;

import android.graphics.Bitmap;

import com.live.api.ApiRequest;
import com.live.api.SessionStore;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class ApiResponse {

    private Request httpRequest;
    private Exception exception;
    private Response httpResponse;
    private ApiRequest request;
    private Map<String, Object> extras = new HashMap<>();

    public ApiResponse() {
    }

    public ApiResponse(ApiRequest request) {
        this.request = request;
    }

    public ApiRequest getRequest() {
        return request;
    }

    public void setHttpRequest(Request httpRequest) {
        this.httpRequest = httpRequest;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public Response getHttpResponse() {
        return httpResponse;
    }

    public void setHttpResponse(Response httpResponse) {
        this.httpResponse = httpResponse;
    }

    public Bitmap getBitmap() {
        return (Bitmap) extras.get("mk_response_image");
    }

    public void setBitmap(Bitmap bitmap) {
        extras.put("mk_response_image", bitmap);
    }

    public String getResponseString() {
        // Returns null when no body text was stored.
        Object obj = extras.get("mk_response_string");
        if (obj != null) {
            return obj.toString();
        }
        return null;
    }

    public void setResponseString(String responseString) {
        extras.put("mk_response_string", responseString);
    }

    /**
     * Success means only that no exception was recorded; the HTTP status code is not checked.
     */
    public boolean isSuccessful() {
        return getException() == null;
    }

    /**
     * Deserializes the stored response string into the request's result type. An instance built
     * with the no-argument constructor has no request and throws NullPointerException here.
     */
    public <T> T parseBody() {
        return SessionStore.fromJson(getResponseString(), request.getResultType());
    }
}
