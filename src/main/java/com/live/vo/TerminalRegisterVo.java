/*
 * Mutable holder of two strings, tid and pk; with no no-argument constructor, every instance is
 * created by passing both values, which may still be null.
 */
package com.live.vo;

public class TerminalRegisterVo {
    private String tid;

    private String pk;

    public TerminalRegisterVo(String tid, String pk) {
        this.tid = tid;
        this.pk = pk;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }
}
