package com.calrivio;

import com.calrivio.tween.EaseType;

/**
 * One track of a transition: keyframes of one property of one target.
 */
public class TrackData {
    /** -1 the owner, else an index into the owner's children. */
    public int targetId = -1;
    public TrackActionType type;
    public KeyData[] keys;

    /**
     * A keyframe: at {@code time} the property takes {@code from} and, when {@code tween} is set,
     * moves to {@code to} over {@code duration}. Shake uses from = [amplitude] and the duration.
     */
    public static class KeyData {
        public float time;
        public float duration;
        public EaseType ease;
        public float[] from;
        public float[] to;
        public boolean tween;
        /** Event key sent to the transition listeners when the key ends, or null. */
        public String event;
    }
}
