package com.calrivio;

/**
 * The owner's left edge follows the target's left edge.
 */
class LeftLeftSide extends SideItem {
    LeftLeftSide() {
        m_edgeX = 0;
    }

    @Override
    public void refresh(RelationAttr srcAttr, RelationAttr selfAttr, RelationAttr oldAttr, RelationAttr curAttr) {
        followX(srcAttr, selfAttr, oldAttr, curAttr, 0);
    }
}
