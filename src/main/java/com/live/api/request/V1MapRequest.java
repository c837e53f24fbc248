/*
 * Sends a CAD calculation to a module-specific path. Parameters are collected in a map, either one
 * at a time with put or copied from a V1Param by reflection. execute then sends them with ULTOKEN,
 * ULTID and a signature. Replies carry code 104 and parse as JsonData<CalVo>. put and fromParam
 * must run before execute, because the map is only read there.
 */
package com.live.api.request;

import com.google.gson.reflect.TypeToken;
import com.live.api.ApiRequest;
import com.live.api.ResponseCallback;
import com.live.api.SessionStore;
import com.live.api.SignInterceptor;
import com.live.event.ApiResponse;
import com.live.util.HttpRequest;
import com.live.vo.CalVo;
import com.live.vo.JsonData;
import com.live.vo.V1Param;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * CAD 计算
 *
 */
public class V1MapRequest implements ApiRequest {
    /**
     * 模块类型
     */
    private int moduleType;
    /**
     * 模块id
     */
    private int moduleId;
    /**
     * Keys are unique, so a later put or copied field with the same name replaces the earlier
     * value.
     */
    private Map<String, Object> params = new HashMap<>();

    public static boolean matches(ApiResponse response) {
        return response.getRequest().getCode() == 104;
    }

    public V1MapRequest(int moduleType, int moduleId) {
        this.moduleType = moduleType;
        this.moduleId = moduleId;
    }

    /**
     * 增加参数
     * @param key
     * @param value
     * @return
     */
    public V1MapRequest put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    /**
     * 从参数类拷贝属性
     * @param v1Param
     * @return
     */
    public V1MapRequest fromParam(V1Param v1Param) {
        // Only fields declared on the runtime class of v1Param are copied, not inherited ones.
        // projectName is skipped and projectId is sent as id. Fields whose value is null, or that
        // could not be read, are left out.
        for (Field field : v1Param.getClass().getDeclaredFields()) {
            if ("projectName".equals(field.getName())) {
                continue;
            }
            // setAccessible lets private fields be read; without it, field.get on a private field
            // would throw IllegalAccessException.
            field.setAccessible(true);
            Object value = null;
            try {
                value = field.get(v1Param);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            if (value != null) {
                if ("projectId".equals(field.getName())) {
                    put("id", value);
                } else
                    put(field.getName(), value);
            }
        }
        return this;
    }

    @Override
    public void execute() {
        // moduleType 3 and moduleId 12 give a path ending in v1/m3/12.
        HttpRequest req = HttpRequest.create(String.format("https://api-host.example/api/v1/m%d/%d",
                moduleType, moduleId))
                .addHeader("ULTOKEN", SessionStore.getUlToken())
                .addHeader("ULTID", SessionStore.getUlId());
        if (!params.isEmpty()) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                req.addParam(entry.getKey(), entry.getValue());
            }
        }
        // 加签名
        req.setPreSendListener(new SignInterceptor());
        req.execute(new ResponseCallback(this));
    }

    @Override
    public Type getResultType() {
        return new TypeToken<JsonData<CalVo>>() {
        }.getType();
    }

    @Override
    public int getCode() {
        return 104;
    }
}
