/*
 * Mutable bean that pairs a code string with an smsCenter string; both stay null until their
 * setters are called.
 */
package com.live.vo;

public class AuthCodeVo {
    private String code;
    private String smsCenter;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSmsCenter() {
        return smsCenter;
    }

    public void setSmsCenter(String smsCenter) {
        this.smsCenter = smsCenter;
    }
}
