/*
 * Lists three vertical alignment values: Top, Middle and Bottom.
 */
package com.calrivio;

public enum VertAlignType {
    Top, Middle, Bottom
}
