package com.calrivio.tween;

/**
 * Disposes the target after its delay. Disposing removes the target's actions, this one (or the
 * sequence holding it) among them.
 */
class RemoveSelf extends FiniteAction {
    @Override
    void update(float t) {
        m_object.dispose();
    }
}
