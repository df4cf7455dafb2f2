package com.calrivio;

/**
 * The owner's top edge follows the target's top edge.
 */
class TopTopSide extends SideItem {
    TopTopSide() {
        m_edgeY = 0;
    }

    @Override
    public void refresh(RelationAttr srcAttr, RelationAttr selfAttr, RelationAttr oldAttr, RelationAttr curAttr) {
        followY(srcAttr, selfAttr, oldAttr, curAttr, 0);
    }
}
