/*
 * Turns raw pointer input in screen coordinates into calls on registered TouchEvents, after
 * unprojecting each point through the viewport into stage coordinates. Dispatch order is rebuilt
 * lazily by checkDirty. It walks the node tree depth first, gives later-visited nodes higher
 * priorities, and sorts highest first, so children are tried before their parents. Each dispatch
 * loop sets m_isLocked; registrations added or removed by callbacks meanwhile are queued and
 * merged afterwards. The manager also counts presses on events that are not masks and stamps
 * m_actionTime, which checkAction keeps fresh while any press lasts.
 */
package com.calrivio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.Comparator;

/**
 * TOUCH事件管理器<br>
 * <p/>
 * 这里目的有两个：<br>
 * 1、管理所有的TOUCH事件，将点击转变为事件<br>
 * 2、总管目前TOUCH事件排队<br>
 */
public class TouchEventManager {
    /**
     * Sorts by descending priority; priorities are small positive counters, so the subtraction
     * does not overflow.
     */
    private static final Comparator<TouchEvent> listComparator = (touchEvent, touchEvent2) -> touchEvent2.priority - touchEvent.priority;

    private boolean m_needCheckRemove;
    private int m_priority;
    private int m_touchDownCount;
    /**
     * Indexed directly by pointer id, so only pointer ids from 0 to 19 are accepted.
     */
    private final TouchState[] m_touchStates = new TouchState[20];
    private final Vector2 m_tempCoords = new Vector2();

    boolean m_isDirty = false;
    private final Array<TouchEvent> m_events = new Array<>(true, 16, TouchEvent.class);
    /**
     * Holds events registered during a dispatch loop; they are appended to m_events once the loop
     * ends.
     */
    private final Array<TouchEvent> m_delayAddList = new Array<>(true, 4, TouchEvent.class);
    private boolean m_hasDelayRemove = true;
    private boolean m_isLocked = false;

    /**
     * For each view order, the sorted index of the last event that has that order.
     */
    private IntArray m_viewLastIndex = new IntArray(60);
    private int m_viewOrderCount = 0;

    /**
     * Stage time of the last touch activity, read through getActionTime.
     */
    private long m_actionTime = 0;


    TouchEventManager() {
        for (int i = 0; i < m_touchStates.length; i++) {
            m_touchStates[i] = new TouchState();
        }
    }

    /**
     * First drops disposed events if removeListener asked for it, then rebuilds priorities and
     * view indices only when something changed.
     */
    private void checkDirty(GNode stage) {
        if (m_needCheckRemove) {
            m_needCheckRemove = false;
            for (int i = m_events.size - 1; i >= 0; i--) {
                if (m_events.items[i].disposed) {
                    // A removed event still pressed ends its press, as in checkDelayRemove.
                    if (m_events.items[i].isDown && !m_events.items[i].isMask) {
                        // A removed event that is still pressed ends its press here.
                        m_touchDownCount -= 1;
                    }
                    m_events.removeIndex(i);
                }
            }
            m_isDirty = true;
        }

        if (!m_isDirty) {
            return;
        }
        m_isDirty = false;
        if (m_events.size == 0) {
            return;
        }

        if (stage.m_touchEvent != null) {
            stage.m_touchEvent.priority = 0;
        }
        m_priority = 1;
        m_viewOrderCount = 0;
        generatePriority(stage, 0);

        // 按优先级从大到小排序
        m_events.sort(listComparator);


        // Example: stage S has children A (a view) and B, and A has child C. The walk gives S=1,
        // A=2, C=3 (view 1), B=4. The sorted order is B, C, A, S, so the last index is 3 for view
        // 0 and 1 for view 1. C's nextViewIndex+1 is 2, which is A, the view that owns it.
        m_viewLastIndex.setSize(m_viewOrderCount + 1);
        for (int i = 0; i < m_viewLastIndex.size; i++) {
            m_viewLastIndex.items[i] = 0;
        }
        for (int i = 0; i < m_events.size; i++) {
            TouchEvent evt = m_events.items[i];
            // Later indices overwrite earlier ones, so each slot ends up holding the last index
            // for that order.
            m_viewLastIndex.items[evt.viewOrder] = i;
        }
        for (int i = 0; i < m_events.size; i++) {
            TouchEvent evt = m_events.items[i];
            evt.nextViewIndex = m_viewLastIndex.items[evt.viewOrder];
        }
    }

