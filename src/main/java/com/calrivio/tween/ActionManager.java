package com.calrivio.tween;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.LongMap;
import com.calrivio.GNode;

/**
 * Runs the stage's actions. Each running action is listed here in the order it was added and in
 * its target's m_actionObj under its m_id. Actions may add and remove actions (their own too)
 * while they step.
 */
public class ActionManager {
    // Each entry keeps the id its action was added under. An action that was removed, or
    // re-added under a new id, no longer matches its old entry, which step skips and drops.
    Array<Action> m_actions = new Array<Action>(true, 64, Action.class);
    IntArray m_ids = new IntArray(true, 64);
    int m_lastId = 0;

    public ActionManager() {
    }

    /**
     * Starts the action on target. An action that is already running is restarted (on the new
     * target) instead of running twice.
     */
    public Action addAction(Action action, GNode target) {
        if (action.m_id != 0) {
            detach(action);
        }
        if (++m_lastId == 0) {
            m_lastId = 1;
        }
        action.m_id = m_lastId;
        action.m_object = target;
        if (target.m_actionObj == null) {
            target.m_actionObj = new LongMap<Action>();
        }
        target.m_actionObj.put(action.m_id, action);
        m_actions.add(action);
        m_ids.add(action.m_id);
        action.start();
        return action;
    }

    public void removeTargetAction(GNode target, Action action) {
        if (action.m_id != 0 && action.m_object == target) {
            remove(action);
        }
    }

    public void removeTargetActionByTag(GNode target, String tag) {
        Array<Action> list = targetActions(target);
        for (int i = 0; i < list.size; i++) {
            Action action = list.items[i];
            if (action.m_id != 0 && action.m_object == target && tag.equals(action.m_tagName)) {
                remove(action);
            }
        }
    }

    public void removeTargetAllActions(GNode target) {
        stopTargetActions(target, -1);
    }

    /** Removes target's actions with the given tag, or all of them for -1. */
    public void stopTargetActions(GNode target, int tag) {
        Array<Action> list = targetActions(target);
        for (int i = 0; i < list.size; i++) {
            Action action = list.items[i];
            // An earlier destroy() may already have removed or restarted it.
            if (action.m_id != 0 && action.m_object == target && (tag == -1 || action.m_tag == tag)) {
                remove(action);
            }
        }
    }

    public void step(float dt) {
        // Actions added during this step first run on the next one.
        int count = m_actions.size;
        for (int i = 0; i < count; i++) {
            Action action = m_actions.items[i];
            int id = m_ids.items[i];
            if (action.m_id != id) {
                continue;
            }
            action.step(dt);
            if (action.m_id == id && action.isDone()) {
                remove(action);
            }
        }

        int n = 0;
        for (int i = 0; i < m_actions.size; i++) {
            Action action = m_actions.items[i];
            int id = m_ids.items[i];
            if (action.m_id == id) {
                m_actions.items[n] = action;
                m_ids.items[n] = id;
                n++;
            }
        }
        m_actions.truncate(n);
        m_ids.size = n;
    }

    // A copy, so destroy() may add or remove actions of the same target meanwhile.
    private Array<Action> targetActions(GNode target) {
        Array<Action> list = new Array<Action>(true, 4, Action.class);
        if (target.m_actionObj != null) {
            for (Action action : target.m_actionObj.values()) {
                list.add(action);
            }
        }
        return list;
    }

    private void detach(Action action) {
        action.m_object.m_actionObj.remove(action.m_id);
        action.m_id = 0;
    }

    private void remove(Action action) {
        detach(action);
        action.destroy();
    }
}
