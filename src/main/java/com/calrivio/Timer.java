package com.calrivio;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Delayed and repeating callbacks, advanced by update(dt). A timer fires when its delay has
 * passed, at most once per update; a repeating one then waits its delay again. A keyed timer is
 * unique: setting the key again restarts it. Callbacks may add and remove timers; timers added
 * during update start counting on the next update.
 */
public class Timer {
    public interface Listener {
        void onTimer();
    }

    private static class Item {
        float delay;
        float elapsed;
        Listener listener;
        String key;
        /** Calls left; -1 forever. */
        int repeat;
        boolean removed;
    }

    private final Array<Item> m_items = new Array<>(true, 16, Item.class);
    private final ObjectMap<String, Item> m_keys = new ObjectMap<>();
    private final Array<Item> m_running = new Array<>(true, 16, Item.class);

    public void setTimer(float delay, Listener listener) {
        setTimer(delay, listener, null, 1);
    }

    public void setTimer(float delay, Listener listener, String key) {
        setTimer(delay, listener, key, 1);
    }

    /**
     * repeat: number of calls, -1 forever (0 counts as 1). The listener may be null, when the key
     * alone is used as a marker (hasTimer).
     */
    public void setTimer(float delay, Listener listener, String key, int repeat) {
        if (key != null)
            removeTimerByKey(key);
        Item item = new Item();
        item.delay = delay;
        item.listener = listener;
        item.key = key;
        item.repeat = repeat == 0 ? 1 : repeat;
        m_items.add(item);
        if (key != null)
            m_keys.put(key, item);
    }

    public boolean hasTimer(String key) {
        return m_keys.containsKey(key);
    }

    public void removeTimerByKey(String key) {
        Item item = m_keys.remove(key);
        if (item != null)
            remove(item);
    }

    public void update(float dt) {
        if (m_items.size == 0)
            return;
        Array<Item> running = m_running;
        running.clear();
        running.addAll(m_items);
        for (int i = 0; i < running.size; i++) {
            Item item = running.items[i];
            if (item.removed)
                continue;
            item.elapsed += dt;
            if (item.elapsed < item.delay)
                continue;
            item.elapsed -= item.delay;
            if (item.repeat > 0 && --item.repeat == 0) {
                // Removed before the call, so the callback may set the same key again.
                if (item.key != null)
                    m_keys.remove(item.key);
                remove(item);
            }
            if (item.listener != null)
                item.listener.onTimer();
        }
        running.clear();
    }

    private void remove(Item item) {
        item.removed = true;
        m_items.removeValue(item, true);
    }
}
