/*
 * Serializable bean that holds one group's set of numeric values plus a list of VoltageData
 * entries. The many-argument constructor fills almost every scalar at once, and the rest is set
 * through setters. Most fields are nullable wrappers, while r8 and x8 are primitive doubles that
 * can never be null.
 */
package com.live.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 分组数据
 */
public class GroupData  implements Serializable {
    /**
     * i1 is set by neither constructor; it changes only through setI1.
     */
    private Integer i1;

    private Integer l1;
    private Double d1;
    private Double d;
    private Double g1;
    private Double y;
    private Double y1;
    private Double y2;
    private Double q1;
    private Double p;
    private Double p2;
    private Double p3;
    private Double p1;
    private Double p4;
    private Double p5;
    private Double u0;
    /**
     * The constructor does not set iII.
     */
    private Double iII;
    private Double r0;
    private Double r1;
    private Double r3;
    private Double x1;
    private Double x3;
    private Double x6;
    private Double z1;
    private Double c5;
    private Double p0;
    private Double u2;
    private Double r7;
    private Double x7;


    /**
     * Not set by any constructor, so it stays null until setVoltageDatas stores a list; the
     * reference is kept as passed in.
     */
    private List<VoltageData> voltageDatas;
    /**
     * r8 and x8 are primitive, so with the no-argument constructor they read as 0.0, while every
     * wrapper field reads as null.
     */
    private double r8;
    private double x8;

    public GroupData() {
    }

    /**
     * Takes all values as primitives and boxes them into the wrapper fields, so after this call
     * none of them is null except i1, iII and voltageDatas. Apart from the leading int, every
     * parameter is a double, so two swapped arguments still compile; mind the order p, p2, p3, p1,
     * p4, p5 and r0, r1, r3 followed by x1, x3, x6.
     */
    public GroupData(int l1, double d1, double d, double g1, double y, double y1, double y2, double q1, double p, double p2, double p3, double p1, double p4, double p5, double u0, double r0, double r1, double r3, double x1, double x3, double x6, double z1, double c5, double p0, double u2, double r7, double x7, double r8, double x8) {
        this.l1 = l1;
        this.d1 = d1;
        this.d = d;
        this.g1 = g1;
        this.y = y;
        this.y1 = y1;
        this.y2 = y2;
        this.q1 = q1;
        this.p = p;
        this.p2 = p2;
        this.p3 = p3;
        this.p1 = p1;
        this.p4 = p4;
        this.p5 = p5;
        this.u0 = u0;
        this.r0 = r0;
        this.r1 = r1;
        this.r3 = r3;
        this.x1 = x1;
        this.x3 = x3;
        this.x6 = x6;
        this.z1 = z1;
        this.c5 = c5;
        this.p0 = p0;
        this.u2 = u2;
        this.r7 = r7;
        this.x7 = x7;
        // r8 and x8 are stored as primitives with no boxing, unlike the fields above.
        this.r8 = r8;
        this.x8 = x8;
    }

    public Integer getL1() {
        return l1;
    }

    public void setL1(Integer l1) {
        this.l1 = l1;
    }

    public Double getD1() {
        return d1;
    }

    public void setD1(Double d1) {
        this.d1 = d1;
    }

    public Double getD() {
        return d;
    }

    public void setD(Double d) {
        this.d = d;
    }

    public Double getG1() {
        return g1;
    }

    public void setG1(Double g1) {
        this.g1 = g1;
    }

    public Double getY() {
        return y;
    }

    public void setY(Double y) {
        this.y = y;
    }

    public Double getY1() {
        return y1;
    }

    public void setY1(Double y1) {
        this.y1 = y1;
    }

    public Double getY2() {
        return y2;
    }

    public void setY2(Double y2) {
        this.y2 = y2;
    }

    public Double getQ1() {
        return q1;
    }

    public void setQ1(Double q1) {
        this.q1 = q1;
    }

    public Double getP() {
        return p;
    }

    public void setP(Double p) {
        this.p = p;
    }

    public Double getP2() {
        return p2;
    }

    public void setP2(Double p2) {
        this.p2 = p2;
    }

    public Double getP3() {
        return p3;
    }

    public void setP3(Double p3) {
        this.p3 = p3;
    }

    public Double getP1() {
        return p1;
    }

    public void setP1(Double p1) {
        this.p1 = p1;
    }

    public Double getP4() {
        return p4;
    }

    public void setP4(Double p4) {
        this.p4 = p4;
    }

    public Double getP5() {
        return p5;
    }

    public void setP5(Double p5) {
        this.p5 = p5;
    }

    public Double getU0() {
        return u0;
    }

    public void setU0(Double u0) {
        this.u0 = u0;
    }

    public Double getIII() {
        return iII;
    }

    public void setIII(Double iII) {
        this.iII = iII;
    }

    public Double getR0() {
        return r0;
    }

    public void setR0(Double r0) {
        this.r0 = r0;
    }

    public Double getR1() {
        return r1;
    }

    public void setR1(Double r1) {
        this.r1 = r1;
    }

    public Double getR3() {
        return r3;
    }

    public void setR3(Double r3) {
        this.r3 = r3;
    }

    public Double getX1() {
        return x1;
    }

    public void setX1(Double x1) {
        this.x1 = x1;
    }

    public Double getX3() {
        return x3;
    }

    public void setX3(Double x3) {
        this.x3 = x3;
    }

    public Double getX6() {
        return x6;
    }

    public void setX6(Double x6) {
        this.x6 = x6;
    }

    public Double getZ1() {
        return z1;
    }

    public void setZ1(Double z1) {
        this.z1 = z1;
    }

    public Double getC5() {
        return c5;
    }

    public void setC5(Double c5) {
        this.c5 = c5;
    }

    public Double getP0() {
        return p0;
    }

    public void setP0(Double p0) {
        this.p0 = p0;
    }

    public Double getU2() {
        return u2;
    }

    public void setU2(Double u2) {
        this.u2 = u2;
    }

    public Double getR7() {
        return r7;
    }

    public void setR7(Double r7) {
        this.r7 = r7;
    }

    public Double getX7() {
        return x7;
    }

    public void setX7(Double x7) {
        this.x7 = x7;
    }

    public Integer getI1() {
        return i1;
    }

    public void setI1(Integer i1) {
        this.i1 = i1;
    }

    /**
     * Returns a primitive, so a GroupData that never had r8 set gives 0.0 rather than null; getX8
     * behaves the same way.
     */
    public double getR8() {
        return r8;
    }

    public void setR8(double r8) {
        this.r8 = r8;
    }

    public double getX8() {
        return x8;
    }

    public void setX8(double x8) {
        this.x8 = x8;
    }

    public List<VoltageData> getVoltageDatas() {
        return voltageDatas;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list appear through
     * getVoltageDatas.
     */
    public void setVoltageDatas(List<VoltageData> voltageDatas) {
        this.voltageDatas = voltageDatas;
    }
}
