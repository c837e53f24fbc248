package com.live.vo;

import java.io.Serializable;

/**
 * 项目
 */
public class Project implements Serializable {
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
    private boolean complete;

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
        return type == null ? "" : "EII" + type;
    }
}
