package com.calrivio.tween;

/**
 * Runs its actions one after another on its own target. When one ends the next starts in the
 * same step with the time left, so instant actions (callbacks, zero delays) follow at once.
 */
class Sequence extends FiniteAction {
    Action[] m_list;
    int m_index;

    Sequence(Action[] list) {
        m_list = list;
    }

    @Override
    public void onStart() {
        m_index = 0;
        startChild();
    }

    private void startChild() {
        Action action = m_list[m_index];
        action.m_object = m_object;
        action.start();
    }

    @Override
    boolean stepRun(float dt) {
        while (true) {
            Action action = m_list[m_index];
            action.step(dt);
            // A child may have disposed the target, which removes this sequence.
            if (m_running != 1 || !action.isDone()) {
                return false;
            }
            // The next action gets the time the ended one did not use.
            dt = action.overTime();
            if (++m_index >= m_list.length) {
                m_overTime = dt;
                return true;
            }
            startChild();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        for (Action action : m_list) {
            action.destroy();
        }
    }
}
