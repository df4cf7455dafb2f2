package com.calrivio;

/**
 * One gear of a node: the state it takes on each page of one controller of its parent.
 */
abstract class GearItem {
    /** Index of the controller in the parent's controllers. */
    int m_controllerIndex;
    int m_pageCount;

    GearItem(GearData data) {
        m_controllerIndex = data.controllerIndex;
        m_pageCount = data.pageCount;
    }

    abstract void applyPageState(GNode node, GNode fuiRoot, int pageIndex, boolean isTween);

    void onRelationChange(RelationItem item) {
    }
}
