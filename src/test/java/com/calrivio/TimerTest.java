/*
 * Runs Timer callbacks as update advances time by the given seconds, covering the delay, an
 * optional key and a repeat count. JUnit creates a new instance for each test, so each starts with
 * an empty timer and zeroed counters.
 */
package com.calrivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimerTest {
    private final Timer timer = new Timer();
    /**
     * calls[0] and calls[1] count two different callbacks.
     */
    private final int[] calls = new int[2];

    @Test
    public void firesOnceAfterDelay() {
        timer.setTimer(1f, () -> calls[0]++);
        timer.update(0.5f);
        assertEquals(0, calls[0]);
        // 0.5 plus 0.5 reaches the 1 s delay exactly, and that is enough to fire.
        timer.update(0.5f);
        assertEquals(1, calls[0]);
        // A timer with no repeat count fires once; even a long step does not fire it again.
        timer.update(5f);
        assertEquals(1, calls[0]);
    }

    @Test
    public void repeatsGivenCountThenStops() {
        timer.setTimer(0.5f, () -> calls[0]++, "r", 3);
        // Ten steps of 0.5 s would allow ten firings; the count of 3 stops it, and the key goes
        // with it.
        for (int i = 0; i < 10; i++)
            timer.update(0.5f);
        assertEquals(3, calls[0]);
        assertFalse(timer.hasTimer("r"));
    }

    @Test
    public void repeatsForeverWithMinusOne() {
        timer.setTimer(0.5f, () -> calls[0]++, null, -1);
        // 20 steps of 0.25 s make 5 s; at one firing per 0.5 s that is 10.
        for (int i = 0; i < 20; i++)
            timer.update(0.25f);
        assertEquals(10, calls[0]);
    }

    @Test
    public void settingAKeyAgainRestartsIt() {
        timer.setTimer(1f, () -> calls[0]++, "k");
        timer.update(0.75f);
        // Setting "k" again replaces the first callback and restarts the delay. After 0.75 + 0.75
        // s neither has fired, and 0.25 s more completes the new 1 s.
        timer.setTimer(1f, () -> calls[1]++, "k");
        timer.update(0.75f);
        assertEquals(0, calls[0] + calls[1]);
        timer.update(0.25f);
        assertEquals(0, calls[0]);
        assertEquals(1, calls[1]);
    }

    @Test
    public void removeTimerByKey() {
        timer.setTimer(1f, () -> calls[0]++, "k", -1);
        // A null callback is accepted; after the 2 s update this one-shot timer has fired and
        // gone.
        timer.setTimer(1f, null, "marker");
        assertTrue(timer.hasTimer("k"));
        timer.removeTimerByKey("k");
        assertFalse(timer.hasTimer("k"));
        timer.update(2f);
        assertEquals(0, calls[0]);
        assertFalse(timer.hasTimer("marker"));
    }

    @Test
    public void timerAddedInACallbackRunsOnTheNextUpdate() {
        // The inner timer is added during update and runs only on the next one.
        timer.setTimer(0f, () -> timer.setTimer(0f, () -> calls[1]++));
        timer.update(0.01f);
        assertEquals(0, calls[1]);
        timer.update(0.01f);
        assertEquals(1, calls[1]);
    }
}
