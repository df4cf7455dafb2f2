package com.calrivio.tween;

/**
 * Runs its actions side by side on its own target; ends when the last of them ends.
 */
class Spawn extends FiniteAction {
    Action[] m_list;

    Spawn(Action[] list) {
        m_list = list;
    }

    @Override
    public void onStart() {
        for (Action action : m_list) {
            action.m_object = m_object;
            action.start();
        }
    }

    @Override
    boolean stepRun(float dt) {
        boolean end = true;
        // The time left is that of the action that ended last.
        float overTime = dt;
        for (Action action : m_list) {
            if (action.isDone()) {
                continue;
            }
            action.step(dt);
            // A child may have disposed the target, which removes this spawn.
            if (m_running != 1) {
                return false;
            }
            if (!action.isDone()) {
                end = false;
            } else {
                overTime = Math.min(overTime, action.overTime());
            }
        }
        if (end) {
            m_overTime = overTime;
        }
        return end;
    }

    @Override
    public void destroy() {
        super.destroy();
        for (Action action : m_list) {
            action.destroy();
        }
    }
}
