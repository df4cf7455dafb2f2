/*
 * Tests GListView on a stage built by WidgetTestStage. Items are 100-wide nodes of given heights.
 * The layout test checks item positions after pushItem and after refreshItem. The scroll test
 * drives a drag by setting fields on the list's own TouchEvent and calling onTouchDown,
 * onTouchMove and onTouchUp directly. It then checks the scroll limit and jumpToIndex.
 */
package com.calrivio;

import org.junit.Test;

import static org.junit.Assert.*;

public class GListViewTest {

    private static GNode item(float height) {
        GNode node = new GNode();
        node.setSize(100, height);
        return node;
    }

    @Test
    public void pushedItemsStandInAColumnWithAGapOfTen() {
        GdxTestSupport.run(() -> {
            GStage stage = WidgetTestStage.create();
            try {
                GListView list = new GListView();
                list.setSize(100, 80);
                stage.addChild(list);
                GNode a = item(50), b = item(30), c = item(40);
                list.pushItem(a);
                list.pushItem(b);
                list.pushItem(c);

                assertEquals(3, list.getItemCount());
                assertSame(b, list.getItem(1));
                assertEquals(0, a.getY(), 0);
                // Items follow each other with a gap of 10: b starts at 50 + 10 = 60, and c starts
                // at 60 + 30 + 10 = 100.
                assertEquals(60, b.getY(), 0);
                assertEquals(100, c.getY(), 0);

                // A taller item moves the ones below it once the list is refreshed.
                b.setHeight(50);
                list.refreshItem();
                // With b 50 high, c moves to 60 + 50 + 10 = 120.
                assertEquals(120, c.getY(), 0);
            } finally {
                stage.dispose();
            }
        });
    }

    @Test
    public void dragScrollsWithinTheContentAndJumpToIndex() {
        GdxTestSupport.run(() -> {
            GStage stage = WidgetTestStage.create();
            try {
                GListView list = new GListView();
                list.setSize(100, 80);
                stage.addChild(list);
                GNode a = item(50), b = item(30), c = item(40);
                list.pushItem(a);
                list.pushItem(b);
                list.pushItem(c);
                // The list reuses a single TouchEvent; isView marks it as belonging to a scrolling
                // view.
                TouchEvent evt = list.m_touchEvent;
                assertTrue(evt.isView);

                evt.x = 50;
                evt.y = 50;
                assertTrue(list.onTouchDown(evt));
                // A 5 px move stays a press.
                evt.y = 45;
                list.onTouchMove(evt);
                // Below the threshold: still a press, nothing scrolls.
                assertFalse(evt.viewScrolling);
                assertEquals(0, a.getWorldPosition().y, 0.01f);
                // This 20 px drag from the press point passes the threshold. Scrolling starts and
                // the first item ends 15 px up.
                evt.y = 30;
                list.onTouchMove(evt);
                assertTrue(evt.viewScrolling);
                assertEquals(-15, a.getWorldPosition().y, 0.01f);
                // Content is 140 high in an 80 high list: scrolling stops at 60.
                evt.y = -100;
                list.onTouchMove(evt);
                assertEquals(-60, a.getWorldPosition().y, 0.01f);
                list.onTouchUp(evt);
                assertFalse(evt.viewScrolling);

                // b starts at 60 in the content, which is exactly the maximum scroll, so it can be
                // brought to the top.
                list.jumpToIndex(1);
                assertEquals(0, b.getWorldPosition().y, 0.01f);
                list.jumpToIndex(0);
                assertEquals(0, a.getWorldPosition().y, 0.01f);
            } finally {
                stage.dispose();
            }
        });
    }
}
