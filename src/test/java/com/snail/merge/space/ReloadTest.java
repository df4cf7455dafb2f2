/*
 * Checks that F5 builds a new game scene from the saved game: gold is changed and saved, the
 * reload runs, and the new scene must show the same gold. A final Escape checks that the new scene
 * answers keys.
 */
package com.snail.merge.space;

import static com.snail.merge.space.GameTestSupport.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Input.Keys;
import com.calrivio.BigInt;
import com.snail.merge.space.ui.ExitGameDialog;

import org.junit.Test;

/** F5 reloads everything and starts main/GameScene again from the saved game. */
public class ReloadTest {
    @Test
    public void f5ReloadsTheGameFromItsSave() {
        MainStage stage = startWithoutGuide();
        // The old scene is kept so the wait below can tell the rebuilt scene apart from the
        // current one.
        GameScene before = stage.m_gameScene;
        run(() -> {
            stage.m_player.addGold(new BigInt(777), true);
            // The save has to come before F5, since the reload reads the game back from its save.
            stage.m_player.save();
        });
        String gold = call(() -> stage.m_player.m_gameData.gold.toString());
        key(Keys.F5);
        waitUntil(() -> stage.getScene() instanceof GameScene && stage.getScene() != before, 30);
        // Gives the new scene a few frames to fill in its labels before they are checked.
        frames(5);
        run(() -> {
            assertEquals(gold, stage.m_player.m_gameData.gold.toString());
            // The label shows the gold in its unit form, and it must match the reloaded value.
            assertEquals(stage.m_player.m_gameData.gold.toUnit(), stage.m_gameScene.m_goldText.getText());
        });
        key(Keys.ESCAPE);
        assertTrue(call(() -> stage.m_gameScene.hasDialog(ExitGameDialog.class)));
    }
}
