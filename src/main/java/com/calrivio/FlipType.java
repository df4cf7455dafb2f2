/*
 * Mirroring of a node's image (GImageNodeAttr.flip): none, either axis, or both.
 */
package com.calrivio;

public enum FlipType {
    None, Horizontal, Vertical, Both
}
