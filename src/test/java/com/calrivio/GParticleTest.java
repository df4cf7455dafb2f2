/*
 * Loads a short burst from a plist and steps the stage in 0.05 s frames with
 * WidgetTestStage.frame. The tests check that only a particle with auto-remove disposes and
 * detaches itself once the burst is over.
 */
package com.calrivio;

import org.junit.Test;

import static org.junit.Assert.*;

public class GParticleTest {
    private static final String PLIST = "res/particles/test_burst.plist";

    @Test
    public void autoRemoveDisposesAfterFiniteEmitterEnds() {
        GdxTestSupport.run(() -> {
            GStage stage = WidgetTestStage.create();
            try {
                GParticle particle = new GParticle(PLIST);
                // With auto-remove on, the node disposes itself and leaves its parent once its
                // emission is over.
                particle.setIsAutoRemove(true);
                particle.setXY(80, 60);
                stage.addChild(particle);

                // duration 0.1 s, lifespan 0.2 +- 0.05 s: alive at first, gone well before 1 s.
                WidgetTestStage.frame(stage, 0.05f);
                assertFalse(particle.m_disposed);
                assertSame(stage, particle.parent);
                // 20 more frames bring the total to 1.05 s, well past the burst's end.
                for (int i = 0; i < 20; i++) {
                    WidgetTestStage.frame(stage, 0.05f);
                }
                assertTrue(particle.m_disposed);
                assertNull(particle.parent);
                // The particle was the stage's only child, so the stage is now empty.
                assertEquals(0, stage.getChildrenCount());
            } finally {
                stage.dispose();
            }
        });
    }

    @Test
    public void withoutAutoRemoveTheNodeStays() {
        GdxTestSupport.run(() -> {
            GStage stage = WidgetTestStage.create();
            try {
                GParticle particle = new GParticle(PLIST);
                stage.addChild(particle);
                // The same 1.05 s without auto-remove leaves the node attached and not disposed,
                // even though the burst has ended.
                for (int i = 0; i < 20; i++) {
                    WidgetTestStage.frame(stage, 0.05f);
                }
                assertFalse(particle.m_disposed);
                assertSame(stage, particle.parent);
            } finally {
                stage.dispose();
            }
        });
    }
}
