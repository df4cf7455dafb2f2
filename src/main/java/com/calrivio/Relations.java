package com.calrivio;

import com.badlogic.gdx.utils.Array;

/**
 * The relations of a node: one RelationItem per target. Locked while package attributes are
 * applied, so those changes move nothing.
 */
public class Relations {
    GNode m_owner;
    Array<RelationItem> m_items = new Array<RelationItem>(true, 2, RelationItem.class);
    int m_lock = 0;
    /** True while a RelationItem resizes the owner. */
    boolean m_handling = false;
    /** The owner's size as last seen, for the size deltas of onSizeChange. */
    float m_width;
    float m_height;

    public Relations(GNode owner) {
        m_owner = owner;
        m_width = owner.getWidth();
        m_height = owner.getHeight();
    }

    /**
     * A targetId of -1 is the context (the parent for a child's relations), any other id an
     * index into the context's children (a component's own relations name its children).
     */
    public void addWith(GNode parentOrContext, RelationItemData[] list) {
        for (RelationItemData data : list) {
            GNode target = data.targetId == -1 ? parentOrContext : parentOrContext.m_children.get(data.targetId);
            // Following its own size would resize the node without end.
            if (target == m_owner) {
                throw new FuiException("relation of a node to itself: " + m_owner);
            }
            RelationItem item = null;
            for (int i = 0; i < m_items.size; i++) {
                if (m_items.items[i].m_target == target) {
                    item = m_items.items[i];
                    break;
                }
            }
            if (item == null) {
                item = new RelationItem(this, m_owner, target);
                m_items.add(item);
            }
            for (int i = 0; i < data.types.length; i++) {
                item.addSide(data.types[i], data.usePercent[i]);
            }
        }
    }

    public void beginLock() {
        m_lock++;
    }

    public void endLock() {
        m_lock--;
    }

    /**
     * The owner's own size changed (not through its relations): the edge its first horizontal and
     * first vertical side hold stays in place. For example, a text with a Right_Right relation
     * that grows by 30 moves 30 to the left.
     */
    public void onSizeChange(GNode owner) {
        float dWidth = owner.getWidth() - m_width;
        float dHeight = owner.getHeight() - m_height;
        m_width = owner.getWidth();
        m_height = owner.getHeight();
        if (m_lock > 0 || m_handling) {
            return;
        }

        float edgeX = -1;
        float edgeY = -1;
        for (int i = 0; i < m_items.size; i++) {
            Array<SideItem> sides = m_items.items[i].m_sides;
            for (int j = 0; j < sides.size; j++) {
                if (edgeX < 0) {
                    edgeX = sides.items[j].m_edgeX;
                }
                if (edgeY < 0) {
                    edgeY = sides.items[j].m_edgeY;
                }
            }
        }
        float dx = edgeX < 0 ? 0 : (owner.getAbsPivotX() - edgeX) * dWidth;
        float dy = edgeY < 0 ? 0 : (owner.getAbsPivotY() - edgeY) * dHeight;
        owner.addXY(dx, dy);
    }

    void removeItem(RelationItem item) {
        m_items.removeValue(item, true);
    }

    public void dispose() {
        for (int i = 0; i < m_items.size; i++) {
            m_items.items[i].dispose();
        }
        m_items.clear();
    }
}
