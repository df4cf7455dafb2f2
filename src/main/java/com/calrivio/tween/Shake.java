package com.calrivio.tween;

import com.badlogic.gdx.math.MathUtils;

/**
 * Moves the target to a random offset (up to the amplitudes) around its start position every
 * step, and puts it back when the run ends or the action is stopped.
 */
class Shake extends FiniteAction {
    float m_amplitudeX;
    float m_amplitudeY;
    float m_x;
    float m_y;
    boolean m_shaking = false;

    Shake(float duration, float amplitudeX, float amplitudeY) {
        super(duration);
        m_amplitudeX = amplitudeX;
        m_amplitudeY = amplitudeY;
    }

    @Override
    public void onStart() {
        m_x = m_object.getX();
        m_y = m_object.getY();
        m_shaking = true;
    }

    @Override
    void update(float t) {
        if (t >= 1) {
            m_shaking = false;
            m_object.setXY(m_x, m_y);
        } else {
            m_object.setXY(m_x + MathUtils.random(-m_amplitudeX, m_amplitudeX),
                    m_y + MathUtils.random(-m_amplitudeY, m_amplitudeY));
        }
    }

    @Override
    public void destroy() {
        if (m_shaking && m_object != null) {
            m_shaking = false;
            m_object.setXY(m_x, m_y);
        }
        super.destroy();
    }
}
