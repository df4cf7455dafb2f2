/*
 * Horizontal alignment of content: to the left, centre or right.
 */
package com.calrivio;

public enum AlignType {
    Left, Center, Right
}
