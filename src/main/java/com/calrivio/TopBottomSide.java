package com.calrivio;

/**
 * The owner's top edge follows the target's bottom edge.
 */
class TopBottomSide extends SideItem {
    TopBottomSide() {
        m_edgeY = 0;
    }

    @Override
    public void refresh(RelationAttr srcAttr, RelationAttr selfAttr, RelationAttr oldAttr, RelationAttr curAttr) {
        followY(srcAttr, selfAttr, oldAttr, curAttr, 1);
    }
}
