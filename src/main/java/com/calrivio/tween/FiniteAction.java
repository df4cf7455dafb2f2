package com.calrivio.tween;

/**
 * An action with a delay, a duration and a repeat count. On its own it only waits (tw.Delay);
 * tweens override update, which gets the eased progress of the current run.
 */
public class FiniteAction extends Action {
    /** 1 while running, 0 when stopped or finished. */
    public int m_running = 0;
    /** Delay still to wait before the current run begins. */
    public float m_delayt = 0;
    /** Time spent in the current run, delay excluded. */
    public float m_passTime = 0;
    /** Runs finished so far. */
    public int m_repeatIndex = 0;
    /** See repeat(int). */
    public int m_repeatCount = 0;

    float m_delay = 0;
    float m_duration = 0;
    // Counts start() calls, so step can tell that a callback restarted this action.
    int m_startCount = 0;
    // The part of the last step past the end of the run; Sequence gives it to the next action.
    float m_overTime = 0;
    EaseType m_ease = EaseType.Linear;

    public FiniteAction() {
    }

    FiniteAction(float duration) {
        m_duration = duration;
    }

    FiniteAction(float duration, EaseType ease) {
        m_duration = duration;
        m_ease = ease;
    }

    @Override
    public Action delay(float delay) {
        m_delay = delay;
        m_delayt = delay;
        return this;
    }

    @Override
    public Action repeat(int times) {
        m_repeatCount = times;
        m_repeatIndex = 0;
        return this;
    }

    @Override
    public Action start() {
        m_startCount++;
        m_running = 1;
        m_passTime = 0;
        m_repeatIndex = 0;
        m_delayt = m_delay;
        if (m_delayt <= 0) {
            onStart();
        }
        return this;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void step(float dt) {
        if (m_running != 1) {
            return;
        }
        // The time left over when the delay runs out goes into the first run.
        if (m_delayt > 0) {
            m_delayt -= dt;
            if (m_delayt > 0) {
                return;
            }
            dt = -m_delayt;
            m_delayt = 0;
            onStart();
        }
        // During the run the target may have been disposed and this action removed, or a
        // callback may have restarted it.
        int startCount = m_startCount;
        if (!stepRun(dt) || m_running != 1 || startCount != m_startCount) {
            return;
        }
        // Later runs start without the delay.
        m_repeatIndex++;
        if (m_repeatCount == -1 || m_repeatIndex < m_repeatCount) {
            m_passTime = 0;
            onStart();
        } else {
            m_running = 0;
        }
    }

    /**
     * Advances the current run by dt; true once it has ended (m_overTime then holds the time
     * left). At the end update gets exactly 1, so every tween lands on its end value.
     */
    boolean stepRun(float dt) {
        m_passTime += dt;
        if (m_passTime >= m_duration) {
            m_overTime = m_passTime - m_duration;
            update(1);
            return true;
        }
        update(m_ease.apply(m_passTime / m_duration));
        return false;
    }

    /** Applies the eased progress t of the current run to the target. */
    void update(float t) {
    }

    @Override
    public boolean isRunToEnd() {
        return m_running == 0;
    }

    @Override
    public void destroy() {
        m_running = 0;
        m_object = null;
    }

    @Override
    float overTime() {
        return m_overTime;
    }

    @Override
    boolean isDone() {
        return m_running == 0 || isRunToEnd();
    }

    /** Exact at both ends: a at t = 0, b at t = 1. */
    static float lerp(float a, float b, float t) {
        return a * (1 - t) + b * t;
    }
}
