package com.calrivio;

import com.badlogic.gdx.utils.Array;

/**
 * The relations of one node (the owner) to one target: its parent or a sibling. It watches the
 * target's position, size and disposal, and moves or resizes the owner when the target changes.
 */
public class RelationItem implements GNode.XYListener, GNode.SizeListener, GNode.DisposeListener {
    Relations m_container;
    GNode m_owner;
    GNode m_target;
    /** Width and Height sides first, so position sides see the owner's new size. */
    Array<SideItem> m_sides = new Array<SideItem>(true, 4, SideItem.class);
    int m_sizeSideCount = 0;

    /** The owner's attributes before the change. */
    RelationAttr m_srcAttr = new RelationAttr();
    /** The owner's attributes as the relations compute them; applied to the owner afterwards. */
    RelationAttr m_curAttr = new RelationAttr();
    /** The target as last seen, and as it is now. */
    RelationAttr m_targetOld = new RelationAttr();
    RelationAttr m_targetCur = new RelationAttr();
    /** Set during onRelationChange when a gear tween owns the position; x/y are then not applied. */
    boolean m_ignoreUpdateXY = false;

    RelationItem(Relations container, GNode owner, GNode target) {
        m_container = container;
        m_owner = owner;
        m_target = target;
        readTarget(m_targetOld);
        target.addXYListener(this);
        target.addSizeListener(this);
        target.addDisposeListener(this);
    }

    void addSide(RelationItemData.RelationType type, boolean usePercent) {
        SideItem side = createSide(type);
        side.usePercent = usePercent;
        if (type == RelationItemData.RelationType.Width || type == RelationItemData.RelationType.Height) {
            m_sides.insert(m_sizeSideCount++, side);
        } else {
            m_sides.add(side);
        }
    }

    static SideItem createSide(RelationItemData.RelationType type) {
        switch (type) {
            case Left_Left:
                return new LeftLeftSide();
            case Left_Center:
                return new LeftCenterSide();
            case Left_Right:
                return new LeftRightSide();
            case Center_Center:
                return new CenterCenterSide();
            case Right_Left:
                return new RightLeftSide();
            case Right_Center:
                return new RightCenterSide();
            case Right_Right:
                return new RightRightSide();
            case Top_Top:
                return new TopTopSide();
            case Top_Middle:
                return new TopMiddleSide();
            case Top_Bottom:
                return new TopBottomSide();
            case Middle_Middle:
                return new MiddleMiddleSide();
            case Bottom_Top:
                return new BottomTopSide();
            case Bottom_Middle:
                return new BottomMiddleSide();
            case Bottom_Bottom:
                return new BottomBottomSide();
            case Width:
                return new WidthWidthSide();
            default:
                return new HeightHeightSide();
        }
    }

    /**
     * The parent counts from its own top-left corner, where the owner's coordinates start; a
     * sibling by its position in the same parent.
     */
    void readTarget(RelationAttr attr) {
        attr.setWith(m_target);
        if (m_target == m_owner.parent) {
            attr.x = 0;
            attr.y = 0;
            attr.pivotX = 0;
            attr.pivotY = 0;
        }
    }

    /**
     * Runs every side from src into self against the target's last and current attributes.
     * GearXY calls it again for the positions of its other pages.
     */
    void calcWith(RelationAttr src, RelationAttr self) {
        for (int i = 0; i < m_sides.size; i++) {
            m_sides.items[i].refresh(src, self, m_targetOld, m_targetCur);
        }
    }

    @Override
    public void onXYChange(GNode node) {
        // Moving the parent does not move the owner inside it.
        if (m_target != m_owner.parent) {
            onTargetChange();
        }
    }

    @Override
    public void onSizeChange(GNode node) {
        onTargetChange();
    }

    @Override
    public void onNodeDispose(GNode node) {
        m_container.removeItem(this);
        m_target = null;
    }

    void onTargetChange() {
        readTarget(m_targetCur);
        if (m_container.m_lock > 0) {
            m_targetOld.set(m_targetCur);
            return;
        }

        m_srcAttr.setWith(m_owner);
        m_curAttr.set(m_srcAttr);
        calcWith(m_srcAttr, m_curAttr);
        // Gears may rewrite m_curAttr.x/y and set m_ignoreUpdateXY.
        m_owner.m_fui.onRelationChange(this);

        // The owner's own size change must not move it again (Relations.onSizeChange).
        m_container.m_handling = true;
        m_owner.setSize(m_curAttr.width, m_curAttr.height);
        m_container.m_handling = false;
        if (!m_ignoreUpdateXY) {
            m_owner.setXY(m_curAttr.x, m_curAttr.y);
        }
        m_ignoreUpdateXY = false;
        m_targetOld.set(m_targetCur);
    }

    void dispose() {
        if (m_target != null) {
            m_target.removeXYListener(this);
            m_target.removeSizeListener(this);
            m_target.removeDisposeListener(this);
            m_target = null;
        }
    }
}
