package com.calrivio;

/**
 * The owner's left edge follows the target's right edge.
 */
class LeftRightSide extends SideItem {
    LeftRightSide() {
        m_edgeX = 0;
    }

    @Override
    public void refresh(RelationAttr srcAttr, RelationAttr selfAttr, RelationAttr oldAttr, RelationAttr curAttr) {
        followX(srcAttr, selfAttr, oldAttr, curAttr, 1);
    }
}
