/*
 * Tests that run against the one desktop game that GameTestSupport starts per JVM, reading its
 * state on the render thread.
 */
package com.snail.merge.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import org.junit.Test;

/** The desktop program starts (tutorial included) and opens main/GameScene with the HUD showing the player's gold. */
public class DesktopStartTest {
    @Test
    public void startsOnGameSceneWithTheGoldInTheHud() {
        MainStage stage = GameTestSupport.start();
        // Scene and HUD state are read on the render thread, not on the test thread.
        GameTestSupport.run(() -> {
            GameScene scene = (GameScene) stage.getScene();
            assertNotNull(scene.getChild("m_parkLayer"));
            // The HUD shows gold in unit form and diamonds as a plain number.
            assertEquals(stage.m_player.m_gameData.gold.toUnit(), scene.m_goldText.getText());
            assertEquals(String.valueOf(stage.m_player.m_gameData.diamond), scene.m_diamondText.getText());
        });
    }

    @Test
    public void keyGMarksTheTutorialDone() {
        MainStage stage = GameTestSupport.start();
        // Key G must mark guide links 1 to 4 as finished.
        GameTestSupport.key(Keys.G);
        GameTestSupport.run(() -> {
            for (int link = 1; link <= 4; link++)
                assertTrue(stage.m_player.m_guideManger.hadFinishLinkId(link));
        });
    }
}
