/*
 * Drives four paid offers and the reward dialog through the desktop program, with one game started
 * once for the whole class, so state carries over from one test to the next. That is why each
 * diamond test first sets the balance to 50: the prices follow from the asserted remainders (gold
 * 10, battle slot 30, parking slot 20, plane upgrade 15). Each test opens an offer by key, button
 * or openDialog, taps the video or diamond button, and then checks what is charged and granted
 * before and after the reward dialog is collected. Two tests check that a diamond tap is refused
 * when there are no diamonds or no free slot.
 */
package com.snail.merge.space.ui;

import static com.snail.merge.space.GameTestSupport.call;
import static com.snail.merge.space.GameTestSupport.key;
import static com.snail.merge.space.GameTestSupport.run;
import static com.snail.merge.space.GameTestSupport.tap;
import static com.snail.merge.space.GameTestSupport.waitUntil;
import static com.snail.merge.space.ui.DialogSteps.child;
import static com.snail.merge.space.ui.DialogSteps.dialog;
import static com.snail.merge.space.ui.DialogSteps.gone;
import static com.snail.merge.space.ui.DialogSteps.isOpen;
import static com.snail.merge.space.ui.DialogSteps.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.utils.IntArray;
import com.calrivio.BigInt;
import com.calrivio.GDialog;
import com.calrivio.GTextField;
import com.snail.merge.space.MainStage;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The offers of free gold, a battle slot, a parking slot and a plane upgrade (J36-J39), each paid
 * by a video (the desktop SDK finishes it at once) or by diamonds, and the reward dialog (J40)
 * that follows and grants or shows the reward when it is collected.
 */
public class FreeOfferDialogsTest {

    @BeforeClass
    public static void startGame() {
        DialogSteps.start();
        // Level 5 is used so that these offers and their buttons are available.
        DialogSteps.reachLevel(5);
        // Three unlocked planes fix the upgrade target for plane 1 at plane 3 (see the upgrade
        // tests).
        run(() -> player().m_gameData.maxUnlockPlaneId = 3);
    }

    @Test
    public void freeGoldByVideoIsGrantedWhenCollected() {
        // Resets the free-gold uses so the video path works no matter which tests ran earlier.
        run(() -> player().m_adDataManager.resetFreeGoldTime());
        BigInt gold = gold();
        int uses = call(() -> player().m_adDataManager.getLeftFreeGoldTime());
        key(Keys.C);
        FreeGoldDialog offer = dialog(FreeGoldDialog.class);
        String amount = text(offer, "m_goldText");

        tap(call(() -> offer.getChild("m_videoBtn")));

        RewardDialog reward = dialog(RewardDialog.class);
        // One use is spent as soon as the video finishes, before the reward is collected.
        assertEquals(uses - 1, (int) call(() -> player().m_adDataManager.getLeftFreeGoldTime()));
        assertEquals(amount, text(reward, "m_countText"));
        // No gold arrives until the reward dialog is closed.
        assertEquals(gold.toString(), gold().toString());
        collect(reward);
        // After collecting, the gold must come out larger than the old amount plus 999.
        assertTrue(gold().largeThan(gold.add(new BigInt(999))));
    }

    @Test
    public void freeGoldByDiamondsCostsItsPrice() {
        run(() -> player().m_gameData.diamond = 50);
        BigInt gold = gold();
        key(Keys.C);
        FreeGoldDialog offer = dialog(FreeGoldDialog.class);

        tap(call(() -> offer.getChild("m_diamondBtn")));

        // 50 becomes 40, so the gold offer costs 10 diamonds, taken at the tap.
        assertEquals(40, diamonds());
        collect(dialog(RewardDialog.class));
        assertTrue(gold().largeThan(gold.add(new BigInt(999))));
    }

    @Test
    public void battleSlotByVideoRaisesTheLimitShownAfterCollecting() {
        int limit = limit();
        FreeLimitDialog offer = open(FreeLimitDialog.class);
        // The "0/" assumes no plane is fighting while this runs.
        assertEquals("0/" + limit, text(offer, "limitCountText"));

        tap(call(() -> offer.getChild("m_videoBtn")));

        RewardDialog reward = dialog(RewardDialog.class);
        // The limit rises at once, but the on-screen counter only catches up after collecting (see
        // the wait below).
        assertEquals(limit + 1, limit());
        collect(reward);
        // For example, a limit of 3 makes this wait for "0/4".
        waitUntil(() -> ((GTextField) stage().m_gameScene.m_limitText).getText().equals("0/" + (limit + 1)), 5);
    }

    @Test
    public void battleSlotByDiamondsCostsItsPrice() {
        run(() -> player().m_gameData.diamond = 50);
        int limit = limit();
        FreeLimitDialog offer = open(FreeLimitDialog.class);

        tap(call(() -> offer.getChild("m_diamondBtn")));

        // 50 becomes 20: a battle slot costs 30 diamonds.
        assertEquals(20, diamonds());
        assertEquals(limit + 1, limit());
        collect(dialog(RewardDialog.class));
    }

    @Test
    public void parkingSlotByVideoOpensASlotAfterCollecting() {
        int parks = parks();
        tap(child("m_boxBottom", "m_plusBtn"));
        FreeParkDialog offer = dialog(FreeParkDialog.class);
        // Only the total after the slash is checked, since the count of used slots depends on
        // earlier tests.
        assertTrue(text(offer, "parkCountText").endsWith("/" + parks));

        tap(call(() -> offer.getChild("m_videoBtn")));

        RewardDialog reward = dialog(RewardDialog.class);
        assertEquals(parks + 1, parks());
        collect(reward);
        // The bottom area's controller page is named after the slot count, so 5 slots open page
        // "6".
        waitUntil(() -> stage().m_parkLayer.m_fui.m_controllers.get("BottomArea").getPageName().equals("" + (parks + 1)), 5);
    }

