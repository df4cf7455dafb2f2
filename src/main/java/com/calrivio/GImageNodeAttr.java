/*
 * Image settings: an optional tint (hasColor, color), partial fill and flip, both None by default.
 */
package com.calrivio;

public class GImageNodeAttr {
    public boolean hasColor;
    public int color;
    public FillMethod fillMehod = FillMethod.None;
    public int fillOrigin;
    public FlipType flip = FlipType.None;
}
