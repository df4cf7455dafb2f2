package com.calrivio;

import java.util.Arrays;

/**
 * One track of a transition: its keyframes, applied in time order to the target. The transition
 * starts it for each pass and steps it with the time since the pass began.
 */
public class TrackAction {
    GNode target;
    ActionItem[] m_items;
    /** 1 running, -1 finished this pass, 0 never started. */
    int m_runState = 0;
    TrackActionType m_actionType;
    /** The keyframe in progress or next to come. */
    int m_index = 0;
    /** Whether m_items[m_index] has been started. */
    boolean m_itemStarted = false;

    public TrackAction() {
    }

    void initWith(TrackData data) {
        m_actionType = data.type;
        m_items = new ActionItem[data.keys.length];
        for (int i = 0; i < m_items.length; i++) {
            m_items[i] = new ActionItem(data.type, data.keys[i]);
        }
        // Stable, so keys at the same time keep their order.
        Arrays.sort(m_items, (a, b) -> Float.compare(a.m_time, b.m_time));
    }

    void start() {
        stopItem();
        m_runState = 1;
        m_index = 0;
    }

    /**
     * Starts, advances and finishes the keyframes up to passTime. At the transition's end every
     * remaining keyframe is finished.
     */
    void step(TransitionItem owner, float passTime) {
        boolean atEnd = passTime >= owner.m_duration;
        while (m_index < m_items.length) {
            ActionItem item = m_items[m_index];
            if (!atEnd && passTime < item.m_time) {
                break;
            }
            if (!m_itemStarted) {
                m_itemStarted = true;
                item.onStart(target);
            }
            if (!atEnd && passTime < item.m_time + item.m_duration) {
                item.update(target, (passTime - item.m_time) / item.m_duration);
                break;
            }
            item.onFinish(target);
            m_itemStarted = false;
            m_index++;
            if (item.m_eventKey != null) {
                owner.onActionFinish(item, target);
                // A listener may have disposed the target.
                if (m_items == null) {
                    return;
                }
            }
        }
        if (m_index >= m_items.length) {
            m_runState = -1;
        }
    }

    /**
     * Ends a keyframe in progress where it stands; a shake puts the target back in place.
     */
    void stopItem() {
        if (m_itemStarted && target != null && m_items != null) {
            m_items[m_index].stop(target);
        }
        m_itemStarted = false;
    }

    void destroy() {
        stopItem();
        m_runState = 0;
    }
}
