/*
 * Accumulates frame durations and a frame count in nanoseconds. start() sets the reference point
 * that onFrame() subtracts from, so start() must come before each frame for the added value to be
 * one frame's duration. Both totals are zeroed once 1.1 seconds have passed since the last
 * zeroing.
 */
package com.snail.merge.space;

import com.calrivio.PerfReporter;

public class FpsCounter {
    private int frameCount;
    private int accumulatedNanos;
    private long startNanos;
    private long lastReportNanos;

    private final PerfReporter reporter;

    public FpsCounter(PerfReporter reporter) {
        this.reporter = reporter;
    }

    public void start() {
        startNanos = System.nanoTime();
    }

    public void onFrame() {
        long endNanos = System.nanoTime();
        long frameNanos = endNanos - startNanos;
        accumulatedNanos += frameNanos;
        ++frameCount;

        long sinceCurrentReport = endNanos - lastReportNanos;
        if (sinceCurrentReport >= 1100000000) {
            lastReportNanos = endNanos;

            int nanos = accumulatedNanos;
            int frames = frameCount;

            accumulatedNanos = 0;
            frameCount = 0;
        }
    }
}
