package com.calrivio;

/**
 * The property a transition track animates.
 */
public enum TrackActionType {
    XY, Size, Scale, Pivot, Alpha, Rotation, Visible, Shake
}
