/*
 * Builds a form-encoded POST and sends it asynchronously with one shared OkHttpClient. Callers
 * chain create, addHeader, addParam and setPreSendListener, then call execute once they are done.
 * execute first lets the listener edit the request, then copies the non-null params into the body
 * and the non-null headers onto the request, each in insertion order.
 */
package com.live.util;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * HTTP 请求：按加入顺序保存请求头和参数，发送前交给 PreSendListener，然后以表单 POST 发出。
 * 值为null的请求头和参数不发送。
 */
public class HttpRequest {
    /**
     * One static client for all requests, so they share OkHttp's connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final String url;
    /**
     * Insertion order is kept; adding the same name again replaces the value but keeps its first
     * position.
     */
    private final Map<String, Object> headers = new LinkedHashMap<>();
    private final Map<String, Object> params = new LinkedHashMap<>();
    private PreSendListener preSendListener;

    private HttpRequest(String url) {
        this.url = url;
    }

    public static HttpRequest create(String url) {
        return new HttpRequest(url);
    }

    public HttpRequest addHeader(String name, Object value) {
        headers.put(name, value);
        return this;
    }

    public HttpRequest addParam(String name, Object value) {
        params.put(name, value);
        return this;
    }

    /**
     * The live maps are returned, not copies, so a PreSendListener can add or change entries and
     * have them sent.
     */
    public Map<String, Object> getHeaders() {
        return headers;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public HttpRequest setPreSendListener(PreSendListener listener) {
        this.preSendListener = listener;
        return this;
    }

    /**
     * 异步发送，结果交给callback
     */
    public void execute(Callback callback) {
        // The listener runs before the body and headers are built, which is why its changes take
        // effect on this send.
        if (preSendListener != null) {
            preSendListener.onPreSend(this);
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (param.getValue() != null) {
                // Values are sent as their toString, so an Integer 5 becomes "5".
                form.add(param.getKey(), param.getValue().toString());
            }
        }
        Request.Builder builder = new Request.Builder().url(url).post(form.build());
        for (Map.Entry<String, Object> header : headers.entrySet()) {
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue().toString());
            }
        }
        // enqueue returns at once; the callback runs on an OkHttp thread, not the main thread, and
        // calling execute again sends a second request and runs the listener again.
        client.newCall(builder.build()).enqueue(callback);
    }

    public interface PreSendListener {
        void onPreSend(HttpRequest request);
    }
}
