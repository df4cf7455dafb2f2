package com.calrivio.tween;

import com.calrivio.GNode;

/**
 * Something the ActionManager runs on a node, one step per frame. The manager sets m_object and
 * m_id when the action is added and clears m_id when it leaves; destroy() then drops m_object.
 * One action object can be run again after it ended or was removed (gears reuse theirs); adding
 * it while it runs restarts it.
 */
public abstract class Action {
    /** Non-zero while the action is registered with the manager. */
    public int m_id = 0;
    /** The node the action works on. Sequence and Spawn pass theirs on to their children. */
    public GNode m_object = null;
    /** Matched by ActionManager.stopTargetActions (a tag of -1 there means every action). */
    public int m_tag = 0;
    /** Matched by ActionManager.removeTargetActionByTag. */
    public String m_tagName = null;

    /** Seconds to wait before the action starts; kept for later starts, not for repeats. */
    public abstract Action delay(float delay);

    /** -1 repeats without end; 0 or 1 plays once; n plays n times. Works on a running action too. */
    public abstract Action repeat(int times);

    /** New end value of a tween on one value (alpha, rotation); also while it runs. */
    public void setEndValue(float value) {
    }

    /** New end value of a tween on two values (x/y, size, scale); also while it runs. */
    public void setEndValue(float value1, float value2) {
    }

    /** Called by the manager when the action is added: resets it and begins the first run. */
    public abstract Action start();

    /** Called when a run begins, after any delay: takes the target's start values. */
    public abstract void onStart();

    public abstract void step(float dt);

    public abstract boolean isRunToEnd();

    /** Called once the action has left the manager (finished or removed). */
    public abstract void destroy();

    /** After the action ended: the part of the last step it did not use. */
    float overTime() {
        return 0;
    }

    /** The manager removes the action after a step that leaves this true. */
    boolean isDone() {
        return isRunToEnd();
    }
}
