/*
 * Holds a project's name, type and id alongside about thirty numeric values as one mutable,
 * serializable value object. The constructor sets only the name and type, and every other field
 * stays null until its setter is called. The getters and setters read and write single fields with
 * no checks or derived values, so callers decide which fields are filled and in what order.
 * toString prints every field, nulls included.
 */
package com.live.vo;

import java.io.Serializable;

/**
 * Every field is a boxed Integer or Double rather than a primitive, so a value that was never set
 * reads back as null instead of 0 or 0.0, and callers can tell "unset" from "zero".
 */
public class V1Param implements Serializable {

    /**
     * The constructor does not set this field, so it stays null until setProjectId is called.
     */
    private Integer projectId;

    private String projectName;

    private Integer type;

    private Integer step;

    /**
     * The fields from here through f carry no initializer and start null by the language default,
     * the same as the explicitly initialized fields below.
     */
    private Integer n6;

    private Integer n1;

    private Double d2;

    private Double g;

    private Integer n;

    private Integer t;

    private Integer f;

    /**
     * The "= null" initializers only restate the default, so they change nothing. From here to the
     * end of the field list, each field likewise starts null.
     */
    private Integer n5 = null;
    private Double l2 = null;
    private Double b2 = null;
    private Double a0 = null;
    private Double h0 = null;
    private Double b3 = null;
    private Double d1 = null;
    private Integer l1 = null;
    private Integer u = null;
    private Double s9 = null;
    private Double b7 = null;
    private Double t6 = null;
    private Double ee0 = null;
    private Double ee1 = null;
    private Double cc0 = null;
    private Double cc1 = null;
    private Double vv = null;
    private Double jj = null;
    private Double v2 = null;
    private Double a02 = null;
    private Double b02 = null;
    private Double a01 = null;
    private Double b01 = null;
    private Double b4 = null;


    /**
     * This is the only constructor, so every instance starts with just projectName and type set;
     * the class has no no-argument constructor. Either argument may be null, because nothing here
     * checks them.
     */
    public V1Param(String projectName, Integer type) {
        this.projectName = projectName;
        this.type = type;
    }


    /**
     * Like every getter here, this returns the stored reference as is. Assigning a null result to
     * a primitive int or double unboxes it and throws a NullPointerException.
     */
    public Integer getProjectId() {
        return projectId;
    }

    public void setProjectId(Integer projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getStep() {
        return step;
    }

    public void setStep(Integer step) {
        this.step = step;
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

    /**
     * A Double getter such as this one returns null for an unset value. Arithmetic on the result
     * therefore needs a null check first, or it fails on unboxing.
     */
    public Double getD2() {
        return d2;
    }

    public void setD2(Double d2) {
        this.d2 = d2;
    }

    public Double getG() {
        return g;
    }

    public void setG(Double g) {
        this.g = g;
    }

    public Integer getN() {
        return n;
    }

    public void setN(Integer n) {
        this.n = n;
    }

    public Integer getT() {
        return t;
    }

    public void setT(Integer t) {
        this.t = t;
    }

    public Integer getF() {
        return f;
    }

    public void setF(Integer f) {
        this.f = f;
    }

    public Integer getN5() {
        return n5;
    }

    /**
     * Setters accept null, which puts the field back in the unset state. No setter checks a range
     * or rejects any value.
     */
    public void setN5(Integer n5) {
        this.n5 = n5;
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

    public Double getD1() {
        return d1;
    }

    public void setD1(Double d1) {
        this.d1 = d1;
    }

    public Integer getL1() {
        return l1;
    }

    public void setL1(Integer l1) {
        this.l1 = l1;
    }

    public Integer getU() {
        return u;
    }

    public void setU(Integer u) {
        this.u = u;
    }

    public Double getS9() {
        return s9;
    }

    public void setS9(Double s9) {
        this.s9 = s9;
    }

    public Double getB7() {
        return b7;
    }

    public void setB7(Double b7) {
        this.b7 = b7;
    }

    public Double getT6() {
        return t6;
    }

    public void setT6(Double t6) {
        this.t6 = t6;
    }

    public Double getEe0() {
        return ee0;
    }

    public void setEe0(Double ee0) {
        this.ee0 = ee0;
    }

    public Double getEe1() {
        return ee1;
    }

    public void setEe1(Double ee1) {
        this.ee1 = ee1;
    }

    public Double getCc0() {
        return cc0;
    }

    public void setCc0(Double cc0) {
        this.cc0 = cc0;
    }

    public Double getCc1() {
        return cc1;
    }

    public void setCc1(Double cc1) {
        this.cc1 = cc1;
    }

    public Double getVv() {
        return vv;
    }

    public void setVv(Double vv) {
        this.vv = vv;
    }

    public Double getJj() {
        return jj;
    }

    public void setJj(Double jj) {
        this.jj = jj;
    }

    public Double getV2() {
        return v2;
    }

    public void setV2(Double v2) {
        this.v2 = v2;
    }

    public Double getA02() {
        return a02;
    }

    public void setA02(Double a02) {
        this.a02 = a02;
    }

    public Double getB02() {
        return b02;
    }

    public void setB02(Double b02) {
        this.b02 = b02;
    }

    public Double getA01() {
        return a01;
    }

    public void setA01(Double a01) {
        this.a01 = a01;
    }

    public Double getB01() {
        return b01;
    }

    public void setB01(Double b01) {
        this.b01 = b01;
    }

    public Double getB4() {
        return b4;
    }

    public void setB4(Double b4) {
        this.b4 = b4;
    }

    @Override
    public String toString() {
        // Concatenating a null field yields the text "null", so unset fields stay visible. For
        // example, new V1Param("A", 1) renders as V1Param{projectId=null, projectName='A', type=1,
        // step=null, ...}, and only projectName is wrapped in quotes.
        return "V1Param{" +
                "projectId=" + projectId +
                ", projectName='" + projectName + '\'' +
                ", type=" + type +
                ", step=" + step +
                ", n6=" + n6 +
                ", n1=" + n1 +
                ", d2=" + d2 +
                ", g=" + g +
                ", n=" + n +
                ", t=" + t +
                ", f=" + f +
                ", n5=" + n5 +
                ", l2=" + l2 +
                ", b2=" + b2 +
                ", a0=" + a0 +
                ", h0=" + h0 +
                ", b3=" + b3 +
                ", d1=" + d1 +
                ", l1=" + l1 +
                ", u=" + u +
                ", s9=" + s9 +
                ", b7=" + b7 +
                ", t6=" + t6 +
                ", ee0=" + ee0 +
                ", ee1=" + ee1 +
                ", cc0=" + cc0 +
                ", cc1=" + cc1 +
                ", vv=" + vv +
                ", jj=" + jj +
                ", v2=" + v2 +
                ", a02=" + a02 +
                ", b02=" + b02 +
                ", a01=" + a01 +
                ", b01=" + b01 +
                ", b4=" + b4 +
                '}';
    }
}
