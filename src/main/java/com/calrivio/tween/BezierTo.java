package com.calrivio.tween;

/**
 * Moves the target along a cubic Bezier curve from its position (or a given start) through two
 * control points to the end point.
 */
class BezierTo extends FiniteAction {
    boolean m_fixedStart;
    float m_x0, m_y0;
    float m_x1, m_y1;
    float m_x2, m_y2;
    float m_x3, m_y3;

    BezierTo(float duration, float x1, float y1, float x2, float y2, float x3, float y3) {
        super(duration);
        m_x1 = x1;
        m_y1 = y1;
        m_x2 = x2;
        m_y2 = y2;
        m_x3 = x3;
        m_y3 = y3;
    }

    /** Starts at (x0, y0) instead of the target's position. */
    BezierTo from(float x0, float y0) {
        m_fixedStart = true;
        m_x0 = x0;
        m_y0 = y0;
        return this;
    }

    @Override
    public void onStart() {
        if (m_fixedStart) {
            m_object.setXY(m_x0, m_y0);
        } else {
            m_x0 = m_object.getX();
            m_y0 = m_object.getY();
        }
    }

    @Override
    void update(float t) {
        if (t >= 1) {
            m_object.setXY(m_x3, m_y3);
            return;
        }
        float u = 1 - t;
        float a = u * u * u;
        float b = 3 * u * u * t;
        float c = 3 * u * t * t;
        float d = t * t * t;
        m_object.setXY(a * m_x0 + b * m_x1 + c * m_x2 + d * m_x3,
                a * m_y0 + b * m_y1 + c * m_y2 + d * m_y3);
    }
}
