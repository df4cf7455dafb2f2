package com.snail.merge.space;

import static com.snail.merge.space.GameTestSupport.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import com.badlogic.gdx.math.Vector2;
import com.calrivio.BigInt;
import com.calrivio.GNode;
import com.snail.merge.space.data.MonsterManager;
import com.snail.merge.space.data.ParkingData;
import com.snail.merge.space.game.FightingPlane;
import com.snail.merge.space.game.Missile;

import org.junit.BeforeClass;
import org.junit.Test;

/** The fight jobs of the main screen: sending planes up, recalling them, moving them, and what the fight pays. */
public class FightJobsTest {
    private static MainStage s_stage;
    private static Player s_player;

    @BeforeClass
    public static void startGame() {
        s_stage = startWithoutGuide();
        s_player = s_stage.m_player;
        run(() -> {
            // no offer dialog pops up instead of a rule's own result, no level-up dialog; all 15 slots open
            s_player.m_gameData.adData.popSplitTime = 1000000;
            s_player.m_gameData.exp = -1000000;
            s_player.m_gameData.rewardParkCount = 11;
            s_player.checkParkCount();
        });
        frames(20);
    }

    private static GNode slot(int parkId) {
        return s_stage.m_parkLayer.getChild("m_p" + parkId);
    }

    private static ParkingData.ParkDataEntry park(int parkId) {
        return s_player.m_gameData.parkingData.getParkDataEntry(parkId);
    }

    /** A new plane in an empty slot, dragged up into the fight area; returns its slot. */
    private static int sendToFight(int planeId) {
        int parkId = call(() -> s_player.m_parkingManager.addPlaneToPark(planeId).parkId);
        frames(2);
        float groundY = call(() -> s_stage.m_parkLayer.m_goldText.getWorldPosition().y);
        drag(slot(parkId), 200 + parkId * 40, groundY - 150);
        frames(5);
        return parkId;
    }

    private static void recall(int parkId) {
        tap(slot(parkId));
        frames(15);
    }

    @Test
    public void draggingAPlaneAboveTheGroundLineSendsItToFight() {
        int parkId = sendToFight(2);
        try {
            run(() -> {
                assertTrue(park(parkId).isFighting());
                assertNotNull(s_stage.m_fightingLayer.m_fightingPlanes.get(parkId));
                assertEquals(s_player.m_parkingManager.getFightingPlaneCount() + "/" + s_player.m_gameData.totalLimitCount,
                        s_stage.m_gameScene.m_limitText.getText());
            });
        } finally {
            recall(parkId);
        }
    }

    @Test
    public void tappingAFightingPlanesSlotRecallsIt() {
        int parkId = sendToFight(3);
        recall(parkId);
        run(() -> {
            assertFalse(park(parkId).isFighting());
            assertEquals(3, park(parkId).planeId);
            assertNull(s_stage.m_fightingLayer.m_fightingPlanes.get(parkId));
        });
    }

    @Test
    public void aFightingPlaneFollowsTheFinger() throws Exception {
        int parkId = sendToFight(1);
        try {
            FightingPlane plane = call(() -> s_stage.m_fightingLayer.m_fightingPlanes.get(parkId));
            // while it flies to its post a move tween places it, so the finger takes it once there
            Field flying = FightingPlane.class.getDeclaredField("m_isActioning");
            flying.setAccessible(true);
            waitUntil(() -> {
                try {
                    return !flying.getBoolean(plane);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }, 10);
            Vector2 from = call(() -> plane.getWorldPosition());
            Vector2 to = new Vector2(from.x < 270 ? from.x + 120 : from.x - 120, from.y + 40);
            drag(plane, to.x, to.y);
            run(() -> assertEquals(to.x, plane.getWorldPosition().x, 25));
        } finally {
            recall(parkId);
        }
    }

    @Test
    public void planesShootMonstersThatDieAndTheirCoinsRaiseTheGold() {
        int a = sendToFight(6);
        int b = sendToFight(6);
        try {
            BigInt gold = call(() -> s_player.m_gameData.gold);
            float exp = call(() -> s_player.m_gameData.exp);
            run(() -> assertTrue(park(a).isFighting() && park(b).isFighting()));
            // a monster dies of the shots: only a kill pays exp, and its gold is added at once
            // (not the wave's HP sum: one shot of plane 6 kills, and the last kill brings a new wave)
            waitUntil(() -> s_player.m_gameData.exp > exp, 40);
            run(() -> assertTrue(s_player.m_gameData.gold.largeThan(gold)));
            // the HUD shows it when its coins arrive
            waitUntil(() -> s_stage.m_gameScene.m_goldText.getText().equals(s_player.m_gameData.gold.toUnit()), 10);
        } finally {
            recall(a);
            recall(b);
        }
    }

    @Test
    public void removingAllMonstersLeavesOneWholeNewWave() {
        run(() -> {
            MonsterManager monsters = s_player.m_monsterManger;
            int wave = s_player.m_jsonMeta.m_stageConfig.get(s_player.m_gameData.level).stageMonsterConfigList.size;
            monsters.removeMonster(wave - 1); // the wave's last monster is gone, the others live
            monsters.removeAllMonsters();
            assertEquals(wave, monsters.getMonsterCount());
            assertEquals(wave, monsters.m_monsterCount);
        });
    }

    @Test
    public void aMissileOnAPathShorterThanAFrameStillFlies() {
        Missile missile = call(() -> {
            Missile m = new Missile(s_stage.m_fightingLayer, "planeBullet", 5, new Vector2(200, 500),
                    new Vector2(205, 500), new BigInt(1), 0, "right");
            s_stage.m_fightingLayer.m_bulletLayer.addChild(m);
            return m;
        });
        frames(3);
        run(() -> {
            assertFalse(missile.m_body.getLinearVelocity().isZero());
            missile.destroy();
        });
    }
}
