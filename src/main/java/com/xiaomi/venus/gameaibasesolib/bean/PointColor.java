package com.xiaomi.venus.gameaibasesolib.bean;

/**
 * One pixel's colour channels.
 */
public class PointColor {

    private final int r;
    private final int g;
    private final int b;
    private final int a;

    public PointColor(int r, int g, int b, int a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public int getR() {
        return r;
    }

    public int getG() {
        return g;
    }

    public int getB() {
        return b;
    }

    public int getA() {
        return a;
    }
}
