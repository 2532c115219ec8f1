/*
 * Stand-in for the closed PDF SDK: a point in PDF space.
 */
package com.zaltero.sdk.common.fxcrt;

public class PointF {
    private final float x;
    private final float y;

    public PointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
