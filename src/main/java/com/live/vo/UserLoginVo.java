/*
 * A read-only login result holding the result code and sid.
 */
package com.live.vo;

/**
 * 登录结果：result 0 登录成功，1 验证码登录成功，2 未在绑定设备登录，3 账号已在其他设备登录；sid 为会话令牌
 */
public class UserLoginVo {
    private int result;
    private String sid;

    public int getResult() {
        return result;
    }

    public String getSid() {
        return sid;
    }
}
