package com.calrivio;

/**
 * The owner's centre follows the target's centre.
 */
class CenterCenterSide extends SideItem {
    CenterCenterSide() {
        m_edgeX = 0.5f;
    }

    @Override
    public void refresh(RelationAttr srcAttr, RelationAttr selfAttr, RelationAttr oldAttr, RelationAttr curAttr) {
        followX(srcAttr, selfAttr, oldAttr, curAttr, 0.5f);
    }
}
