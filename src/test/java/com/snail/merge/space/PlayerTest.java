/*
 * Tests the game model without a scene. stage() builds a MainStage with default value config, a
 * loaded Player and a TagHelper, after clearing the PlayerData and SoleData preferences when
 * asked. Each test runs its body through GdxTestSupport.run, works on the player's parking, plane
 * and monster managers directly, compares gold as a string and disposes the stage. The save tests
 * save, dispose, then rebuild with fresh false, so the new Player loads what the old one wrote.
 * The offline test also writes SoleData's data string itself to fake an hour away.
 */
package com.snail.merge.space;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.calrivio.BigInt;
import com.calrivio.GdxTestSupport;
import com.snail.merge.space.data.ParkingManager;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The game model through Player and its managers, built as MainStage.loadAssets builds them (no
 * scene). Runs on the libGDX render thread: MainStage is a GStage.
 */
public class PlayerTest {

    /** MainStage with a loaded Player and TagHelper; fresh clears the saves first. */
    private static MainStage stage(boolean fresh) {
        // Both stores are cleared and flushed, so a fresh stage starts from the defaults, such as
        // 500 gold.
        if (fresh) {
            Gdx.app.getPreferences("PlayerData").clear();
            Gdx.app.getPreferences("PlayerData").flush();
            Gdx.app.getPreferences("SoleData").clear();
            Gdx.app.getPreferences("SoleData").flush();
        }
        MainStage stage = new MainStage(new PlayerTestSdk());
        // The default value config is loaded before Player is built and loaded, and TagHelper
        // comes last.
        stage.m_valueConfig = new ValueConfig(stage);
        stage.m_valueConfig.loadDefaultConfig();
        stage.m_player = new Player(stage);
        stage.m_player.load();
        stage.m_tagHelper = new TagHelper(stage);
        return stage;
    }

    private static String gold(Player player) {
        return player.m_gameData.gold.toString();
    }

    @Test
    public void twoPlanesMergeIntoTheNextAndUnlockIt() {
        GdxTestSupport.run(() -> {
            MainStage stage = stage(true);
            Player player = stage.m_player;
            // The two planes take slots 0 and 1; mergePlane(0, 1) empties slot 0 and puts plane 2
            // in slot 1, the first plane 2 seen, so maxUnlockPlaneId becomes 2.
            player.m_parkingManager.addPlaneToPark(1);
            player.m_parkingManager.addPlaneToPark(1);

            ParkingManager.MergeResult result = player.m_parkingManager.mergePlane(0, 1);

            assertTrue(result.code.isOk());
            assertEquals(2, player.m_gameData.parkingData.getParkDataEntry(1).planeId);
            assertTrue(player.m_gameData.parkingData.getParkDataEntry(0).isEmpty());
            assertTrue(result.isNewUnlockPlaneID);
            assertEquals(2, player.m_gameData.maxUnlockPlaneId);
            stage.dispose();
        });
    }

    @Test
    public void buyingCostsThePriceGrownByItsRatio() {
        GdxTestSupport.run(() -> {
            MainStage stage = stage(true);
            Player player = stage.m_player;
            // Buying plane 1 at 100 takes gold from 500 to 400, and the next price becomes 100 x
            // 1.07 = 107.
            assertEquals("500", gold(player));
            assertEquals("100", player.m_planeManager.getGoldPrice(1).toString());

            assertTrue(player.m_parkingManager.buyPlaneByGold(1).code.isOk());

            assertEquals("400", gold(player));
            assertEquals(1, player.m_gameData.parkingData.getParkDataEntry(0).planeId);
            // 100 x 1.07^1
            assertEquals("107", player.m_planeManager.getGoldPrice(1).toString());
            stage.dispose();
        });
    }

    @Test
    public void buyingIsRefusedWithoutGold() {
        GdxTestSupport.run(() -> {
            MainStage stage = stage(true);
            Player player = stage.m_player;
            // 50 is below the price of 100, so the buy is refused with gold and plane count
            // unchanged.
            player.m_gameData.gold = new BigInt(50);

            assertEquals(ResultCode.GoldNotEnough, player.m_parkingManager.buyPlaneByGold(1).code);

            assertEquals("50", gold(player));
            assertEquals(0, player.m_parkingManager.getTotalPlaneCount());
            stage.dispose();
        });
    }

