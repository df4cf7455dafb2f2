/*
 * Drives an idle player through two hints on the running main stage. With both battle places
 * filled, it waits for an arrow image to appear on the top layer and then leave. With every slot
 * filled and both guide cooldowns set to zero, it waits for the "+slot" button to gain a child
 * node. State is changed inside run blocks and read back through call and waitUntil, and the arrow
 * must come and go before the second stage starts.
 */
package com.snail.merge.space;

import static com.snail.merge.space.GameTestSupport.*;

import com.calrivio.GNode;

import org.junit.Test;

/** The two idle hints: the arrow to a free battle slot, the finger on "+slot". */
public class HintsTest {
    @Test
    public void anIdlePlayerIsShownTheBattleSlotArrowThenTheBuySlotFinger() {
        MainStage stage = startWithoutGuide();
        Player player = stage.m_player;
        run(() -> {
            player.m_gameData.exp = -1000000; // no level-up dialog
            // With plane 15 already counted as unlocked, adding plane 5 cannot count as a new
            // unlock.
            player.m_gameData.maxUnlockPlaneId = 15;
        });
        // the battle limit (2) full
        float groundY = call(() -> stage.m_parkLayer.m_goldText.getWorldPosition().y);
        // Each plane is dropped 150 units above the gold text, at x 200 and then 300.
        for (int i = 0; i < 2; i++) {
            int parkId = call(() -> player.m_parkingManager.addPlaneToPark(5).parkId);
            frames(2);
            drag(stage.m_parkLayer.getChild("m_p" + parkId), 200 + i * 100, groundY - 150);
        }
        waitUntil(() -> hasArrow(stage.m_topLayer), 10);
        // The arrow must show within 10 s and then be gone within the next 12 s.
        waitUntil(() -> !hasArrow(stage.m_topLayer), 12);
        // every slot taken; the hints' cooldowns over
        run(() -> {
            while (player.m_parkingManager.hasEmptyPark())
                player.m_parkingManager.addPlaneToPark(1);
            player.m_gameData.guideData.publicCd = 0;
            player.m_gameData.guideData.freeParkCd = 0;
        });
        // The child count read before waiting is the baseline, so any node added under the button,
        // such as the finger, lifts it.
        GNode plus = stage.m_parkLayer.m_oneKeyBtn.parent.getChild("m_plusBtn");
        int children = call(() -> plus.getChildrenCount());
        waitUntil(() -> plus.getChildrenCount() > children, 10);
    }

    /**
     * Compares each top-layer child's icon url with the url of that package item, and stops at the
     * first match.
     */
    private static boolean hasArrow(GNode topLayer) {
        String arrow = topLayer.m_stage.m_fairygui.getItem("main/img/手指箭头").url;
        for (GNode child : topLayer.getChildren())
            if (arrow.equals(child.getIconUrl()))
                return true;
        return false;
    }
}
