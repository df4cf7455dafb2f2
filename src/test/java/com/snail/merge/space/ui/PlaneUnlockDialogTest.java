/*
 * Checks the new-plane dialog by producing it the way play does. Two planes of id 1 are parked,
 * and one is dragged onto the other's slot. The merge must raise maxUnlockPlaneId to 2 and open
 * PlaneUnlockDialog. The test then reads the card for plane 2, opens that plane's info page from
 * it, and closes both dialogs in order.
 */
package com.snail.merge.space.ui;

import static com.snail.merge.space.GameTestSupport.call;
import static com.snail.merge.space.GameTestSupport.drag;
import static com.snail.merge.space.GameTestSupport.frames;
import static com.snail.merge.space.GameTestSupport.tap;
import static com.snail.merge.space.ui.DialogSteps.dialog;
import static com.snail.merge.space.ui.DialogSteps.gone;
import static com.snail.merge.space.ui.DialogSteps.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.calrivio.GNode;
import com.calrivio.GTextField;
import com.snail.merge.space.MainStage;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The new-plane dialog (J44): merging two planes of the highest id unlocks the next one, and the
 * dialog shows its card (only the fifth item), whose Info opens the plane's page, until OK closes it.
 */
public class PlaneUnlockDialogTest {
    /**
     * Kept from start() so that slot() can look up parking slots in the stage's park layer.
     */
    private static MainStage s_stage;

    @BeforeClass
    public static void startGame() {
        s_stage = DialogSteps.start();
    }

    @Test
    public void mergingTheBestPlanesShowsTheNewPlane() {
        int a = addPlane(1);
        int b = addPlane(1);
        // The drop point is the world position of the target slot's m_bg1 child, and drag moves
        // slot a to that point.
        Vector2 target = call(() -> slot(b).getChild("m_bg1").getWorldPosition());
        drag(slot(a), target.x, target.y);

        PlaneUnlockDialog unlock = dialog(PlaneUnlockDialog.class);
        assertEquals(2, (int) call(() -> player().m_gameData.maxUnlockPlaneId));
        // With a single new plane only the fifth card is filled, which is why the sixth must stay
        // hidden.
        PlaneUnlockItem card = call(() -> (PlaneUnlockItem) unlock.getChild("m_unlockItem_5"));
        assertEquals(2, card.m_planeID);
        assertTrue(call(() -> card.isRootVisible()));
        assertFalse(call(() -> unlock.getChild("m_unlockItem_6").isRootVisible()));
        assertEquals("main/img/plane/plane_2", call(() -> card.m_plane.getIconUrl()));
        assertEquals("Falcon", call(() -> ((GTextField) card.getChild("m_planeText")).getText()));

        // The card's Info opens the plane's info page (J33).
        tap(call(() -> card.getChild("m_planeInfo")));
        ShopPlaneDialog info = dialog(ShopPlaneDialog.class);
        tap(call(() -> info.getChild("m_close")));
        gone(ShopPlaneDialog.class);

        tap(call(() -> unlock.getChild("m_TipsClose")));
        gone(PlaneUnlockDialog.class);
    }

    private static GNode slot(int parkId) {
        // Slots are named m_p followed by the park id that addPlaneToPark returned.
        return s_stage.m_parkLayer.getChild("m_p" + parkId);
    }

    private static int addPlane(int planeId) {
        int parkId = call(() -> player().m_parkingManager.addPlaneToPark(planeId).parkId);
        // Two frames pass after each addition before the test goes on to read or drag the slot.
        frames(2);
        return parkId;
    }
}
