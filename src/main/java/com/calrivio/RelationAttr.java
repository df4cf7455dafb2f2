package com.calrivio;

/**
 * Position and size of a node as relations read and write them. pivotX/pivotY are the pivot
 * fractions when the pivot is the anchor (x, y is then the pivot's position), else 0.
 */
public class RelationAttr {
    public float x;
    public float y;
    public float width;
    public float height;
    public float maxWidth;
    public float maxHeight;
    public float pivotX;
    public float pivotY;

    public RelationAttr() {
    }

    public RelationAttr set(RelationAttr other) {
        x = other.x;
        y = other.y;
        width = other.width;
        height = other.height;
        maxWidth = other.maxWidth;
        maxHeight = other.maxHeight;
        pivotX = other.pivotX;
        pivotY = other.pivotY;
        return this;
    }

    RelationAttr setWith(GNode node) {
        x = node.getX();
        y = node.getY();
        width = node.getWidth();
        height = node.getHeight();
        maxWidth = node.m_maxWidth;
        maxHeight = node.m_maxHeight;
        pivotX = node.getAbsPivotX();
        pivotY = node.getAbsPivotY();
        return this;
    }
}
