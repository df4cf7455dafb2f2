package com.calrivio;

import static org.junit.Assert.assertEquals;

import com.calrivio.RelationItemData.RelationType;
import org.junit.Test;

/**
 * Children follow their parent's size through relations, as scenes do when the stage sizes them.
 * Nodes made here have no stage, which relations do not need.
 */
public class RelationsTest {
    private static GNode node(float x, float y, float width, float height) {
        GNode node = new GNode();
        node.m_fui = new FuiComponent(node);
        node.setXY(x, y);
        node.setSize(width, height);
        return node;
    }

    private static RelationItemData[] toParent(RelationType[] types, boolean percent) {
        RelationItemData data = new RelationItemData();
        data.types = types;
        data.usePercent = new boolean[types.length];
        java.util.Arrays.fill(data.usePercent, percent);
        return new RelationItemData[]{data};
    }

    @Test
    public void childrenFollowTheParentsSize() {
        GNode parent = node(0, 0, 540, 960);
        GNode bar = node(20, 100, 500, 50);
        GNode bottom = node(200, 900, 140, 40);
        GNode centred = node(170, 400, 200, 100);
        parent.addChild(bar);
        parent.addChild(bottom);
        parent.addChild(centred);
        bar.m_fui.setupRelations(toParent(new RelationType[]{RelationType.Right_Right, RelationType.Width}, false), parent);
        bottom.m_fui.setupRelations(toParent(new RelationType[]{RelationType.Bottom_Bottom}, false), parent);
        centred.m_fui.setupRelations(toParent(new RelationType[]{RelationType.Center_Center, RelationType.Middle_Middle}, true), parent);

        parent.setSize(600, 1200);

        // Width and Right_Right: both margins stay, the bar widens.
        assertEquals(20, bar.getX(), 1e-4f);
        assertEquals(560, bar.getWidth(), 1e-4f);
        assertEquals(100, bar.getY(), 1e-4f);
        // Bottom_Bottom keeps the distance to the bottom: 20.
        assertEquals(1140, bottom.getY(), 1e-4f);
        assertEquals(200, bottom.getX(), 1e-4f);
        // Percent mode: centred stays centred; 30 above the middle becomes 30 * 1.25 = 37.5.
        assertEquals(200, centred.getX(), 1e-4f);
        assertEquals(600 - 37.5f - 50, centred.getY(), 1e-4f);
        assertEquals(200, centred.getWidth(), 1e-4f);
    }

    @Test
    public void ownSizeChangeKeepsTheHeldEdge() {
        GNode parent = node(0, 0, 540, 960);
        GNode label = node(400, 10, 100, 30);
        parent.addChild(label);
        label.m_fui.setupRelations(toParent(new RelationType[]{RelationType.Right_Right}, false), parent);

        // A label held by its right edge grows to the left.
        label.setSize(150, 30);
        assertEquals(350, label.getX(), 1e-4f);

        // Locked while package attributes are applied: nothing moves.
        label.m_fui.m_relations.beginLock();
        label.setSize(100, 30);
        label.m_fui.m_relations.endLock();
        assertEquals(350, label.getX(), 1e-4f);

        parent.setWidth(640);
        assertEquals(450, label.getX(), 1e-4f);
    }
}
