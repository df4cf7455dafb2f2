package com.calrivio;

/**
 * How a GLoader fits its content.
 */
public enum FillType {
    None, Scale, ScaleMatchHeight, ScaleMatchWidth, ScaleFree, ScaleNoBorder
}
