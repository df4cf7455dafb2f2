package com.calrivio;

/**
 * How an image is partly filled (GSprite.setFillPercent).
 */
public enum FillMethod {
    None, Horizontal, Vertical
}
