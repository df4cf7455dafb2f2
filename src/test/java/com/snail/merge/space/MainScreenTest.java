/*
 * Starts one game for the whole class and checks the main screen through it. The tests cover the
 * HUD texts after direct changes to player state, the scrolling background, the exit dialog that
 * Escape and Back open, the T pause and P single-step keys, and the = and - level keys. All tests
 * share s_stage, s_player and s_scene, so each one closes the dialogs it opens and presses T an
 * even number of times. bgY, the y of the first background node, is the probe for whether frames
 * advance.
 */
package com.snail.merge.space;

import static com.snail.merge.space.GameTestSupport.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Input.Keys;
import com.calrivio.BigInt;
import com.calrivio.GButton;
import com.calrivio.GNode;
import com.calrivio.GProgressBar;
import com.calrivio.GTextField;
import com.snail.merge.space.ui.ExitGameDialog;
import com.snail.merge.space.ui.UpgradePromptDialog;

import org.junit.BeforeClass;
import org.junit.Test;

/** The HUD, the background, the exit prompt and the desktop keys of the main screen. */
public class MainScreenTest {
    /**
     * Set once in startGame and shared by every test, so state left by one test is seen by the
     * next.
     */
    private static MainStage s_stage;
    private static Player s_player;
    private static GameScene s_scene;

    @BeforeClass
    public static void startGame() {
        s_stage = startWithoutGuide();
        s_player = s_stage.m_player;
        s_scene = s_stage.m_gameScene;
    }

    /**
     * The y changes from frame to frame only while the game is advancing, which the pause tests
     * rely on.
     */
    private static float bgY() {
        return call(() -> s_scene.getChild("m_bg1").getY());
    }

    /** Closes a dialog as its close button does and waits for it to go. */
    private static void close(Class<?> dialog) {
        run(() -> s_scene.closeDialog(dialog));
        // Twenty frames let the dialog finish leaving before the next check.
        frames(20);
    }

    @Test
    public void theHudFollowsGoldDiamondsExpAndTheBattleLimit() {
        GNode levelNode = s_scene.getChild("m_levelNode");
        run(() -> {
            s_player.addGold(new BigInt(123456), true);
            assertTrue(s_player.costDiamond(3));
            // Exp reset to 0 and then 5 added gives 5 of level 1's 10, which the bar must show as
            // 0.5.
            s_player.m_gameData.exp = 0;
            s_player.obtainExp(5);
            // One more reward count, applied by checkLimitCount, lifts the battle limit to 3, so
            // the HUD reads 0/3 with star 2 shown and star 3 hidden.
            s_player.m_gameData.rewardLimitCount++;
            s_player.checkLimitCount();
        });
        frames(2); // the player's events reach the HUD on the next frame
        run(() -> {
            assertEquals(s_player.m_gameData.gold.toUnit(), s_scene.m_goldText.getText());
            assertEquals(String.valueOf(s_player.m_gameData.diamond), s_scene.m_diamondText.getText());
            assertEquals(0.5f, ((GProgressBar) levelNode.getChild("m_expBar")).getPercent(), 0.01f);
            assertEquals("1", ((GTextField) levelNode.getChild("m_curLevel", "m_levelText")).getText());
            assertEquals("0/3", s_scene.m_limitText.getText());
            assertTrue(s_scene.m_disbox.getChild("m_limitNode", "m_star2").getVisible());
            assertFalse(s_scene.m_disbox.getChild("m_limitNode", "m_star3").getVisible());
        });
    }

    @Test
    public void theBackgroundScrolls() {
        float y = bgY();
        frames(10);
        assertNotEquals(y, bgY(), 0.001f);
    }

    @Test
    public void escapeAndBackAskToExit() {
        // Both keys are tried in turn; Escape's dialog is left by the stay button and Back's by
        // the close button, so both ways out are checked.
        for (int keycode : new int[]{Keys.ESCAPE, Keys.BACK}) {
            key(keycode);
            assertTrue(call(() -> s_scene.hasDialog(ExitGameDialog.class)));
            ExitGameDialog dialog = call(() -> s_scene.openDialog(ExitGameDialog.class));
            // Taps sent before the opening frames finish are not counted on.
            frames(30); // its buttons work once it has opened
            tap(dialog.getChild(keycode == Keys.ESCAPE ? "m_stayBtn" : "closeBtn"));
            frames(20);
            assertFalse(call(() -> s_scene.hasDialog(ExitGameDialog.class)));
        }
    }

    @Test
    public void keyTPausesAndKeyPStepsOneFrame() {
        // The finally block presses T again, so later tests are not left paused even if an
        // assertion fails.
        key(Keys.T);
        try {
            float y = bgY();
            frames(5);
            assertEquals(y, bgY(), 0.001f);
            // P advances exactly one frame: y changes once, then stays the same over five more
            // frames.
            key(Keys.P);
            frames(5);
            float stepped = bgY();
            assertNotEquals(y, stepped, 0.001f);
            frames(5);
            assertEquals(stepped, bgY(), 0.001f);
        } finally {
            key(Keys.T);
        }
        // After the second T the background must move again.
        float y = bgY();
        frames(5);
        assertNotEquals(y, bgY(), 0.001f);
    }

    @Test
    public void levelKeysRaiseAndLowerTheLevel() {
        // = raises the level to 2 and opens the upgrade prompt, which is closed before - lowers
        // the level to 1.
        key(Keys.EQUALS);
        assertEquals(2, (int) call(() -> s_player.getLevel()));
        assertTrue(call(() -> s_scene.hasDialog(UpgradePromptDialog.class)));
        close(UpgradePromptDialog.class);
        key(Keys.MINUS);
        assertEquals(1, (int) call(() -> s_player.getLevel()));
        assertEquals("1", call(() -> ((GTextField) s_scene.getChild("m_levelNode", "m_curLevel", "m_levelText")).getText()));
        // Closes the prompt again after lowering, so no upgrade dialog is left for the next test.
        close(UpgradePromptDialog.class);
    }
}
