/*
 * Exercises the slot rules of the main screen through taps and drags on the live stage. The cases
 * are buying with the one-key button, dragging a plane onto an empty slot, its twin, another plane
 * or the recycle bin, and the toast shown when gold is short. Setup opens all 15 slots, pushes the
 * offer timer far off, and waits for slot 14 to show. Each test reads the expected result from the
 * model before acting and then checks park entries and gold. All tests share one stage, so slot
 * ids are taken from whatever is free at the time.
 */
package com.snail.merge.space;

import static com.snail.merge.space.GameTestSupport.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.math.Vector2;
import com.calrivio.BigInt;
import com.calrivio.GNode;
import com.snail.merge.space.data.ParkingData;
import com.snail.merge.space.ui.BigTis;

import org.junit.BeforeClass;
import org.junit.Test;

/** The slot jobs of the main screen, done as a player does them (taps and drags on the stage). */
public class ParkJobsTest {
    private static MainStage s_stage;
    private static Player s_player;

    @BeforeClass
    public static void startGame() {
        s_stage = startWithoutGuide();
        s_player = s_stage.m_player;
        run(() -> {
            // no offer dialog pops up instead of a rule's own result; all 15 slots open
            s_player.m_gameData.adData.popSplitTime = 1000000;
            // With 11 reward slots, checkParkCount opens the rest; slot ids start at 0, so slot 14
            // is the last.
            s_player.m_gameData.rewardParkCount = 11;
            s_player.checkParkCount();
        });
        waitUntil(() -> slot(14).isRootVisible(), 5);
        // Twenty more frames let the newly shown slots settle before any drag.
        frames(20);
    }

    /**
     * Slot nodes are named "m_p" plus the park id, matching ParkDataEntry ids.
     */
    private static GNode slot(int parkId) {
        return s_stage.m_parkLayer.getChild("m_p" + parkId);
    }

    private static ParkingData.ParkDataEntry park(int parkId) {
        return s_player.m_gameData.parkingData.getParkDataEntry(parkId);
    }

    /** Puts a plane in the first empty slot, as the game does, and returns the slot. */
    private static int addPlane(int planeId) {
        int parkId = call(() -> s_player.m_parkingManager.addPlaneToPark(planeId).parkId);
        frames(2);
        return parkId;
    }

    private static void dragToSlot(int from, int to) {
        // The drop point is the world position of the target slot's m_bg1 child; 30 frames follow
        // so the move or merge completes.
        Vector2 centre = call(() -> slot(to).getChild("m_bg1").getWorldPosition());
        drag(slot(from), centre.x, centre.y);
        frames(30);
    }

    @Test
    public void oneKeyBuyPutsTheCheapestPlaneInAnEmptySlotForItsGold() {
        // The empty slot and the cheapest plane are captured before the tap, because buying
        // changes both.
        int[] before = call(() -> new int[]{s_player.m_parkingManager.getEmptyParkId(),
                s_player.m_planeManager.getCheastPlaneId()});
        BigInt gold = call(() -> s_player.m_gameData.gold.add(new BigInt(0)));
        BigInt price = call(() -> s_player.m_planeManager.getGoldPrice(before[1]));
        tap(s_stage.m_parkLayer.m_oneKeyBtn);
        frames(30);
        run(() -> {
            assertEquals(before[1], park(before[0]).planeId);
            assertFalse(park(before[0]).isEmpty());
            // Gold must drop by exactly the price read beforehand, compared as strings.
            assertEquals(gold.sub(price).toString(), s_player.m_gameData.gold.toString());
            assertEquals(s_player.m_gameData.gold.toUnit(), s_stage.m_gameScene.m_goldText.getText());
        });
    }

    @Test
    public void draggingAPlaneOntoAnEmptySlotMovesIt() {
        int from = addPlane(3);
        int to = call(() -> s_player.m_parkingManager.getEmptyParkId());
        dragToSlot(from, to);
        run(() -> {
            assertTrue(park(from).isEmpty());
            assertEquals(3, park(to).planeId);
        });
    }

    @Test
    public void draggingAPlaneOntoItsTwinMergesThem() {
        // Merging two planes of id 4 must give plane 5 in the target slot b.
        run(() -> s_player.m_gameData.maxUnlockPlaneId = 15); // no unlock dialog
        int a = addPlane(4);
        int b = addPlane(4);
        dragToSlot(a, b);
        run(() -> {
            assertTrue(park(a).isEmpty());
            assertEquals(5, park(b).planeId);
        });
    }

    @Test
    public void draggingAPlaneOntoAnotherSwapsThem() {
        int a = addPlane(6);
        int b = addPlane(7);
        dragToSlot(a, b);
        run(() -> {
            assertEquals(7, park(a).planeId);
            assertEquals(6, park(b).planeId);
        });
    }

    @Test
    public void draggingAPlaneOntoTheRecycleBinSellsIt() {
        int a = addPlane(8);
        // The expected gold is current gold plus the recycling price of plane 8.
        BigInt gold = call(() -> s_player.m_gameData.gold.add(s_player.m_planeManager.getGoldRecyclingPrice(8)));
        GNode bin = s_stage.m_gameScene.getChild("m_boxBottom").getChild("m_recycleBin");
        // the bin slides in while the plane is dragged; its resting place is where the drop counts
        Vector2 binCentre = call(() -> {
            GNode box = s_stage.m_gameScene.getChild("m_boxBottom");
            // Uses the box height minus 85 as the bin's resting y, plus half its size for the
            // centre.
            return box.convertToWorldXY(bin.getX() + bin.getWidth() * 0.5f, box.getHeight() - 85 + bin.getHeight() * 0.5f);
        });
        drag(slot(a), binCentre.x, binCentre.y);
        frames(10);
        run(() -> {
            assertTrue(park(a).isEmpty());
            assertEquals(gold.toString(), s_player.m_gameData.gold.toString());
        });
    }

    @Test
    public void aFailedRuleShowsAToast() {
        // Gold is zeroed to force GoldNotEnough and restored in finally, so later tests can still
        // buy.
        BigInt gold = call(() -> s_player.m_gameData.gold);
        run(() -> s_player.m_gameData.gold = new BigInt(0));
        try {
            tap(s_stage.m_parkLayer.m_oneKeyBtn);
            run(() -> {
                BigTis toast = null;
                // Keeps the last BigTis child, so the newest toast is the one checked.
                for (GNode child : s_stage.m_gameScene.getChildren())
                    if (child instanceof BigTis)
                        toast = (BigTis) child;
                assertNotNull(toast);
                assertEquals(ResultCode.getTipsStr(ResultCode.GoldNotEnough), toast.getTitle());
            });
        } finally {
            run(() -> s_player.m_gameData.gold = gold);
        }
    }
}
