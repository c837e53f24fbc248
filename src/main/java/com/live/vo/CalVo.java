/*
 * Serializable bean that carries many loosely related numeric values for a calculation, together
 * with a list of GroupData rows. Each constructor fills only one subset of fields and leaves the
 * rest null, so which getters return values depends on the constructor used, and the remaining
 * fields are filled through setters. Most fields are wrapper types that may be null, but the a01,
 * a02, b01, b02 and tT1 getters unbox to primitive double.
 */
package com.live.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization also writes the tT6, lL2 and groupDatas lists, so the list implementations
 * and their elements must be serializable; GroupData implements Serializable.
 */
public class CalVo implements Serializable {
    private Integer f0;
    private Integer f1;

    private Double d2;
    private Integer n;
    private Double t;
    private Double t6;
    private Integer f;
    private Double g0;
    private Double m1;
    private Double l2;
    private Double b2;
    private Double a0;
    private Double l0;
    private Double g;

    private Double t3;

    private Integer n6;
    private Integer n1;

    /**
     * h0 and b3, like s8 through x0 and groupDatas further down, are set by no constructor, so
     * they stay null until their setters are called.
     */
    private Double h0;


    private Double b3;

    private Double tT1;


    private Integer l1;
    private Double g1;
    private Double y;
    private Double q1;
    private Double p;
    private Double p2;
    private Double p3;
    private Double d1;
    private Double u0;
    private Integer u;
    private Double w;
    private Double i;
    private Double h;
    private Double z;
    private Double j;
    private Double c2;
    private Double v2;
    private String ax;
    private Double v;

    private Double s8;
    private Double s9;
    private Double vv;
    private Integer w0;
    private Double wx;
    private Double zh;
    private Double b7;
    private Double x0;

    /**
     * tT6 and lL2 hold whatever list references are passed in; only the four-argument constructor
     * and the setters assign them.
     */
    private List<Double> tT6;
    private List<Double> lL2;

    /**
     * a01 to b02 are Double fields, but the constructor and setters take primitive double and the
     * getters return one, so values are boxed on write and unboxed on read.
     */
    private Double a01;
    private Double a02;

    private Double b01;

    private Double b02;

    private List<GroupData> groupDatas;


    /**
     * Leaves every field null, so every value has to come through a setter.
     */
    public CalVo() {
    }

    /**
     * Argument order here is f0, f1, t6, t, n, g, d2, n6, n1; the eight-argument form further down
     * takes d2 before n instead, so similar-looking calls must follow each form's own order.
     */
    public CalVo(Integer f0, Integer f1, Double t6, Double t, Integer n, Double g, Double d2, Integer n6, Integer n1) {
        this.f0 = f0;
        this.f1 = f1;
        this.t6 = t6;
        this.t = t;
        this.n = n;
        this.g = g;
        this.d2 = d2;
        this.n6 = n6;
        this.n1 = n1;
    }

    /**
     * Keeps both lists by reference, so later changes to the caller's lists show through getTT6
     * and getLL2.
     */
    public CalVo(List<Double> tT6,List<Double> lL2,Double g0,Double m1) {
        this.tT6 = tT6;
        this.lL2 = lL2;
        this.g0 = g0;
        this.m1 = m1;
    }

    /**
     * Largest constructor: it sets d2 through n1 in one call and leaves f0, f1, t6, tT1 and the
     * l1, u and a01 groups null.
     */
    public CalVo(Double d2, Integer n, Double t, Integer f, Double g0, Double m1, Double l2, Double b2, Double a0, Double l0, Double g, Double t3, Integer n6, Integer n1) {
        this.d2 = d2;
        this.n = n;
        this.t = t;
        this.f = f;
        this.g0 = g0;
        this.m1 = m1;
        this.l2 = l2;
        this.b2 = b2;
        this.a0 = a0;
        this.l0 = l0;
        this.g = g;
        this.t3 = t3;
        this.n6 = n6;
        this.n1 = n1;
    }

    /**
     * Overloads are chosen by parameter type: new CalVo(1, 2.0) picks this one, but new CalVo(1,
     * 2) does not compile, because an int literal cannot be boxed to Double.
     */
    public CalVo(Integer l1, Double t6) {
        this.l1 = l1;
        this.t6 = t6;
    }

