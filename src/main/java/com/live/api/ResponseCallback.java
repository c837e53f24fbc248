package com.live.api;

import android.graphics.BitmapFactory;

import b.ac;
import b.e;
import b.f;
import b.v;

import com.live.event.ApiResponse;
import com.live.exception.ServerException;
import com.live.util.LogUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

/**
 * 请求回调
 *
 */
public class ResponseCallback implements f {
    /**
     * 对应的请求
     */
    private ApiRequest request;

    public ResponseCallback(ApiRequest request) {
        this.request = request;
    }

    @Override
    public void a(e call, IOException e) {
        LogUtil.debug("H", "异常：" + e.getMessage());
        // 将错误消息post
        ApiResponse response = new ApiResponse(request);
        response.setResponse(call.a());
        response.setException(e);
        EventBus.getDefault().d(response);  
    }

    @Override
    public void a(e call, ac responseBody) throws IOException {
        // 将响应结果post
        ApiResponse response = new ApiResponse(request);
        // 响应值
        response.setResponse(call.a());
        response.setResponseBody(responseBody);
        v mt = responseBody.e().a();
        // 判断是否为图片，是的话做转换
        if (mt != null && "image".equals(mt.a())) {
            response.setBitmap(BitmapFactory.decodeStream(response.getResponseBody().e().c()));
        } else {
            response.setResponseString(responseBody.e().e());
        }
        if (responseBody.b() != 200) {
            // 设置异常
            response.setException(new ServerException(responseBody.b()));
            EventBus.getDefault().d(response);  
        } else {
            LogUtil.debug("H", "成功：" + response.getResponseString());
            EventBus.getDefault().d(response);  
        }
    }
}
