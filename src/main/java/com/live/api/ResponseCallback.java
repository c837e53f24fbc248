/*
 * Turns the outcome of an OkHttp call into an ApiResponse tied to the ApiRequest that started it,
 * and posts it as a sticky EventBus event. A failure carries the IOException. A reply that is not
 * 200 carries a ServerException with its status. The body is attached first, either as a Bitmap or
 * as text.
 */
package com.live.api;

import android.graphics.BitmapFactory;

import com.live.event.ApiResponse;
import com.live.exception.ServerException;
import com.live.util.LogUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * 请求回调
 *
 */
public class ResponseCallback implements Callback {
    /**
     * 对应的请求
     */
    private ApiRequest request;

    /**
     * The request is kept so that each posted ApiResponse can be matched back to it through
     * getCode().
     */
    public ResponseCallback(ApiRequest request) {
        this.request = request;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        LogUtil.debug("H", "异常：" + e.getMessage());
        // 将错误消息post
        ApiResponse response = new ApiResponse(request);
        response.setHttpRequest(call.request());
        response.setException(e);
        EventBus.getDefault().postSticky(response);  
    }

    @Override
    public void onResponse(Call call, Response httpResponse) throws IOException {
        // 将响应结果post
        ApiResponse response = new ApiResponse(request);
        // 响应值
        response.setHttpRequest(call.request());
        response.setHttpResponse(httpResponse);
        // The body is consumed in both branches: the image stream is decoded and the response
        // closed, while string() reads the whole body and closes it.
        MediaType contentType = httpResponse.body().contentType();
        // 判断是否为图片，是的话做转换
        if (contentType != null && "image".equals(contentType.type())) {
            response.setBitmap(BitmapFactory.decodeStream(httpResponse.body().byteStream()));
            httpResponse.close();
        } else {
            response.setResponseString(httpResponse.body().string());
        }
        // Only status 200 counts as success, so a 201 or a 404 still gets its body attached but
        // also gets a ServerException. Both paths post sticky, so EventBus keeps this as the
        // latest ApiResponse for subscribers that register later.
        if (httpResponse.code() != HttpURLConnection.HTTP_OK) {
            // 设置异常
            response.setException(new ServerException(httpResponse.code()));
            EventBus.getDefault().postSticky(response);  
        } else {
            LogUtil.debug("H", "成功：" + response.getResponseString());
            EventBus.getDefault().postSticky(response);  
        }
    }
}
