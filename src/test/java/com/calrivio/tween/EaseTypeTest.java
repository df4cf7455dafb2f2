/*
 * Tests that every easing curve runs from 0 to 1 and that several curves give known values at
 * chosen points.
 */
package com.calrivio.tween;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EaseTypeTest {
    @Test
    public void everyCurveRunsFromZeroToOne() {
        // Each curve must map 0 to 0 and 1 to 1 within 1e-5.
        for (EaseType ease : EaseType.values()) {
            assertEquals(ease.name(), 0f, ease.apply(0f), 1e-5f);
            assertEquals(ease.name(), 1f, ease.apply(1f), 1e-5f);
        }
    }

    @Test
    public void curvesHaveTheirShape() {
        assertEquals(0.5f, EaseType.Linear.apply(0.5f), 0f);
        assertEquals(0.25f, EaseType.QuadIn.apply(0.5f), 1e-6f);
        assertEquals(0.75f, EaseType.QuadOut.apply(0.5f), 1e-6f);
        assertEquals(0.5f, EaseType.QuadInOut.apply(0.5f), 1e-6f);
        // QuintOut at 0.5 is 1 - 0.5^5 = 1 - 0.03125 = 0.96875.
        assertEquals(0.96875f, EaseType.QuintOut.apply(0.5f), 1e-6f);
        // Back overshoots the end, Bounce's first arc lands at 1 by t = 1 / 2.75.
        assertEquals(true, EaseType.BackOut.apply(0.7f) > 1f);
        assertEquals(1f, EaseType.BounceOut.apply(1 / 2.75f), 1e-5f);
    }
}
