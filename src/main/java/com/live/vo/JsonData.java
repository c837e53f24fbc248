/*
 * Response envelope carrying an integer status code, message, typed payload, count and list of
 * validator errors. Each status predicate compares getCode() with one of the five code constants,
 * and the error helpers read only the first entry of the error list.
 */
package com.live.vo;

import java.util.List;

public class JsonData<T> {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_NEED_LOGIN = -1;
    public static final int CODE_SIGN_ERROR = -2;
    public static final int CODE_VALIDATOR_ERROR = 1;
    public static final int CODE_CONTROLLER_ERROR = 2;

    private int code;
    private String msg;
    private T data;
    private int count;
    private List<ValidatorError> errors;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
    }

    public List<ValidatorError> getErrors() {
        return errors;
    }

    public void setErrors(List<ValidatorError> errors) {
    }

    /**
     * count is a primitive, so it reads 0 when never set.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isSignError() {
        return CODE_SIGN_ERROR == getCode();
    }

    public boolean needLogin() {
        return CODE_NEED_LOGIN == getCode();
    }

    /**
     * code is a primitive int that starts at 0, the same as CODE_SUCCESS, so a new instance
     * reports success.
     */
    public boolean isSuccess() {
        return getCode() == CODE_SUCCESS;
    }

    public boolean isValidatorError() {
        return CODE_VALIDATOR_ERROR == getCode();
    }

    public boolean isControllerError() {
        return CODE_CONTROLLER_ERROR == getCode();
    }

    /**
     * Returns null both when errors is null and when it is empty, so callers should check hasError
     * first.
     */
    public ValidatorError getFirstError() {
        if (null != errors && errors.size() > 0) {
            return errors.get(0);
        }
        return null;
    }

    public boolean hasError() {
        return null != errors && errors.size() > 0;
    }

    /**
     * With no errors, this returns a fixed fallback message instead of null, so callers can always
     * show the result.
     */
    public String getFirstErrorTip() {
        if (hasError()) {
            return getFirstError().getTip();
        }
        return "请求未知错误";
    }

    /**
     * Falls back to an empty string rather than null when there are no errors.
     */
    public String getFirstErrorName() {
        if (hasError()) {
            return getFirstError().getName();
        }
        return "";
    }
}
