package com.calrivio;

import com.badlogic.gdx.math.Vector2;

/**
 * 2-D affine matrix: x' = a*x + c*y + tx, y' = b*x + d*y + ty. Starts as the identity.
 */
public class Matrix {
    public float a = 1;
    public float b = 0;
    public float c = 0;
    public float d = 1;
    public float tx = 0;
    public float ty = 0;

    private static final Vector2 s_temp = new Vector2();

    public Vector2 apply(float x, float y, Vector2 out) {
        out.set(a * x + c * y + tx, b * x + d * y + ty);
        return out;
    }

    /**
     * Maps a point back through the matrix. A zero scale gives infinite or NaN coordinates.
     */
    public Vector2 applyInverse(float x, float y, Vector2 out) {
        float id = 1 / (a * d - c * b);
        x -= tx;
        y -= ty;
        out.set((d * x - c * y) * id, (a * y - b * x) * id);
        return out;
    }

    /**
     * Same as applyInverse, into one vector shared by every caller: read it at once.
     */
    public Vector2 applyInverseTemp(float x, float y) {
        return applyInverse(x, y, s_temp);
    }

    /**
     * this = parent * local, so a point goes through local first.
     */
    void setMultiply(Matrix parent, Matrix local) {
        float pa = parent.a, pb = parent.b, pc = parent.c, pd = parent.d;
        float la = local.a, lb = local.b, lc = local.c, ld = local.d, ltx = local.tx, lty = local.ty;
        a = pa * la + pc * lb;
        b = pb * la + pd * lb;
        c = pa * lc + pc * ld;
        d = pb * lc + pd * ld;
        tx = pa * ltx + pc * lty + parent.tx;
        ty = pb * ltx + pd * lty + parent.ty;
    }
}
