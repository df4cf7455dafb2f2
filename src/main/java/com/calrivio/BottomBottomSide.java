package com.calrivio;

/**
 * The owner's bottom edge follows the target's bottom edge.
 */
class BottomBottomSide extends SideItem {
    BottomBottomSide() {
        m_edgeY = 1;
    }

    @Override
    public void refresh(RelationAttr srcAttr, RelationAttr selfAttr, RelationAttr oldAttr, RelationAttr curAttr) {
        followY(srcAttr, selfAttr, oldAttr, curAttr, 1);
    }
}