    /**
     * Disposed events get no priority. viewOrder is a parameter, so a view's new order reaches
     * only its own subtree, and later siblings keep the parent's order.
     */
    private void generatePriority(GNode container, int viewOrder) {
        GNode[] childs = container.m_children.items;
        if (container.m_touchEvent != null) {
            if (!container.m_touchEvent.disposed) {
                container.m_touchEvent.priority = m_priority++;
                container.m_touchEvent.viewOrder = viewOrder;
                if (container.m_touchEvent.isView) {
                    m_viewOrderCount++;
                    viewOrder = m_viewOrderCount;
                }
            }
        }
        for (int i = 0; i < container.m_children.size; ++i) {
            generatePriority(childs[i], viewOrder);
        }
    }

    public boolean touchDown(Viewport viewport, GNode stage, int screenX, int screenY, int pointer, int button) {
        // Touches outside the viewport are ignored entirely, and no pointer state is recorded for
        // them.
        if (!util.isInsideViewport(viewport, screenX, screenY)) {
            return false;
        }
        viewport.unproject(m_tempCoords.set(screenX, screenY));
        float x = m_tempCoords.x;
        float y = m_tempCoords.y;
        TouchState state = m_touchStates[pointer];
        state.touched = true;
        state.pointer = pointer;
        state.button = button;
        state.screenX = screenX;
        state.screenY = screenY;
        state.stageX = x;
        state.stageY = y;

        // Ordering is refreshed before dispatch so the loop sees the current tree.
        checkDirty(stage);
        boolean swallow = false;
        TouchEvent evt;
        TouchEvent[] evts = m_events.items;

        // While locked, add and remove calls from listeners are deferred so the array being
        // iterated is not changed.
        m_isLocked = true;

        for (int i = 0; i < m_events.size; ++i) {
            evt = evts[i];
            if (!evt.enabled || evt.disposed || (evt.isSingle && evt.isDown)) {
                continue;
            }
            if (!evt.target.isRootVisible()) {
                continue;
            }
            // scroll嵌套优化，点击需落在所属视图范围内
            if (!checkViewRect(evt, x, y)) {
                continue;
            }
            if (!evt.target.hitPoint(x, y)) {
                continue;
            }

            // Only the left button is passed to listeners; other buttons only update pointer
            // state.
            if (button == Input.Buttons.LEFT) {
                evt.x = x;
                evt.y = y;
                evt.pointId = pointer;
                evt.buttonId = button;
                swallow = evt.listener.onTouchDown(evt);
                if (swallow) {
                    // Mask events are not counted as presses and do not refresh the activity time.
                    // A second finger on an event already down moves the press to that finger and
                    // is not counted again.
                    if (!evt.isMask) {
                        if (!evt.isDown) {
                            m_touchDownCount += 1;
                        }
                        m_actionTime = stage.m_stage.m_curTime;
                    }
                    evt.isDown = true;

                    if (evt.isSwallow) {
                        // Setting i to nextViewIndex makes the loop's ++ land on the owning view's
                        // event. This skips the rest of the same view, or ends the loop for view
                        // 0.
                        i = evt.nextViewIndex;
                    }
                }
            }
        }

        // Queued adds and removals are merged after unlocking, then the order is rebuilt for the
        // next input.
        m_isLocked = false;
        checkDelayAdd();
        checkDelayRemove();
        checkDirty(stage);
        // Always returns false, whether or not a listener swallowed the touch.
        return false;
    }

    /**
     * An event inside a view is tried only when the point also hits the view's own target, which
     * the checkDirty ordering places at nextViewIndex+1.
     */
    private boolean checkViewRect(TouchEvent evt, float x, float y) {
        if (evt.viewOrder > 0) {
            // 所属视图的事件
            TouchEvent viewEvent = m_events.items[evt.nextViewIndex + 1];
            if (viewEvent.target != null) {
                return viewEvent.target.hitPoint(x, y);
            }
        }
        return true;
    }

