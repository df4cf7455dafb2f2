package com.calrivio;

/**
 * A named animation of a component: tracks of keyframes on the component or its children.
 */
public class TransitionData {
    public String name;
    public boolean autoPlay;
    public float autoPlayDelay;
    /** 1 once, n plays, -1 forever. */
    public int autoPlayTimes = 1;
    public float totalDuration;
    public TrackData[] tracks;
    /** The distinct targetIds of the tracks. */
    public int[] targetIds;
}
