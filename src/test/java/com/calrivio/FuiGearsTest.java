/*
 * Builds FuiComponent nodes by hand from ControllerData and GearData, with no stage, and switches
 * the parent's controllers by page id and by page name. One child has an XY gear and the other a
 * Display gear, and both watch controller index 1. The test checks the state right after setup,
 * after changes on each controller, and after the parent is disposed.
 */
package com.calrivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.ObjectIntMap;
import org.junit.Test;

/**
 * A controller page change moves a geared child and hides another. Gears are set up before the
 * parent's controllers, as FuiComponent.initWithData does.
 */
public class FuiGearsTest {
    private static GNode node() {
        GNode node = new GNode();
        node.m_fui = new FuiComponent(node);
        return node;
    }

    /**
     * Page keys and ids are both 0..n-1, and each name maps to its position. selectedId 0 makes
     * the first page current.
     */
    private static ControllerData controller(String name, String... pages) {
        ControllerData data = new ControllerData();
        data.name = name;
        data.selectedId = 0;
        data.pageNames = pages;
        data.pageKeyToIds = new IntIntMap();
        data.pageNameIds = new ObjectIntMap<String>();
        for (int i = 0; i < pages.length; i++) {
            data.pageKeyToIds.put(i, i);
            data.pageNameIds.put(pages[i], i);
        }
        return data;
    }

    /**
     * Every gear watches controller index 1 over two pages. pageIdList and valueList run in
     * parallel, so valueList[i] is used while page pageIdList[i] is selected.
     */
    private static GearData gear(GearData.GearType type, int[] pages, Object[] values) {
        GearData data = new GearData();
        data.type = type;
        data.controllerIndex = 1;
        data.pageCount = 2;
        data.pageIdList = pages;
        data.valueList = values;
        return data;
    }

    private static GearData.GearXY xy(float x, float y) {
        GearData.GearXY v = new GearData.GearXY();
        v.x = x;
        v.y = y;
        return v;
    }

    @Test
    public void pageChangeMovesAndHidesChildren() {
        GNode parent = node();
        GNode mover = node();
        GNode shown = node();
        parent.addChild(mover);
        parent.addChild(shown);
        mover.m_fui.setupGears(new GearData[]{
                gear(GearData.GearType.XY, new int[]{0, 1}, new Object[]{xy(10, 20), xy(50, 60)})}, parent);
        // The Display gear lists only page 0, so the node shows on page 0 and hides on page 1.
        shown.m_fui.setupGears(new GearData[]{
                gear(GearData.GearType.Display, new int[]{0}, new Object[]{null})}, parent);

        // The gears listen to controller 1; controller 0 changes nothing.
        parent.m_fui.setupControllers(new ControllerData[]{controller("other", "a", "b"), controller("tab", "a", "b")});
        // setupControllers applies the selected page 0 at once, so the mover already sits at (10,
        // 20) without any page change.
        assertEquals(10, mover.getX(), 0f);
        assertEquals(20, mover.getY(), 0f);
        assertTrue(shown.getVisible());

        parent.m_fui.applyPageId("other", 1);
        assertEquals(10, mover.getX(), 0f);
        assertTrue(shown.getVisible());

        // Page "b" is id 1, which moves the mover to (50, 60) and hides the other child.
        parent.m_fui.applyPage("tab", "b");
        assertEquals(50, mover.getX(), 0f);
        assertEquals(60, mover.getY(), 0f);
        assertFalse(shown.getVisible());

        // Disposing the parent first, as GNode.dispose does, leaves the gears' dispose safe.
        parent.dispose();
        // The child's m_fui is null afterwards, so disposing the parent also disposed its
        // children.
        assertEquals(null, mover.m_fui);
    }
}
