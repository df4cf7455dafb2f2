package com.calrivio;

/**
 * The owner's top edge follows the target's middle.
 */
class TopMiddleSide extends SideItem {
    TopMiddleSide() {
        m_edgeY = 0;
    }

    @Override
    public void refresh(RelationAttr srcAttr, RelationAttr selfAttr, RelationAttr oldAttr, RelationAttr curAttr) {
        followY(srcAttr, selfAttr, oldAttr, curAttr, 0.5f);
    }
}
