package com.calrivio;

/**
 * The owner's middle follows the target's middle.
 */
class MiddleMiddleSide extends SideItem {
    MiddleMiddleSide() {
        m_edgeY = 0.5f;
    }

    @Override
    public void refresh(RelationAttr srcAttr, RelationAttr selfAttr, RelationAttr oldAttr, RelationAttr curAttr) {
        followY(srcAttr, selfAttr, oldAttr, curAttr, 0.5f);
    }
}
