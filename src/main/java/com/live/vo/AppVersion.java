/*
 * A read-only record of one published app version; nothing in this class sets its private fields.
 */
package com.live.vo;

/**
 * 发布的应用版本
 */
public class AppVersion {
    private int version_code;
    private String file_name;
    private String notes;
    private String uid;
    /**
     * 1 表示必须更新
     */
    private int force_update;

    public int getVersion_code() {
        return version_code;
    }

    public String getFile_name() {
        return file_name;
    }

    public String getNotes() {
        return notes;
    }

    public String getUid() {
        return uid;
    }

    public int getForce_update() {
        return force_update;
    }
}
