/*
 * Mutable pair of primitive doubles t6 and l2; the only constructor requires both, so neither can
 * ever be null.
 */
package com.live.vo;

public class T6L2Vo {
    private double t6;
    private double l2;

    public T6L2Vo(double t6, double l2) {
        this.t6 = t6;
        this.l2 = l2;
    }

    public double getT6() {
        return t6;
    }

    public void setT6(double t6) {
        this.t6 = t6;
    }

    public double getL2() {
        return l2;
    }

    public void setL2(double l2) {
        this.l2 = l2;
    }
}