    // 延迟添加防止被当前循环执行，造成错误使用缓存
    private void checkDelayAdd() {
        if (m_delayAddList.size > 0) {
            for (int i = 0; i < m_delayAddList.size; i++) {
                TouchEvent evt = m_delayAddList.items[i];
                // An event removed before it could be merged is dropped.
                if (!evt.disposed) {
                    m_isDirty = true;
                    m_events.add(evt);
                }
            }
            m_delayAddList.clear();
        }
    }

    /**
     * Also merges queued adds first, then removes disposed events when a removal happened during a
     * locked loop.
     */
    private void checkDelayRemove() {
        if (m_delayAddList.size > 0) {
            for (int i = 0; i < m_delayAddList.size; i++) {
                TouchEvent evt = m_delayAddList.items[i];
                if (!evt.disposed) {
                    m_events.add(evt);
                }
            }
            m_isDirty = true;
            m_delayAddList.clear();
        }

        if (m_hasDelayRemove) {
            m_hasDelayRemove = false;
            for (int i = m_events.size - 1; i >= 0; i--) {
                TouchEvent evt = m_events.items[i];
                if (evt.disposed) {
                    if (evt.isDown && !evt.isMask) {
                        m_touchDownCount -= 1;
                    }
                    m_events.removeIndex(i);
                }
            }
        }
    }

    public boolean touchUp(Viewport viewport, GNode stage, int screenX, int screenY, int pointer, int buttonId) {
        // There is no viewport check here, so a release outside the viewport still ends the
        // pointer's presses.
        viewport.unproject(m_tempCoords.set(screenX, screenY));
        float x = m_tempCoords.x;
        float y = m_tempCoords.y;
        TouchState state = m_touchStates[pointer];
        state.touched = false;
        state.screenX = screenX;
        state.screenY = screenY;
        state.stageX = x;
        state.stageY = y;

        checkDirty(stage);

        TouchEvent evt;
        TouchEvent[] evts = m_events.items;

        m_isLocked = true;
        for (int i = 0; i < m_events.size; ++i) {
            evt = evts[i];
            // Only events pressed by this same pointer are released.
            if (!evt.isDown || evt.disposed || evt.pointId != pointer) {
                continue;
            }

            evt.isDown = false;
            evt.x = x;
            evt.y = y;
            evt.buttonId = buttonId;
            if (!evt.isMask) {
                m_touchDownCount -= 1;
                m_actionTime = stage.m_stage.m_curTime;
            }
            // Releasing inside the target counts as a tap-up; releasing outside counts as a
            // cancel.
            if (evt.target.hitPoint(x, y)) {
                evt.listener.onTouchUp(evt);
            } else {
                evt.listener.onTouchCancel(evt);
            }
        }
        m_isLocked = false;
        checkDelayRemove();
        checkDelayAdd();
        checkDirty(stage);
        return false;
    }

