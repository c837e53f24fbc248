package com.live.api;

import java.lang.reflect.Type;

/**
 * Api请求
 *
 */
public interface ApiRequest {

    /**
     * 执行请求
     */
    void execute();

    /**
     * 响应类型
     * @return
     */
    Type getResultType();

    /**
     * 请求码
     * @return
     */
    int getCode();
}
