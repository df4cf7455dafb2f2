package com.calrivio;

import com.badlogic.gdx.utils.Array;

/**
 * The transitions of a component, by name. Each runs as an action on the component.
 */
public class Transitions {
    GNode m_owner;
    Array<TransitionItem> m_items = new Array<TransitionItem>(true, 2, TransitionItem.class);
    /** Scales the delay and play time of every transition here. */
    public float m_timeScale = 1;

    public Transitions(GNode owner) {
        m_owner = owner;
    }

    public void addWithData(TransitionData data) {
        TransitionItem item = new TransitionItem(this, m_owner, data.name);
        item.initWithData(data);
        m_items.add(item);
        item.checkAutoPlay();
    }

    TransitionItem getItem(String name) {
        for (int i = 0; i < m_items.size; i++) {
            if (m_items.items[i].m_name.equals(name)) {
                return m_items.items[i];
            }
        }
        return null;
    }

    /**
     * times: 1 once, n plays, -1 forever. An unknown name does nothing.
     */
    public void play(String name, float delay, int times) {
        TransitionItem item = getItem(name);
        if (item != null) {
            item.play(delay, times);
        }
    }

    /**
     * Removing the action destroys it, which puts shaken targets back in place.
     */
    public void stop(String name) {
        TransitionItem item = getItem(name);
        if (item != null) {
            m_owner.removeAction(item);
        }
    }

    public void stopAll() {
        for (int i = 0; i < m_items.size; i++) {
            m_owner.removeAction(m_items.items[i]);
        }
    }

    /**
     * Called when the last pass of a transition ends; the action manager then removes it.
     */
    void onTransitionComplete(TransitionItem item) {
    }

    public void dispose() {
        for (int i = 0; i < m_items.size; i++) {
            TransitionItem item = m_items.items[i];
            m_owner.removeAction(item);
            item.destroyTracks();
        }
        m_items.clear();
    }
}
