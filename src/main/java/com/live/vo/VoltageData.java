/*
 * A serializable record of values at one voltage. u is an Integer, ax a String, and the rest
 * Doubles. All are boxed, so a missing value reads as null. Unboxing a getter's result into a
 * primitive then throws NullPointerException.
 */
package com.live.vo;

import java.io.Serializable;

/**
 * 一组数据中某个电压下的结果
 */
public class VoltageData implements Serializable {
    private Integer u;
    private Double w;
    private Double i;
    private Double h;
    private Double z;
    private Double j;
    private Double c;
    private Double c1;
    private Double c2;
    private String ax;
    private Double v;

    public Integer getU() {
        return u;
    }

    public Double getW() {
        return w;
    }

    public Double getI() {
        return i;
    }

    public Double getH() {
        return h;
    }

    public Double getZ() {
        return z;
    }

    public Double getJ() {
        return j;
    }

    public Double getC() {
        return c;
    }

    public Double getC1() {
        return c1;
    }

    public Double getC2() {
        return c2;
    }

    public String getAx() {
        return ax;
    }

    public Double getV() {
        return v;
    }
}
