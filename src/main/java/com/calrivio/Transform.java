package com.calrivio;

/**
 * Position, size, scale, skew and rotation of a node, with its local and world matrices. Setters
 * in GNode change the fields and bump _localID; updateTransform rebuilds the matrices lazily.
 * Coordinates are y down, angles in degrees, pivots fractions of the size.
 */
public class Transform {
    /** Parent of root nodes: identity world matrix, _worldID stays 0. */
    public static final Transform IDENTITY = new Transform();

    public float x = 0;
    public float y = 0;
    public float width = 0;
    public float height = 0;
    public float scaleX = 1;
    public float scaleY = 1;
    public float skewX = 0;
    public float skewY = 0;
    public float rotation = 0;
    public float pivotX = 0;
    public float pivotY = 0;
    /** Extra scale about the centre of the box, used when mode is 1 (button press effect). */
    public float centerScale = 1;
    public int mode = 0;
    /** True: the pivot sits at (x, y). False: (x, y) is the top-left corner and the pivot only
     * centres rotation, skew and scale. */
    public boolean asAnchor = false;
    public boolean _skewDirty = true;

    /** Bumped on every local change. */
    public int _localID = 0;
    /** _worldID of the parent the world matrix was built from; -1 forces a rebuild. */
    public int _parentID = -1;
    /** Bumped whenever the world matrix is recomputed. */
    public int _worldID = 0;

    public Matrix worldTransform = new Matrix();
    private final Matrix m_localTransform = new Matrix();
    private int m_currentLocalID = -1;

    // cos/sin of rotation+skewY and rotation-skewX, for the angles in m_rotation, m_skewX, m_skewY.
    private float m_cx = 1, m_sx = 0, m_cy = 1, m_sy = 0;
    private float m_rotation = 0, m_skewX = 0, m_skewY = 0;

    public void updateTransform(Transform parent) {
        boolean localChanged = false;
        if (m_currentLocalID != _localID) {
            m_currentLocalID = _localID;
            updateLocal();
            localChanged = true;
        }
        if (localChanged || _parentID != parent._worldID) {
            _parentID = parent._worldID;
            worldTransform.setMultiply(parent.worldTransform, m_localTransform);
            _worldID++;
        }
    }

    private void updateLocal() {
        if (_skewDirty || m_rotation != rotation || m_skewX != skewX || m_skewY != skewY) {
            _skewDirty = false;
            m_rotation = rotation;
            m_skewX = skewX;
            m_skewY = skewY;
            m_cx = (float) Math.cos(Math.toRadians(rotation + skewY));
            m_sx = (float) Math.sin(Math.toRadians(rotation + skewY));
            m_cy = (float) Math.cos(Math.toRadians(rotation - skewX));
            m_sy = (float) Math.sin(Math.toRadians(rotation - skewX));
        }
        Matrix lt = m_localTransform;
        float a = m_cx * scaleX;
        float b = m_sx * scaleX;
        float c = -m_sy * scaleY;
        float d = m_cy * scaleY;
        float ox = pivotX * width;
        float oy = pivotY * height;
        float px = asAnchor ? x : x + ox;
        float py = asAnchor ? y : y + oy;
        // local = T(px, py) * RSK * T(-ox, -oy)
        float tx = px - (a * ox + c * oy);
        float ty = py - (b * ox + d * oy);
        if (mode == 1 && centerScale != 1) {
            // local = local * T(cx, cy) * S(centerScale) * T(-cx, -cy)
            float k = centerScale;
            float dx = width * 0.5f * (1 - k);
            float dy = height * 0.5f * (1 - k);
            tx += a * dx + c * dy;
            ty += b * dx + d * dy;
            a *= k;
            b *= k;
            c *= k;
            d *= k;
        }
        lt.a = a;
        lt.b = b;
        lt.c = c;
        lt.d = d;
        lt.tx = tx;
        lt.ty = ty;
    }
}
