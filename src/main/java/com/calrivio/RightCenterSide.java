package com.calrivio;

/**
 * The owner's right edge follows the target's centre.
 */
class RightCenterSide extends SideItem {
    RightCenterSide() {
        m_edgeX = 1;
    }

    @Override
    public void refresh(RelationAttr srcAttr, RelationAttr selfAttr, RelationAttr oldAttr, RelationAttr curAttr) {
        followX(srcAttr, selfAttr, oldAttr, curAttr, 0.5f);
    }
}
