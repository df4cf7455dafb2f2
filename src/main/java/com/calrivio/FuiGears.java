package com.calrivio;

/**
 * The gears of a node. They listen to the controllers of the parent, which are created after the
 * gears, so only the listener is registered here; each controller reports its first page when it
 * is created.
 */
public class FuiGears implements FuiComponent.ControllerListener {
    GNode m_owner;
    GNode m_parent;
    GearItem[] m_items;

    public FuiGears(GearData[] list, GNode owner, GNode parent) {
        m_owner = owner;
        m_parent = parent;
        m_items = new GearItem[list.length];
        for (int i = 0; i < list.length; i++) {
            m_items[i] = createGear(list[i], owner);
        }
        parent.m_fui.addControllerListener(this);
    }

    static GearItem createGear(GearData data, GNode owner) {
        switch (data.type) {
            case XY:
                return new GearXY(data, owner);
            case Size:
                return new GearSize(data, owner);
            case Look:
                return new GearLook(data, owner);
            case Text:
                return new GearText(data, owner);
            case Icon:
                return new GearIcon(data, owner);
            default:
                return new GearDisplay(data, owner);
        }
    }

    /**
     * evt allows the gears to tween to the new page.
     */
    @Override
    public void onControllerChange(GNode component, String controllerName, int controllerIndex, String pageName, int pageIndex, boolean evt) {
        for (int i = 0; i < m_items.length; i++) {
            if (m_items[i].m_controllerIndex == controllerIndex) {
                m_items[i].applyPageState(m_owner, m_parent, pageIndex, evt);
            }
        }
    }

    void onRelationChange(RelationItem item) {
        for (int i = 0; i < m_items.length; i++) {
            m_items[i].onRelationChange(item);
        }
    }

    /**
     * The parent's FuiComponent may already be gone: a parent disposes it before its children.
     */
    public void dispose() {
        if (m_parent != null && m_parent.m_fui != null) {
            m_parent.m_fui.removeControllerListener(this);
        }
        m_parent = null;
        m_owner = null;
    }
}