    @Test
    public void parkingSlotByDiamondsCostsItsPrice() {
        run(() -> player().m_gameData.diamond = 50);
        int parks = parks();
        tap(child("m_boxBottom", "m_plusBtn"));
        FreeParkDialog offer = dialog(FreeParkDialog.class);

        tap(call(() -> offer.getChild("m_diamondBtn")));

        // 50 becomes 30: a parking slot costs 20 diamonds.
        assertEquals(30, diamonds());
        assertEquals(parks + 1, parks());
        collect(dialog(RewardDialog.class));
    }

    @Test
    public void parkingSlotByDiamondsIsRefusedWithoutDiamonds() {
        run(() -> player().m_gameData.diamond = 0);
        int parks = parks();
        tap(child("m_boxBottom", "m_plusBtn"));
        FreeParkDialog offer = dialog(FreeParkDialog.class);

        tap(call(() -> offer.getChild("m_diamondBtn")));

        // With no diamonds nothing is charged, no slot opens, and the offer stays open.
        assertEquals(0, diamonds());
        assertEquals(parks, parks());
        assertTrue(isOpen(FreeParkDialog.class));
        tap(call(() -> offer.getChild("closeBtn")));
        // The offer is closed and awaited so that a later test does not find it.
        gone(FreeParkDialog.class);
    }

    @Test
    public void planeUpgradeByVideoParksTheBetterPlane() {
        // planes 1-3 unlocked: plane 1 becomes (1 + 3) / 2 + 1 = plane 3
        int owned = own(3);
        // The argument 1 names the plane offered for the upgrade.
        FreeUpgradePlaneDialog offer = open(FreeUpgradePlaneDialog.class, 1);
        assertEquals("Lv1", text(offer, "m_curPlaneNode", "levelText"));
        assertEquals("Lv3", text(offer, "m_newPlaneNode", "levelText"));

        tap(call(() -> offer.getChild("m_videoBtn")));

        RewardDialog reward = dialog(RewardDialog.class);
        // The upgraded plane is parked as a new plane 3 before the reward is collected.
        assertEquals(owned + 1, own(3));
        assertEquals("main/img/plane/plane_3", call(() -> reward.getChild("icon").getIconUrl()));
        collect(reward);
    }

    @Test
    public void planeUpgradeByDiamondsCostsItsPrice() {
        run(() -> player().m_gameData.diamond = 50);
        int owned = own(3);
        FreeUpgradePlaneDialog offer = open(FreeUpgradePlaneDialog.class, 1);

        tap(call(() -> offer.getChild("m_diamondBtn")));

        // 50 becomes 35: a plane upgrade costs 15 diamonds.
        assertEquals(35, diamonds());
        assertEquals(owned + 1, own(3));
        collect(dialog(RewardDialog.class));
    }

    @Test
    public void planeUpgradeByDiamondsWaitsForAFreeSlot() {
        run(() -> player().m_gameData.diamond = 50);
        FreeUpgradePlaneDialog offer = open(FreeUpgradePlaneDialog.class, 1);
        // the free slots fill while the offer is open
        IntArray taken = call(() -> {
            IntArray ids = new IntArray();
            // The update clause adds each id only after the body has marked its slot as taken, so
            // the next getEmptyParkId call finds another slot; the loop ends when -1 reports that
            // none is left.
            for (int id; (id = player().m_parkingManager.getEmptyParkId()) != -1; ids.add(id)) {
                player().m_gameData.parkingData.getParkDataEntry(id).planeId = 1;
                player().m_gameData.parkingData.getParkDataEntry(id).setAsStand();
            }
            return ids;
        });
        try {
            tap(call(() -> offer.getChild("m_diamondBtn")));
            // With every slot full, the tap is refused: the balance stays at 50 and the offer
            // stays open.
            assertEquals(50, diamonds());
            assertTrue(isOpen(FreeUpgradePlaneDialog.class));
        } finally {
            // Runs even when an assertion fails, so the slots this test filled are empty again for
            // later tests.
            run(() -> {
                for (int i = 0; i < taken.size; i++)
                    player().m_gameData.parkingData.getParkDataEntry(taken.get(i)).setEmpty();
            });
        }
        // Closed only after the slots are free again.
        tap(call(() -> offer.getChild("closeBtn")));
        gone(FreeUpgradePlaneDialog.class);
    }

    /** Opens the dialog as the code does where no button leads to it. */
    private static <T extends GDialog> T open(Class<T> cls, Object... args) {
        // Opened on the game thread; dialog then waits until it exists and its buttons answer.
        run(() -> stage().getScene().openDialog(cls, args));
        return dialog(cls);
    }

    private static void collect(RewardDialog reward) {
        // The reward is granted on closing, so waiting until the dialog is gone makes the grant
        // visible to the assertions that follow.
        tap(call(() -> reward.getChild("closeBtn")));
        gone(RewardDialog.class);
    }

    private static MainStage stage() {
        return DialogSteps.s_stage;
    }

    private static String text(GDialog dialog, String... path) {
        return call(() -> ((GTextField) dialog.getChild(path)).getText());
    }

    private static BigInt gold() {
        return call(() -> player().m_gameData.gold);
    }

    private static int diamonds() {
        return call(() -> player().m_gameData.diamond);
    }

    private static int limit() {
        // The battle-slot limit; the on-screen counter shows it after the slash.
        return call(() -> player().m_gameData.totalLimitCount);
    }

    private static int parks() {
        return call(() -> player().m_gameData.totalParkCount);
    }

    private static int own(int planeId) {
        // Counts the parked planes with that id.
        return call(() -> player().m_parkingManager.getOwnPlaneCount(planeId));
    }
}
