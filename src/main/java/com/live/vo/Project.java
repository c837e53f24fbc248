/*
 * A serializable project record. Its fields are set by the constructor or filled from elsewhere,
 * and read through getters. Being Serializable, it can be put into a Bundle or Intent.
 */
package com.live.vo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 项目
 */
public class Project implements Serializable {
    /**
     * Boxed Integers may be null, as may step_count.
     */
    private Integer id;
    private String name;
    private Integer type;
    private String create_time;
    /**
     * 最后完成的计算步骤，0 表示尚未计算
     */
    private int step;
    /**
     * 计算次数
     */
    private Integer step_count;
    /**
     * step is 0 and complete false unless set elsewhere, since the constructor leaves them at Java
     * defaults.
     */
    private boolean complete;

    /**
     * 刚创建的项目
     */
    public Project(Integer id, String name, Integer type) {
        this.id = id;
        this.name = name;
        this.type = type;
        // Stamped with the device's local time at creation, in 24-hour form.
        this.create_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getType() {
        return type;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getStep() {
        return step;
    }

    public Integer getStep_count() {
        return step_count;
    }

    public boolean isComplete() {
        return complete;
    }

    /**
     * 计算方法名称
     */
    public String getTypeString() {
        // A type of 3 gives "EII3", and a null type gives an empty string.
        return type == null ? "" : "EII" + type;
    }
}