    /**
     * This form and the (u, w, ...) form both take an Integer and eight more values, differing
     * only at the eighth place (Double d1 here, String ax there); a bare null in that place
     * matches both and fails to compile as ambiguous unless it is cast.
     */
    public CalVo(Integer l1, Double g1, Double y, Double q1, Double p, Double p2, Double p3, Double d1, Double u0) {
        this.l1 = l1;
        this.g1 = g1;
        this.y = y;
        this.q1 = q1;
        this.p = p;
        this.p2 = p2;
        this.p3 = p3;
        this.d1 = d1;
        this.u0 = u0;
    }

    public CalVo(Integer u, Double w, Double i, Double h, Double z, Double j, Double c2, String ax, Double v) {
        this.u = u;
        this.w = w;
        this.i = i;
        this.h = h;
        this.z = z;
        this.j = j;
        this.c2 = c2;
        this.ax = ax;
        this.v = v;
    }

    /**
     * v2 is assigned only here or through setV2.
     */
    public CalVo(Integer f0, Integer f1, Double d2, Integer n, Double t, Double g, Integer n6, Double v2) {
        this.f0 = f0;
        this.f1 = f1;
        this.d2 = d2;
        this.n = n;
        this.t = t;
        this.g = g;
        this.n6 = n6;
        this.v2 = v2;
    }

    /**
     * The primitive a01 to b02 arguments are boxed into the Double fields, so after this
     * constructor their getters cannot hit a null.
     */
    public CalVo(Integer f0, Integer f1, Integer n, Double t, Double g, Integer n6, double a01, double a02, double b01, double b02) {
        this.f0 = f0;
        this.f1 = f1;
        this.n = n;
        this.t = t;
        this.g = g;
        this.n6 = n6;
        this.a01 = a01;
        this.a02 = a02;
        this.b01 = b01;
        this.b02 = b02;


    }

    /**
     * tT1 is assigned by this constructor and by no other.
     */
    public CalVo(Integer f, Double g0, Double m1, Double l2, Double tT1) {
        this.f = f;
        this.g0 = g0;
        this.m1 = m1;
        this.l2 = l2;
        this.tT1 = tT1;
    }


    public Integer getF0() {
        return f0;
    }

    public void setF0(Integer f0) {
        this.f0 = f0;
    }

    public Integer getF1() {
        return f1;
    }

    public void setF1(Integer f1) {
        this.f1 = f1;
    }


    public List<Double> getTT6() {
        return tT6;
    }

    public void setTT6(List<Double> tT6) {
        this.tT6 = tT6;
    }

    public List<Double> getLL2() {
        return lL2;
    }

    public void setLL2(List<Double> lL2) {
        this.lL2 = lL2;
    }

    public Double getD2() {
        return d2;
    }

    public void setD2(Double d2) {
        this.d2 = d2;
    }

    public Double getT6() {
        return t6;
    }

    public void setT6(Double t6) {
        this.t6 = t6;
    }

    public Integer getN() {
        return n;
    }

    public void setN(Integer n) {
        this.n = n;
    }

    public Double getT() {
        return t;
    }

    public void setT(Double t) {
        this.t = t;
    }

    public Integer getF() {
        return f;
    }

    public void setF(Integer f) {
        this.f = f;
    }

    public Double getG0() {
        return g0;
    }

    public void setG0(Double g0) {
        this.g0 = g0;
    }

    public Double getM1() {
        return m1;
    }

    public void setM1(Double m1) {
        this.m1 = m1;
    }

    public Double getL2() {
        return l2;
    }

    public void setL2(Double l2) {
        this.l2 = l2;
    }

    public Double getB2() {
        return b2;
    }

    public void setB2(Double b2) {
        this.b2 = b2;
    }

    public Double getA0() {
        return a0;
    }

    public void setA0(Double a0) {
        this.a0 = a0;
    }

    public Double getL0() {
        return l0;
    }

    public void setL0(Double l0) {
        this.l0 = l0;
    }

    public Double getG() {
        return g;
    }

    public void setG(Double g) {
        this.g = g;
    }

    public Double getT3() {
        return t3;
    }

    public void setT3(Double t3) {
        this.t3 = t3;
    }

    public Integer getN6() {
        return n6;
    }

