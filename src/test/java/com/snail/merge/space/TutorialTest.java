package com.snail.merge.space;

import static com.snail.merge.space.GameTestSupport.call;
import static com.snail.merge.space.GameTestSupport.drag;
import static com.snail.merge.space.GameTestSupport.run;
import static com.snail.merge.space.GameTestSupport.tap;
import static com.snail.merge.space.GameTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.calrivio.GNode;
import com.snail.merge.space.data.ParkingData;
import com.snail.merge.space.ui.GuideNode;
import com.snail.merge.space.ui.SpeedDialog;
import com.snail.merge.space.ui.UpgradePromptDialog;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The tutorial's four segments (GuideMeta 1001-1006, 2001-2003, 3001-3006, 4001-4005) from a new
 * player's first start to their end, in the desktop program: taps and drags as each step asks.
 * The tests share one program and run in name order, each segment going on from the last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TutorialTest {
    private static MainStage s_stage;

    @BeforeClass
    public static void startNewPlayer() {
        s_stage = GameTestSupport.start();
    }

    @Test
    public void segment1_addsPlaneAndSendsItToTheFirstFight() {
        waitStep(1002);
        assertEquals(1, plane(0).planeId);
        assertEquals(1, plane(1).planeId);
        assertTrue(call(() -> node("m_parkLayer", "m_p1", "m_plane").getVisible()));
        tapUntil(1003);
        tapUntil(1004);
        assertTrue(call(() -> headModel().getVisible()));
        drag(node("m_parkLayer", "m_p0"), 270, 200);
        waitStep(1005);
        assertTrue(plane(0).isFighting());
        waitStep(1006);
        assertTrue(finished(1));
    }

    @Test
    public void segment2_collectsCoinsThenBeatsTheSquad() {
        waitStep(2002);
        tapUntil(2003);
        waitStep(3001);
        assertTrue(finished(2));
        assertTrue(call(() -> node("m_boxBottom", "m_oneKeyBtn").getVisible()));
    }

    @Test
    public void segment3_buysMergesAndSendsTheNewPlane() {
        tap(node("m_boxBottom", "m_oneKeyBtn"));
        waitStep(3002);
        assertEquals(1, plane(2).planeId);
        Vector2 p1 = call(() -> node("m_parkLayer", "m_p1").getWorldPosition(0.5f, 0.5f));
        drag(node("m_parkLayer", "m_p2"), p1.x, p1.y);
        waitStep(3004);
        assertEquals(2, plane(1).planeId);
        assertEquals(2, (int) call(() -> s_stage.m_player.m_gameData.maxUnlockPlaneId));
        tap(node("PlaneUnlockDialog", "m_TipsClose"));
        waitStep(3005);
        // The dialog closes after its card-ad hook, a frame or more later; until it is gone it
        // takes every touch that passes the guide's hole.
        waitUntil(() -> s_stage.getScene().getChild("PlaneUnlockDialog") == null, 5);
        drag(node("m_parkLayer", "m_p1"), 270, 200);
        waitStep(3006);
        assertTrue(plane(1).isFighting());
        assertTrue(finished(3));
    }

    @Test
    public void segment4_speedBoostAfterTheNextLevel() {
        tapUntil(0);
        // The exp still missing for level 2, where the speed boost opens (StageListMeta openfun).
        run(() -> {
            Player player = s_stage.m_player;
            if (player.getLevel() == 1)
                player.obtainExp(((JsonMeta) s_stage.m_metadata).m_stageConfig.get(1).levelExp - player.m_gameData.exp);
        });
        waitUntil(() -> s_stage.getScene().hasDialog(UpgradePromptDialog.class), 10);
        GNode levelUp = call(() -> s_stage.getScene().<GNode>openDialog(UpgradePromptDialog.class));
        sleep(0.6f); // a dialog's buttons answer 0.4 s after it opens (GDialog.show)
        tap(call(() -> levelUp.getChild("m_TipsClose")));
        waitStep(4001);
        tap(node("m_boxBottom", "m_speedBtn"));
        assertTrue(call(() -> s_stage.getScene().hasDialog(SpeedDialog.class)));
        waitStep(4003);
        tap(node("SpeedDialog", "m_speedVideo", "m_adVideoBtn"));
        waitStep(4004);
        assertTrue(call(() -> s_stage.m_player.m_gameData.speedSystemData.duration > 0));
        tap(node("SpeedDialog", "m_SpeedClose"));
        waitStep(4005);
        tapUntil(0);
        assertTrue(finished(4));
        assertEquals(0, (int) call(() -> s_stage.m_player.m_guideManger.getGuideId()));
    }

    /** The animated model of the guide's head panel (head steps without a people image). */
    private static GNode headModel() {
        for (GNode guide : s_stage.getScene().getChildren())
            if (guide instanceof GuideNode)
                for (GNode panel : guide.getChildren())
                    if (panel.getChild("maskMain") != null)
                        return panel.getChild("node", "model", "spineNode");
        return null;
    }

    private static GNode node(String... path) {
        return call(() -> s_stage.getScene().getChild(path));
    }

    private static ParkingData.ParkDataEntry plane(int parkId) {
        return call(() -> s_stage.m_player.m_gameData.parkingData.getParkDataEntry(parkId));
    }

    private static boolean finished(int linkId) {
        return call(() -> s_stage.m_player.m_guideManger.hadFinishLinkId(linkId));
    }

    private static void waitStep(int guideId) {
        waitUntil(() -> s_stage.m_player.m_guideManger.getCurGuideId() == guideId, 60);
    }

    /** Taps the middle of the screen until the step advances to next (taps count after 0.5 s). */
    private static void tapUntil(int next) {
        for (int i = 0; i < 30 && call(() -> s_stage.m_player.m_guideManger.getCurGuideId()) != next; i++) {
            tap(call(() -> s_stage.getScene()));
            sleep(0.1f);
        }
        assertEquals(next, (int) call(() -> s_stage.m_player.m_guideManger.getCurGuideId()));
    }

    private static void sleep(float seconds) {
        try {
            Thread.sleep((long) (seconds * 1000));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
