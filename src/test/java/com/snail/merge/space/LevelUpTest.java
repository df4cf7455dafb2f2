/*
 * Follows killed monsters through to a new level on the live game. Exp starts at 8, two planes of
 * id 6 are dragged into battle, and the test waits for kills to add exp. It then checks that the
 * exp bar matches the stage-2 levelExp, and that the HUD shows the current and next level and the
 * level-up prompt.
 */
package com.snail.merge.space;

import static com.snail.merge.space.GameTestSupport.*;
import static org.junit.Assert.*;

import com.calrivio.GNode;
import com.calrivio.GProgressBar;
import com.calrivio.GTextField;
import com.snail.merge.space.ui.UpgradePromptDialog;

import org.junit.Test;

/** Killed monsters fill the exp bar, and a full bar raises the level shown in the HUD. */
public class LevelUpTest {
    @Test
    public void killsFillTheExpBarAndRaiseTheLevel() {
        MainStage stage = startWithoutGuide();
        Player player = stage.m_player;
        run(() -> player.m_gameData.exp = 8); // of 10 at level 1
        float groundY = call(() -> stage.m_parkLayer.m_goldText.getWorldPosition().y);
        for (int i = 0; i < 2; i++) {
            int parkId = call(() -> player.m_parkingManager.addPlaneToPark(6).parkId);
            frames(2);
            drag(stage.m_parkLayer.getChild("m_p" + parkId), 200 + i * 100, groundY - 150);
        }
        GNode levelNode = stage.m_gameScene.getChild("m_levelNode");
        GProgressBar expBar = levelNode.getChild("m_expBar");
        // Also accepts a level already passed, since kills can carry exp past 9 between polls.
        waitUntil(() -> player.m_gameData.exp >= 9 || player.getLevel() > 1, 60);
        // The 0.9 check (9 of 10) holds only while still at level 1.
        if (call(() -> player.getLevel()) == 1)
            assertEquals(0.9f, call(() -> expBar.getPercent()), 0.01f);
        waitUntil(() -> player.getLevel() == 2, 60);
        // After the level-up the bar is measured against stage 2's levelExp, not level 1's 10.
        float levelExp = call(() -> ((JsonMeta) stage.m_metadata).m_stageConfig.get(2).levelExp);
        // Allows 5 s for the bar to follow exp that kills keep changing.
        waitUntil(() -> Math.abs(expBar.getPercent() - player.m_gameData.exp / levelExp) < 0.01f, 5);
        run(() -> {
            assertEquals("2", ((GTextField) levelNode.getChild("m_curLevel", "m_levelText")).getText());
            assertEquals("3", ((GTextField) levelNode.getChild("m_nextLevel", "m_levelText")).getText());
            assertTrue(stage.m_gameScene.hasDialog(UpgradePromptDialog.class));
        });
    }
}
