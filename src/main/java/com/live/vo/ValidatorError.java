/*
 * A read-only pair of field name and message for one validation error.
 */
package com.live.vo;

/**
 * 参数校验错误：字段名和提示
 */
public class ValidatorError {
    private String name;
    private String tip;

    public String getName() {
        return name;
    }

    public String getTip() {
        return tip;
    }
}