    public boolean touchDragged(Viewport viewport, GNode stage, int screenX, int screenY, int pointer) {

        TouchState state = m_touchStates[pointer];
        // A drag with no matching down only tracks the screen position.
        if (!state.touched) {
            state.screenX = screenX;
            state.screenY = screenY;
            return false;
        }
        int dx = screenX - state.screenX;
        int dy = screenY - state.screenY;
        if (dx == 0 && dy == 0) {
            return false;
        }

        // The old position is unprojected before the state is updated, so the delta is measured in
        // stage units.
        viewport.unproject(m_tempCoords.set(state.screenX, state.screenY));
        float preX = m_tempCoords.x;
        float preY = m_tempCoords.y;

        if (dx != 0) {
            state.screenX = screenX;
        }
        if (dy != 0) {
            state.screenY = screenY;
        }
        viewport.unproject(m_tempCoords.set(screenX, screenY));
        float x1 = m_tempCoords.x;
        float y1 = m_tempCoords.y;

        state.stageX = x1;
        state.stageY = y1;

        float deltaX = x1 - preX;
        float deltaY = y1 - preY;


        checkDirty(stage);
        TouchEvent evt;
        TouchEvent[] evts = m_events.items;
        boolean swallow = false;

        m_isLocked = true;
        for (int i = 0; i < m_events.size; ++i) {
            evt = evts[i];
            if (evt.isDown && !evt.disposed) {
                if (evt.pointId == pointer) {
                    evt.x = x1;
                    evt.y = y1;
                    evt.deltaX = deltaX;
                    evt.deltaY = deltaY;
                    // The method returns true if any event pressed by this pointer received the
                    // move.
                    swallow = true;
                    evt.listener.onTouchMove(evt);
                    if (!evt.isMask) {
                        m_actionTime = stage.m_stage.m_curTime;
                    }
                    // 因为检查层级在上层，所以每次move事件发生的时候，只需要用调查上一级就OK
                    if (evt.viewOrder > 0 && m_events.items[evt.nextViewIndex + 1].viewScrolling) {
                        //仅仅取消,并非松开
                        evt.cancel();
                    }
                }
            }
        }
        m_isLocked = false;
        checkDelayRemove();
        checkDelayAdd();
        checkDirty(stage);
        return swallow;
    }

    // 取消所有的TOUCH事件,仅仅用于外部模块事件处理
    public void cancelAllTouch() {
        TouchEvent evt;
        for (int i = 0; i < m_events.size; ++i) {
            evt = m_events.items[i];
            if (evt.isDown && !evt.disposed) {
                evt.isDown = false;
                // Mask events were never counted, so they are not subtracted.
                if (!evt.isMask) {
                    m_touchDownCount -= 1;
                }
                evt.listener.onTouchCancel(evt);
            }
        }
    }


    public TouchEvent addListener(GNode target, TouchListener listener, boolean isSwallow) {
        // A node can hold only one registration; a second one logs an error and returns null.
        if (target.m_touchEvent != null) {
            Gdx.app.error("TouchEventManager", "touchEvent has already in:" + target.m_name);
            return null;
        }

        TouchEvent event = new TouchEvent();
        event.target = target;
        event.priority = 0;
        event.isSwallow = isSwallow;
        m_isDirty = true;
        event.listener = listener;
        target.m_touchEvent = event;

        // During dispatch the new event is queued so the current loop does not see it.
        if (m_isLocked)
            m_delayAddList.add(event);
        else
            m_events.add(event);
        return event;

    }

    /**
     * The node is detached and the event is marked disposed at once, so dispatch loops skip it;
     * the actual removal from the list waits for checkDirty or checkDelayRemove.
     */
    public void removeListener(GNode target) {
        TouchEvent event = target.m_touchEvent;
        if (event == null) {
            return;
        }

        target.m_touchEvent = null;
        event.target = null;
        event.disposed = true;

        if (m_isLocked) {
            m_hasDelayRemove = true;
        } else {
            m_needCheckRemove = true;
        }
    }

    public long getActionTime() {
        return m_actionTime;
    }

    /**
     * While any counted press is held, the activity time follows the stage clock, so a finger held
     * still still counts as activity.
     */
    public void checkAction(GStage stage) {
        if (m_touchDownCount > 0) {
            m_actionTime = stage.m_curTime;
        }
    }

    public void onEnterForeground(GStage stage) {
        m_actionTime = stage.m_curTime;

        // The count is reset outright, and the loop below cancels presses without counting them
        // down.
        m_touchDownCount = 0;

        /// 锁定，回调中的增删延迟处理
        m_isLocked = true;

        TouchEvent evt;
        TouchEvent[] evts = m_events.items;
        for (int i = 0; i < m_events.size; ++i) {
            evt = evts[i];
            if (evt.isDown && !evt.disposed) {
                evt.isDown = false;
                evt.listener.onTouchCancel(evt);
            }
        }
        m_isLocked = false;
        checkDelayAdd();
        checkDelayRemove();
    }


}
