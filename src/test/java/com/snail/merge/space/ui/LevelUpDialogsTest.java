/*
 * Checks the level-up popup opened by the = key, once for its plain claim and once for its video,
 * which leads to a double-reward dialog. One game serves both tests, and the second opens the
 * popup again at whatever level the first left. Gold and diamonds are read before each popup and
 * compared after it closes: the claim must add the rewards once, the video route exactly twice,
 * and nothing may arrive while a dialog is still open. The claim test also checks where the first
 * gold drop starts and that the fighting wave is not built again.
 */
package com.snail.merge.space.ui;

import static com.snail.merge.space.GameTestSupport.call;
import static com.snail.merge.space.GameTestSupport.key;
import static com.snail.merge.space.GameTestSupport.tap;
import static com.snail.merge.space.GameTestSupport.waitUntil;
import static com.snail.merge.space.ui.DialogSteps.dialog;
import static com.snail.merge.space.ui.DialogSteps.gone;
import static com.snail.merge.space.ui.DialogSteps.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;
import com.calrivio.BigInt;
import com.calrivio.GNode;
import com.calrivio.GSprite;
import com.calrivio.GTextField;
import com.snail.merge.space.game.Monster;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The level-up popup (J41), opened by player_level_changed (key =), and the double reward (J42)
 * its video leads to: each grants the level's gold and diamonds when it is closed, the video
 * version twice.
 */
public class LevelUpDialogsTest {

    @BeforeClass
    public static void startGame() {
        DialogSteps.start();
        DialogSteps.reachLevel(5);
    }

    @Test
    public void claimGrantsTheLevelRewardOnce() {
        // The wave must be on screen, or the final comparison of monster counts would prove
        // nothing.
        int monsters = monsterNodes();
        assertTrue(monsters > 0);
        BigInt gold = gold();
        int diamonds = diamonds();
        key(Keys.EQUALS);
        UpgradePromptDialog levelUp = dialog(UpgradePromptDialog.class);
        // The rewards are read while the popup is open, at the level it shows.
        BigInt reward = call(() -> player().getGoldByUpgradeReward());
        int diamondReward = call(() -> player().getDiamondByUpgradeReward());
        assertEquals("" + level(), text(levelUp, "m_textLevel"));
        assertEquals("+" + reward.toUnit(), text(levelUp, "m_box2", "text"));
        assertEquals("+" + diamondReward, text(levelUp, "m_box3", "text"));
        // A point inside each reward box, in world coordinates, so the drop's position can be
        // compared with both boxes.
        Vector2 goldBox = call(() -> levelUp.getChild("m_box2").convertToWorldXY(50, 50));
        Vector2 diamondBox = call(() -> levelUp.getChild("m_box3").convertToWorldXY(50, 50));

        tap(call(() -> levelUp.getChild("m_TipsClose")));

        // the first gold drop starts at the gold box
        String goldImg = call(() -> new GSprite("main/img/gold").getIconUrl());
        Vector2 drop = new Vector2();
        waitUntil(() -> {
            for (GNode node : DialogSteps.s_stage.m_topLayer.getChildren())
                if (node.getChildren().size > 0 && goldImg.equals(node.getChildren().first().getIconUrl()))
                    return drop.set(node.getX(), node.getY()) != null;
            return false;
        }, 5);
        // The drop must start nearer the gold box than the diamond box.
        assertTrue(drop.dst(goldBox) < drop.dst(diamondBox));
        gone(UpgradePromptDialog.class);
        // Exactly one reward is added, not two.
        assertEquals(gold.add(reward).toString(), gold().toString());
        assertEquals(diamonds + diamondReward, diamonds());
        // The level whose reward was claimed is recorded, and the popup flag is cleared.
        assertEquals(level(), (int) call(() -> player().m_gameData.rewardLevel));
        assertFalse(call(() -> player().m_isShowingLevelUpDialog));
        // The wave still fighting is not built a second time.
        assertEquals(monsters, monsterNodes());
    }

    @Test
    public void videoDoublesTheRewardGrantedByTheDoubleRewardDialog() {
        BigInt gold = gold();
        int diamonds = diamonds();
        key(Keys.EQUALS);
        UpgradePromptDialog levelUp = dialog(UpgradePromptDialog.class);
        BigInt reward = call(() -> player().getGoldByUpgradeReward());
        int diamondReward = call(() -> player().getDiamondByUpgradeReward());

        tap(call(() -> levelUp.getChild("m_videoBtn")));

        DoubleLevelRewardDialog twice = dialog(DoubleLevelRewardDialog.class);
        gone(UpgradePromptDialog.class);
        // The video route grants nothing until the double dialog is closed.
        assertEquals(gold.toString(), gold().toString());
        // Both amounts are shown doubled, the gold in its unit form.
        assertEquals(reward.mul(2).toUnit(), text(twice, "m_goldRewardNode", "text"));
        assertEquals("" + diamondReward * 2, text(twice, "m_diamondRewardNode", "text"));

        tap(call(() -> twice.getChild("closeBtn")));

        gone(DoubleLevelRewardDialog.class);
        // The total gain is twice the reward, with no extra single reward on top.
        assertEquals(gold.add(reward.mul(2)).toString(), gold().toString());
        assertEquals(diamonds + diamondReward * 2, diamonds());
        assertEquals(level(), (int) call(() -> player().m_gameData.rewardLevel));
    }

    private static int monsterNodes() {
        return call(() -> {
            int count = 0;
            // Only Monster nodes on the fighting layer are counted.
            for (GNode node : DialogSteps.s_stage.m_fightingLayer.getChildren())
                if (node instanceof Monster)
                    count++;
            return count;
        });
    }

    private static String text(GNode dialog, String... path) {
        return call(() -> ((GTextField) dialog.getChild(path)).getText());
    }

    private static int level() {
        return call(() -> player().m_gameData.level);
    }

    private static BigInt gold() {
        return call(() -> player().m_gameData.gold);
    }

    private static int diamonds() {
        return call(() -> player().m_gameData.diamond);
    }
}
