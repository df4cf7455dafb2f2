package com.calrivio.tween;

/**
 * Moves the target to (x, y) in the given number of hops. Each hop adds a parabola that peaks at
 * height halfway (y grows downwards, so a negative height hops up).
 */
class JumpTo extends FiniteAction {
    float m_startX;
    float m_startY;
    float m_endX;
    float m_endY;
    float m_height;
    int m_jumps;

    JumpTo(float duration, float x, float y, float height, int jumps, EaseType ease) {
        super(duration, ease);
        m_endX = x;
        m_endY = y;
        m_height = height;
        m_jumps = jumps;
    }

    @Override
    public void onStart() {
        m_startX = m_object.getX();
        m_startY = m_object.getY();
    }

    @Override
    void update(float t) {
        float hop = (t * m_jumps) % 1f;
        m_object.setXY(lerp(m_startX, m_endX, t),
                lerp(m_startY, m_endY, t) + m_height * 4 * hop * (1 - hop));
    }
}
