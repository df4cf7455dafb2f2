/*
 * Builds transition data in code and hands it to the owner's FuiComponent. It then advances time
 * by stepping stage.m_actionManager by hand and checks positions, alpha and the event keys the
 * listener collects. The auto-play "move" transition runs first. The "shake" transition is
 * started, stopped and run to its end to show it puts the child back where it was.
 */
package com.calrivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Array;
import com.calrivio.tween.EaseType;
import org.junit.Test;

/**
 * A transition plays its keyframes on the stage's action manager and reports its event key; a
 * shake puts its target back. GStage needs GL, so this runs on the GdxTestSupport thread.
 */
public class TransitionsTest {
    /**
     * Tracks name their target by targetId. In this test 0 acts on the child and -1 on the owner.
     */
    private static TrackData track(int targetId, TrackActionType type, TrackData.KeyData... keys) {
        TrackData track = new TrackData();
        track.targetId = targetId;
        track.type = type;
        track.keys = keys;
        return track;
    }

    private static TrackData.KeyData key(float time, float duration, float[] from, float[] to, String event) {
        TrackData.KeyData key = new TrackData.KeyData();
        key.time = time;
        key.duration = duration;
        key.ease = EaseType.Linear;
        key.from = from;
        key.to = to;
        // Only keys with a to value tween; the alpha and shake keys pass null.
        key.tween = to != null;
        key.event = event;
        return key;
    }

    private static TransitionData transition(String name, boolean autoPlay, float duration, int[] targetIds, TrackData... tracks) {
        TransitionData data = new TransitionData();
        data.name = name;
        data.autoPlay = autoPlay;
        data.totalDuration = duration;
        data.tracks = tracks;
        data.targetIds = targetIds;
        return data;
    }

    @Test
    public void playsKeyframesAndReportsTheEvent() {
        GdxTestSupport.run(() -> {
            GStage stage = new GStage();
            try {
                GNode owner = new GNode();
                owner.m_fui = new FuiComponent(owner);
                GNode child = new GNode();
                owner.addChild(child);
                Array<String> events = new Array<String>();
                owner.m_fui.addTransitionListener((item, key) -> events.add(key));

                // Auto play: the child moves over 1 s, then the owner's alpha key reports "done".
                owner.m_fui.setupTransitions(new TransitionData[]{
                        transition("move", true, 1, new int[]{0, -1},
                                track(0, TrackActionType.XY, key(0, 1, new float[]{0, 0}, new float[]{100, 50}, null)),
                                track(-1, TrackActionType.Alpha, key(1, 0, new float[]{0.5f}, null, "done"))),
                        transition("shake", false, 1, new int[]{0},
                                track(0, TrackActionType.Shake, key(0, 1, new float[]{10}, null, null)))});

                // Halfway through the linear 1 s move, the child is at half of (100, 50), and the
                // event key at 1 s has not been reached.
                stage.m_actionManager.step(0.5f);
                assertEquals(50, child.getX(), 1e-3f);
                assertEquals(25, child.getY(), 1e-3f);
                assertEquals(0, events.size);

                // At 1.1 s the move ends exactly on its to values, the alpha key sets 0.5 on the
                // owner, and "done" is reported once.
                stage.m_actionManager.step(0.6f);
                assertEquals(100, child.getX(), 0f);
                assertEquals(50, child.getY(), 0f);
                assertEquals(0.5f, owner.getAlpha(), 0f);
                assertEquals(1, events.size);
                assertEquals("done", events.get(0));

                // Played once: it has left the manager and reports nothing more.
                stage.m_actionManager.step(1f);
                assertEquals(1, events.size);
                // m_actionObj is empty, so the owner has no action left running.
                assertEquals(0, owner.m_actionObj.size);

                // A stopped shake puts the child back; a finished one too.
                owner.m_fui.playTransition("shake", 0, 1);
                stage.m_actionManager.step(0.25f);
                // Partway through, the shake has moved the child off the position the move left it
                // at.
                assertTrue(child.getX() != 100 || child.getY() != 50);
                owner.m_fui.stopTransition("shake");
                assertEquals(100, child.getX(), 1e-4f);
                assertEquals(50, child.getY(), 1e-4f);

                owner.m_fui.playTransition("shake", 0, 2);
                // 2.5 s of steps lets the shake finish on its own; afterwards the child is back
                // and no action remains.
                for (int i = 0; i < 10; i++) {
                    stage.m_actionManager.step(0.25f);
                }
                assertEquals(100, child.getX(), 1e-4f);
                assertEquals(50, child.getY(), 1e-4f);
                assertEquals(0, owner.m_actionObj.size);

                // The owner is disposed before the stage, inside the try.
                owner.dispose();
            } finally {
                stage.dispose();
            }
        });
    }
}
