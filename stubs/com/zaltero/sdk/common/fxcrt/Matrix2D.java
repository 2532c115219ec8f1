/*
 * Stand-in for the closed PDF SDK: a PDF transformation matrix [a b c d e f], mapping (x, y) to
 * (a*x + c*y + e, b*x + d*y + f).
 */
package com.zaltero.sdk.common.fxcrt;

import android.graphics.Matrix;

public class Matrix2D {
    public final float a, b, c, d, e, f;

    public Matrix2D(float a, float b, float c, float d, float e, float f) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
    }

    public Matrix toMatrix() {
        Matrix matrix = new Matrix();
        matrix.setValues(new float[]{a, c, e, b, d, f, 0, 0, 1});
        return matrix;
    }
}