    public void setN6(Integer n6) {
        this.n6 = n6;
    }

    public Integer getN1() {
        return n1;
    }

    public void setN1(Integer n1) {
        this.n1 = n1;
    }

    public Double getH0() {
        return h0;
    }

    public void setH0(Double h0) {
        this.h0 = h0;
    }

    public Double getB3() {
        return b3;
    }

    public void setB3(Double b3) {
        this.b3 = b3;
    }

    public Integer getL1() {
        return l1;
    }

    public void setL1(Integer l1) {
        this.l1 = l1;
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

    public Double getD1() {
        return d1;
    }

    public void setD1(Double d1) {
        this.d1 = d1;
    }

    public Double getU0() {
        return u0;
    }

    public void setU0(Double u0) {
        this.u0 = u0;
    }

    public Integer getU() {
        return u;
    }

    public void setU(Integer u) {
        this.u = u;
    }

    public Double getW() {
        return w;
    }

    public void setW(Double w) {
        this.w = w;
    }

    public Double getI() {
        return i;
    }

    public void setI(Double i) {
        this.i = i;
    }

    public Double getH() {
        return h;
    }

    public void setH(Double h) {
        this.h = h;
    }

    public Double getZ() {
        return z;
    }

    public void setZ(Double z) {
        this.z = z;
    }

    public Double getJ() {
        return j;
    }

    public void setJ(Double j) {
        this.j = j;
    }

    public Double getC2() {
        return c2;
    }

    public void setC2(Double c2) {
        this.c2 = c2;
    }

    public String getAx() {
        return ax;
    }

    public void setAx(String ax) {
        this.ax = ax;
    }

    public Double getV() {
        return v;
    }

    public void setV(Double v) {
        this.v = v;
    }


    public Double getS8() {
        return s8;
    }

    public void setS8(Double s8) {
        this.s8 = s8;
    }

    public Double getS9() {
        return s9;
    }

    public void setS9(Double s9) {
        this.s9 = s9;
    }

    /**
     * Under the JavaBeans naming rule, getVV, getWX, getZH, getTT6, getLL2 and getTT1 map to
     * properties named VV, WX, ZH, TT6, LL2 and TT1, because names that start with two capitals
     * are not lower-cased.
     */
    public Double getVV() {
        return vv;
    }

    public void setVV(Double vv) {
        this.vv = vv;
    }

    public Integer getW0() {
        return w0;
    }

    public void setW0(Integer w0) {
        this.w0 = w0;
    }

    public Double getWX() {
        return wx;
    }

    public void setWX(Double wx) {
        this.wx = wx;
    }

    public Double getZH() {
        return zh;
    }

    public void setZH(Double zh) {
        this.zh = zh;
    }

    public Double getB7() {
        return b7;
    }

    public void setB7(Double b7) {
        this.b7 = b7;
    }

    public Double getX0() {
        return x0;
    }

    public void setX0(Double x0) {
        this.x0 = x0;
    }

    public Double getV2() {
        return v2;
    }

    public void setV2(Double v2) {
        this.v2 = v2;
    }

    /**
     * Unboxes a01, so call it only after the ten-argument constructor or setA01 has set a value; a
     * null field throws NullPointerException here, and the same holds for getA02, getB01 and
     * getB02.
     */
    public double getA01() {
        return a01;
    }

    public void setA01(double a01) {
        this.a01 = a01;
    }

    public double getA02() {
        return a02;
    }

    public void setA02(double a02) {
        this.a02 = a02;
    }

    public double getB01() {
        return b01;
    }

    public void setB01(double b01) {
        this.b01 = b01;
    }

    public double getB02() {
        return b02;
    }

    public void setB02(double b02) {
        this.b02 = b02;
    }

    /**
     * Unboxes tT1 to a primitive, so it needs the five-argument constructor to have run first; if
     * the field is null, the call throws NullPointerException.
     */
    public double getTT1() {
        return tT1;
    }

    public void setTT1(double tT1) {
    }

    /**
     * Returns the stored list reference as it is; setGroupDatas likewise keeps the caller's list.
     */
    public List<GroupData> getGroupDatas() {
        return groupDatas;
    }

    public void setGroupDatas(List<GroupData> groupDatas) {
        this.groupDatas = groupDatas;
    }
}
