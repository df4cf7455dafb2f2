package com.calrivio;

/**
 * One side pair of a relation. refresh gets the owner's attributes before the change (src), the
 * attributes being computed (self), and the target's attributes before (old) and after (cur) the
 * change.
 */
abstract class SideItem {
    boolean usePercent;
    /**
     * The owner's edge this side holds, as a fraction of its width (m_edgeX) or height (m_edgeY):
     * 0 left/top, 0.5 centre/middle, 1 right/bottom; -1 for none.
     */
    float m_edgeX = -1;
    float m_edgeY = -1;

    public abstract void refresh(RelationAttr srcAttr, RelationAttr selfAttr, RelationAttr oldAttr, RelationAttr curAttr);

    /**
     * Keeps the distance between the owner's m_edgeX edge and the target's edge at targetEdge of
     * its width. In percent mode the distance scales with the target's width. For example, a
     * right edge 20 left of the target's right edge stays 20 left of it when the target widens.
     */
    void followX(RelationAttr src, RelationAttr self, RelationAttr old, RelationAttr cur, float targetEdge) {
        float distance = src.x + (m_edgeX - src.pivotX) * src.width
                - (old.x + (targetEdge - old.pivotX) * old.width);
        if (usePercent) {
            distance = distance * cur.width / old.width;
        }
        self.x = cur.x + (targetEdge - cur.pivotX) * cur.width + distance
                - (m_edgeX - self.pivotX) * self.width;
    }

    /**
     * The vertical counterpart of followX.
     */
    void followY(RelationAttr src, RelationAttr self, RelationAttr old, RelationAttr cur, float targetEdge) {
        float distance = src.y + (m_edgeY - src.pivotY) * src.height
                - (old.y + (targetEdge - old.pivotY) * old.height);
        if (usePercent) {
            distance = distance * cur.height / old.height;
        }
        self.y = cur.y + (targetEdge - cur.pivotY) * cur.height + distance
                - (m_edgeY - self.pivotY) * self.height;
    }
}
