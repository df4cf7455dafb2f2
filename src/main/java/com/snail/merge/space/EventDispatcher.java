/*
 * Queues game events and delivers them to registered listeners once per flush, keyed first by
 * GameEvent and then by a caller-chosen unique id. dispatch only records an event and its args;
 * flush calls each listener of each queued event in order, then applies removals and additions
 * requested while events were being delivered. The dispatching flag is what defers those registry
 * changes, so the listener maps are not altered while flush walks them.
 */
package com.snail.merge.space;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;

import java.util.Iterator;

// 事件分发器
public class EventDispatcher {
    boolean dispatching = false; //正在被分发
    /**
     * Per event, listeners keep registration order; a second add with the same unique id for the
     * same event replaces its listener.
     */
    ObjectMap<GameEvent, OrderedMap<Object, EventDispatcher.Listener>> listeners = new OrderedMap<>();
    /**
     * Registry changes requested during delivery; flush applies removals first and additions
     * after, so an add and a remove in the same flush leave the listener registered.
     */
    Array<EventDispatcher.ListenerEntry> pendingAdds = new Array<EventDispatcher.ListenerEntry>();
    Array<EventDispatcher.ListenerEntry> pendingRemoves = new Array<EventDispatcher.ListenerEntry>();

    //key是待分发的事件枚举
    //value是事件附带消息
    OrderedMap<GameEvent, Object[]> pendingEvents = new OrderedMap<GameEvent, Object[]>();

    // 注册监听器
    public void addListener(GameEvent event, Object uniqueID, Listener listener) {
        if (!dispatching) {
            if (!listeners.containsKey(event)) {// 给注册的这个事件添加哈希表
                OrderedMap<Object, Listener> map = new OrderedMap<>();
                map.put(uniqueID, listener);
                listeners.put(event, map);
            } else {
                listeners.get(event).put(uniqueID, listener);
            }
        } else {
            pendingAdds.add(new ListenerEntry(event, uniqueID, listener));
        }
    }

    // 如要要移除一个注册，首先要知道uniqueID是多少
    public void removeListener(Object uniqueID) {
        // Removes the id from every event it was registered under.
        if (!dispatching) {
            Iterator<ObjectMap.Entry<GameEvent, OrderedMap<Object, Listener>>> iterator = listeners.entries();
            while (iterator.hasNext()) {
                ObjectMap.Entry<GameEvent, OrderedMap<Object, Listener>> entry = iterator.next();
                OrderedMap<Object, Listener> listenerMap = entry.value;
                listenerMap.remove(uniqueID);
            }
        } else {
            // The entry has no event, so flush removes the id from all events, as the immediate
            // path does.
            pendingRemoves.add(new ListenerEntry(null, uniqueID, null));
        }
    }

    public void dispatch(GameEvent event, Object... args) {
        // A second dispatch of an event still queued is dropped with its args; e.g. dispatch(gold,
        // 5) then dispatch(gold, 7) before flush delivers only 5.
        if (!pendingEvents.containsKey(event)) {
            pendingEvents.put(event, args);
        }

    }

    //让事件监听器响应数据
    public void flush(float delta) {
        //缓存的事件队列里如果有事件
        if (pendingEvents.size > 0) {
            dispatching = true; //正在被分发，防止分发的时候被其它事件切入脏读
            //pendingEvents是存放一些还没通知的消息数据的，其中key是GameEvent， value是Object[]
            //event是key，args是其对应的values，event限定列表，按此event依次分发
            Array<GameEvent> events = new Array<GameEvent>(pendingEvents.orderedKeys());
            for (int i = 0; i < events.size; i++) {
                GameEvent event = events.get(i);
                Object[] args = pendingEvents.get(event);
                OrderedMap<Object, Listener> listnerMap = listeners.get(event);

                if (listnerMap != null)
                {
                    // This is the map's live key list, which stays unchanged during the loop
                    // because adds and removes are deferred.
                    Array<Object> uniqueIds = listnerMap.orderedKeys();//获取出所有监听器的ID
                    for (int j = 0; j < uniqueIds.size; j++) {
                        Listener listener = listnerMap.get(uniqueIds.items[j]);
                        //对应的监听器走一遍数据更新
                        listener.onEvent(args);
                    }
                }

                // The event is removed after its listeners run. A dispatch of the same event
                // from one of those listeners is ignored and not delivered again.
                pendingEvents.remove(event);
            }

            dispatching = false;
        }

        if (pendingRemoves.size > 0) {
            for (int i = 0; i < pendingRemoves.size; i++) {
                ListenerEntry entry = pendingRemoves.get(i);
                // Entries without an event, the only kind removeListener queues, remove the id
                // from every event; a null id removes nothing.
                if (entry.event == null || entry.target == null) {
                    if (entry.target != null) {
                        Iterator<ObjectMap.Entry<GameEvent, OrderedMap<Object, Listener>>> iterator = listeners.entries();
                        while (iterator.hasNext()) {
                            ObjectMap.Entry<GameEvent, OrderedMap<Object, Listener>> next = iterator.next();
                            OrderedMap<Object, Listener> listenerMap = next.value;
                            listenerMap.remove(entry.target);
                        }
                    }

                } else {
                    ObjectMap<Object, Listener> listnerMap = listeners.get(entry.event);
                    if (listnerMap != null) {
                        listnerMap.remove(entry.target);
                    }
                }
            }

            pendingRemoves.clear();
        }

        if (pendingAdds.size <= 0) {
            return;
        }
        for (int i = 0; i < pendingAdds.size; i++) {
            ListenerEntry entry = pendingAdds.get(i);
            OrderedMap<Object, Listener> listnerMap = listeners.get(entry.event);
            if (listnerMap == null) {
                listnerMap = new OrderedMap<Object, Listener>();
                listeners.put(entry.event, listnerMap);
            }

            if (!listnerMap.containsKey(entry.event)) {
                listnerMap.put(entry.target, entry.listener);
            }
        }

        pendingAdds.clear();
    }

    /**
     * Gets the args given to dispatch, which may be empty.
     */
    public interface Listener {
        void onEvent(Object... args);
    }

    /**
     * Holds one deferred add or remove; removals leave event and listener null.
     */
    public static class ListenerEntry {
        public GameEvent event;
        public Object target;
        public EventDispatcher.Listener listener;

        public ListenerEntry(GameEvent event, Object target, EventDispatcher.Listener listener) {
            this.event = event;
            this.target = target;
            this.listener = listener;
        }
    }
}