    @Test
    public void buyingIsRefusedWithoutAnEmptySlot() {
        GdxTestSupport.run(() -> {
            MainStage stage = stage(true);
            Player player = stage.m_player;
            // Fills every open slot, so buying fails on space before any gold is taken and 500
            // stays.
            for (int i = 0; i < player.m_parkingManager.getOpenParkCount(); i++) {
                player.m_parkingManager.addPlaneToPark(1);
            }

            assertEquals(ResultCode.LackEmptyPark, player.m_parkingManager.buyPlaneByGold(1).code);

            assertEquals("500", gold(player));
            stage.dispose();
        });
    }

    @Test
    public void recyclingRefundsEightyPercent() {
        GdxTestSupport.run(() -> {
            MainStage stage = stage(true);
            Player player = stage.m_player;
            // Eighty percent of plane 2's 250 is 200, so gold goes from 500 to 700.
            player.m_parkingManager.addPlaneToPark(2);

            player.m_parkingManager.RecyclingPlane(0);

            // plane 2 costs 250
            assertEquals("700", gold(player));
            assertTrue(player.m_gameData.parkingData.getParkDataEntry(0).isEmpty());
            stage.dispose();
        });
    }

    @Test
    public void sendingToBattleStopsAtTheLimit() {
        GdxTestSupport.run(() -> {
            MainStage stage = stage(true);
            Player player = stage.m_player;
            // Three planes against a limit of 2: slots 0 and 1 go to battle, and slot 2 is refused
            // and stays standing.
            for (int i = 0; i < 3; i++) {
                player.m_parkingManager.addPlaneToPark(1);
            }
            assertEquals(2, player.m_gameData.totalLimitCount);

            assertEquals(ResultCode.Ok, player.m_parkingManager.moveToFight(0));
            assertEquals(ResultCode.Ok, player.m_parkingManager.moveToFight(1));
            assertEquals(ResultCode.LackBattleCount, player.m_parkingManager.moveToFight(2));

            assertTrue(player.m_gameData.parkingData.getParkDataEntry(2).isStand());
            stage.dispose();
        });
    }

    @Test
    public void aKilledMonsterPaysItsGold() {
        GdxTestSupport.run(() -> {
            MainStage stage = stage(true);
            Player player = stage.m_player;
            // The count is set by hand because addMonster is called directly; 10 damage against 5
            // hp kills it, paying 20 gold (500 to 520) and 1 exp.
            player.m_monsterManger.m_monsterCount = 1;
            player.m_monsterManger.addMonster(0, 10001, new BigInt(5), new Vector2(), new Vector2());

            player.m_monsterManger.costHp(0, new BigInt(10));

            // goldReward 20 x rewardcoef 1
            assertEquals("520", gold(player));
            assertEquals(1f, player.m_gameData.exp, 0f);
            assertEquals(0, player.m_monsterManger.getMonsterCount());
            stage.dispose();
        });
    }

    @Test
    public void theLevelRisesAtTheStageExp() {
        GdxTestSupport.run(() -> {
            MainStage stage = stage(true);
            Player player = stage.m_player;
            // levelExp - 1 leaves the player at level 1, and the last point reaches the stage's
            // levelExp, so the level becomes 2, exp resets to 0 and the dialog flag is set.
            float levelExp = player.m_jsonMeta.m_stageConfig.get(1).levelExp;

            player.obtainExp(levelExp - 1);
            assertEquals(1, player.getLevel());
            player.obtainExp(1);

            assertEquals(2, player.getLevel());
            assertEquals(0f, player.m_gameData.exp, 0f);
            assertTrue(player.m_isShowingLevelUpDialog);
            stage.dispose();
        });
    }

