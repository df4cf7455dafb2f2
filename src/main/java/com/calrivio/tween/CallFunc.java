package com.calrivio.tween;

/**
 * Calls back once per run, after its delay; the callback either gets this action or nothing.
 */
class CallFunc extends FiniteAction {
    tw.ActionCallback m_actionCallback;
    Runnable m_callback;

    CallFunc(tw.ActionCallback callback) {
        m_actionCallback = callback;
    }

    CallFunc(Runnable callback) {
        m_callback = callback;
    }

    @Override
    void update(float t) {
        if (m_actionCallback != null) {
            m_actionCallback.onAction(this);
        } else {
            m_callback.run();
        }
    }
}
