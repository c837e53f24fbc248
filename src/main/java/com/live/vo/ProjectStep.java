/*
 * A read-only record of one calculation step: its number, its creation time, and its parameter and
 * result JSON kept as raw strings.
 */
package com.live.vo;

/**
 * 项目的一次计算步骤：参数和结果都是 JSON
 */
public class ProjectStep {
    private int step;
    private String create_time;
    private String param;
    private String result;

    public int getStep() {
        return step;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getParam() {
        return param;
    }

    public String getResult() {
        return result;
    }
}
