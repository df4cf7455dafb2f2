/*
 * Tests that drive an ActionManager by calling step with fixed time slices, with no frame loop.
 * JUnit makes a new instance for each test, so every test starts with a fresh manager and a fresh
 * node. Actions come from the tw factories and are attached to that node.
 */
package com.calrivio.tween;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.calrivio.GNode;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/**
 * Drives an ActionManager directly: nodes made here have no stage, so runAction is not used.
 */
public class ActionManagerTest {
    private final ActionManager m_manager = new ActionManager();
    private final GNode m_node = new GNode();

    private void steps(int count, float dt) {
        for (int i = 0; i < count; i++) {
            m_manager.step(dt);
        }
    }

    @Test
    public void sequenceRunsInOrderAndEndsOnExactValue() {
        List<String> log = new ArrayList<>();
        m_manager.addAction(tw.Sequence(
                tw.Callback(() -> log.add("first")),
                tw.MoveTo(1f, 100.3f, -50.7f, EaseType.QuadOut),
                tw.Callback(action -> log.add("x=" + m_node.getX() + " y=" + m_node.getY()))), m_node);

        // Three steps of 0.3 s make 0.9 s of the 1 s move. The first callback has run, but x has
        // not yet reached its target.
        steps(3, 0.3f);
        assertEquals(1, log.size());
        assertNotEquals(100.3f, m_node.getX(), 0f);

        // The fourth step passes 1 s. The move must end on exactly 100.3 and -50.7, not on an
        // eased value close to them.
        m_manager.step(0.3f);
        assertEquals(2, log.size());
        assertEquals("first", log.get(0));
        assertEquals("x=100.3 y=-50.7", log.get(1));
        assertEquals(100.3f, m_node.getX(), 0f);
        assertEquals(-50.7f, m_node.getY(), 0f);
        // The finished sequence has left the manager.
        assertEquals(0, m_node.m_actionObj.size);
        // Once finished, the sequence never runs again.
        steps(5, 0.3f);
        assertEquals(2, log.size());
    }

    @Test
    public void repeatForeverKeepsGoingUntilStopped() {
        int[] calls = {0};
        Action callback = m_manager.addAction(tw.Callback(action -> calls[0]++).repeat(-1), m_node);
        // repeat(-1) on an action that is already running.
        m_manager.addAction(tw.RotateBy(1f, 90f), m_node).repeat(-1);

        // Twenty steps of 0.25 s make 5 s. The callback runs once per step, giving 20 calls, and
        // the rotation turns 90 degrees per second, giving 450.
        steps(20, 0.25f);
        assertEquals(20, calls[0]);
        assertEquals(450f, m_node.getRotation(), 0.01f);
        // A nonzero id shows the manager still holds the action. After the stop below it is reset
        // to 0.
        assertNotEquals(0, callback.m_id);

        // What GNode.stopAllActions() calls.
        m_manager.stopTargetActions(m_node, -1);
        float rotation = m_node.getRotation();
        steps(20, 0.25f);
        assertEquals(20, calls[0]);
        assertEquals(rotation, m_node.getRotation(), 0f);
        assertEquals(0, callback.m_id);
    }

    @Test
    public void callbackMayRemoveItsOwnRepeatingAction() {
        int[] calls = {0};
        // On its third call the callback removes its own repeating action while that action is
        // stepping. No further calls may follow.
        m_manager.addAction(tw.Callback(action -> {
            if (++calls[0] == 3) {
                m_manager.removeTargetAction(m_node, action);
            }
        }).repeat(-1), m_node);
        steps(10, 0.1f);
        assertEquals(3, calls[0]);
    }

    @Test
    public void reAddingRunningActionRestartsIt() {
        int[] calls = {0};
        Action move = tw.Sequence(tw.MoveTo(1f, 10f, 0f), tw.Callback(() -> calls[0]++));
        m_manager.addAction(move, m_node);
        // Half of the 1 s move from x 0 to 10 puts the node at 5.
        m_manager.step(0.5f);
        assertEquals(5f, m_node.getX(), 0f);
        int firstId = move.m_id;

        // Adding the same action again gives it a new id and leaves one action on the node, not
        // two.
        m_manager.addAction(move, m_node);
        assertNotEquals(firstId, move.m_id);
        assertEquals(1, m_node.m_actionObj.size);
        // The run starts again from x = 5, over the full second.
        m_manager.step(0.5f);
        assertEquals(7.5f, m_node.getX(), 0f);
        m_manager.step(0.5f);
        assertEquals(10f, m_node.getX(), 0f);
        // The callback runs once, at the end of the restarted run, and not again after it.
        assertEquals(1, calls[0]);
        steps(5, 0.5f);
        assertEquals(1, calls[0]);
    }
}