    @Test
    public void offlineTimeYieldsGold() {
        GdxTestSupport.run(() -> {
            MainStage stage = stage(true);
            // plane 5: attack 230, x rewardRatio 0.1 = 23 gold a second
            stage.m_player.m_parkingManager.addPlaneToPark(5);
            stage.m_player.save();
            stage.dispose();
            long now = System.currentTimeMillis() / 1000;
            // The fields are time, createTime, playTime and loginTime; time is set 3600 s back, so
            // the reload sees about an hour offline.
            Gdx.app.getPreferences("SoleData").putString("data", (now - 3600) + ",0,0,0");
            Gdx.app.getPreferences("SoleData").flush();

            stage = stage(false);
            Player player = stage.m_player;
            player.update(1.1f); // DateManager asks for the time after 1 s

            BigInt revenue = player.getOfflineRevenue();
            assertNotNull(revenue);
            // 23 x 3590 = 82570 and 23 x 3610 = 83030 bound the revenue with 10 s of slack each
            // way; a second call returns null, so the revenue is handed out once.
            assertTrue(revenue.largeThan(23L * 3590));
            assertTrue(!revenue.largeThan(23L * 3610));
            assertNull(player.getOfflineRevenue());
            stage.dispose();
        });
    }

    @Test
    public void theFirstTimeSyncIsSavedAsTheCreationTime() {
        GdxTestSupport.run(() -> {
            MainStage stage = stage(true);
            // now is read before the sync, so the saved createTime must be at least now.
            long now = System.currentTimeMillis() / 1000;
            stage.m_player.update(1.1f); // DateManager asks for the time after 1 s
            stage.m_player.save();

            // time, createTime, playTime, loginTime
            String[] data = Gdx.app.getPreferences("SoleData").getString("data").split(",");
            assertTrue(Long.parseLong(data[1]) >= now);
            stage.dispose();
        });
    }

    @Test
    public void aSpeedBoostSetsItsMultipleAndRunsOut() {
        GdxTestSupport.run(() -> {
            MainStage stage = stage(true);
            Player player = stage.m_player;
            // The buff doubles the multiple for duration seconds: after duration - 1 one-second
            // updates it is still 2, and the last update returns it to 1.
            assertEquals(1, player.getSpeedMultiple());

            player.rewardSpeedBuff();

            assertEquals(2, player.getSpeedMultiple());
            int duration = player.m_gameData.speedSystemData.duration;
            assertEquals(player.getAddBuffDuration(), duration);
            for (int i = 0; i < duration - 1; i++) {
                player.update(1f);
            }
            assertEquals(2, player.getSpeedMultiple());
            player.update(1f);
            assertEquals(1, player.getSpeedMultiple());
            stage.dispose();
        });
    }

    @Test
    public void savingAndLoadingKeepsGoldDiamondsPlanesAndLevel() {
        GdxTestSupport.run(() -> {
            MainStage stage = stage(true);
            Player player = stage.m_player;
            // 500 start plus 12345 gives the 12845 checked after the reload; 7 diamonds on top of
            // the start gives 57.
            player.addGold(new BigInt(12345));
            player.addDiamond(7);
            player.m_parkingManager.addPlaneToPark(3);
            player.m_parkingManager.addPlaneToPark(4);
            player.m_parkingManager.moveToFight(1);
            player.levelUp();
            player.save();
            stage.dispose();

            // Rebuilt without clearing, so the new Player loads the saved gold, planes, fighting
            // state and level, and enterGameCount becomes 2.
            player = stage(false).m_player;

            assertEquals("12845", gold(player));
            assertEquals(57, player.m_gameData.diamond);
            assertEquals(3, player.m_gameData.parkingData.getParkDataEntry(0).planeId);
            assertEquals(4, player.m_gameData.parkingData.getParkDataEntry(1).planeId);
            assertTrue(player.m_gameData.parkingData.getParkDataEntry(1).isFighting());
            assertEquals(2, player.getLevel());
            assertEquals(2, player.m_gameData.enterGameCount);
            // The local stage variable still holds the first, already disposed stage, so the
            // reloaded one is reached through the player.
            player.m_mainStage.dispose();
        });
    }
}
