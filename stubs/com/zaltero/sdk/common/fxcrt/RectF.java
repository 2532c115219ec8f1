/*
 * Stand-in for the closed PDF SDK: a rectangle in PDF space (y grows upwards, so top > bottom).
 */
package com.zaltero.sdk.common.fxcrt;

public class RectF {
    public float left;
    public float bottom;
    public float right;
    public float top;

    public RectF() {
    }

    public RectF(float left, float bottom, float right, float top) {
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        this.top = top;
    }

    public float getLeft() {
        return left;
    }

    public float getBottom() {
        return bottom;
    }

    public float getRight() {
        return right;
    }

    public float getTop() {
        return top;
    }
}
