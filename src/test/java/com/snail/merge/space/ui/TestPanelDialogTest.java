/*
 * Drives the test-mode panel through its own UI. Each test presses list buttons by title through
 * press, which opens the panel from the main screen, scrolls to the button, taps it and waits for
 * the panel to close. The test then reads the player's game data through call. The game starts
 * once for the whole class, at level 5, so all tests share one running game. Most tests therefore
 * record or set their starting values through run before pressing. Buttons that open a dialog are
 * checked by closing that dialog again, so the next press starts from the main screen.
 */
package com.snail.merge.space.ui;

import static com.snail.merge.space.GameTestSupport.call;
import static com.snail.merge.space.GameTestSupport.run;
import static com.snail.merge.space.GameTestSupport.tap;
import static com.snail.merge.space.ui.DialogSteps.child;
import static com.snail.merge.space.ui.DialogSteps.dialog;
import static com.snail.merge.space.ui.DialogSteps.gone;
import static com.snail.merge.space.ui.DialogSteps.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrivio.BigInt;
import com.calrivio.GButton;
import com.calrivio.GDialog;
import com.calrivio.GListView;
import com.snail.merge.space.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The test panel (J49), whose button the main screen shows with the SDK option testmode
 * (-Dtestmode=true): each list button changes the player's state as its code says, or opens its
 * dialog, and closes the panel.
 */
public class TestPanelDialogTest {

    @BeforeClass
    public static void startGame() {
        // Set before the game starts, because the desktop SDK's hasOption reads system properties,
        // and the panel's button depends on the testmode option.
        System.setProperty("testmode", "true");
        DialogSteps.start();
        // Level 5 is the known start the level test relies on: Level +1 must give 6, and Level -1
        // must bring it back to 5.
        DialogSteps.reachLevel(5);
    }

    @Test
    public void goldAndDiamondButtons() {
        // Gold is captured first so the expected total can be built from it; both sides are
        // compared through toString.
        BigInt gold = call(() -> data().gold);
        press("Gold +999z");
        // Expected value: the old gold plus BigInt("999z"), written in the same notation as the
        // button's title.
        assertEquals(gold.add(new BigInt("999z")).toString(), call(() -> data().gold.toString()));
        press("clear Gold");
        // Clearing must leave zero whatever the gold was before.
        assertTrue(call(() -> data().gold.isZero()));

        int diamonds = call(() -> data().diamond);
        press("Diamond +1000");
        assertEquals(diamonds + 1000, (int) call(() -> data().diamond));
        press("clear Diamond");
        assertEquals(0, (int) call(() -> data().diamond));
    }

    @Test
    public void levelButtonsLevelUpAndDown() {
        press("Level +1");
        assertEquals(6, (int) call(() -> data().level));
        // Each level change opens an UpgradePromptDialog; claimLevelUp closes it before the next
        // press taps the main screen again.
        claimLevelUp();
        press("Level -1");
        assertEquals(5, (int) call(() -> data().level));
        claimLevelUp();
    }

    @Test
    public void maxPlaneButtonsMoveTheHighestUnlockedPlane() {
        // Starting from 1 makes the chain traceable: 1 + 1 = 2, + 10 = 12, - 1 = 11, - 4 = 7.
        run(() -> data().maxUnlockPlaneId = 1);
        press("MaxPlane +1");
        assertEquals(2, (int) call(() -> data().maxUnlockPlaneId));
        press("MaxPlane +10");
        assertEquals(12, (int) call(() -> data().maxUnlockPlaneId));
        press("MaxPlane -1");
        assertEquals(11, (int) call(() -> data().maxUnlockPlaneId));
        press("MaxPlane -4");
        assertEquals(7, (int) call(() -> data().maxUnlockPlaneId));
    }

    @Test
    public void dialogButtonsOpenTheirDialogs() {
        // Each opens call presses the button, waits for that dialog class, closes it and waits
        // until it is gone.
        opens("unlockPlane", PlaneUnlockDialog.class);
        opens("freeGold", FreeGoldDialog.class);
        opens("freePark", FreeParkDialog.class);
        opens("freeBattle", FreeLimitDialog.class);
        opens("freeUpgradePlane", FreeUpgradePlaneDialog.class);
        opens("evaluate", ScoreGuideDialog.class);
    }

    @Test
    public void clearButtonsTakeBackTheRewardedSlots() {
        // Grant one rewarded battle slot and one rewarded park slot, so each clear button has one
        // to take back: each total drops by one and each reward count returns to 0.
        run(() -> {
            player().rewardLimitCount();
            player().rewardParkCount();
        });
        int limit = call(() -> data().totalLimitCount);
        int parks = call(() -> data().totalParkCount);
        press("clear battle place");
        assertEquals(limit - 1, (int) call(() -> data().totalLimitCount));
        assertEquals(0, (int) call(() -> data().rewardLimitCount));
        press("clear park");
        assertEquals(parks - 1, (int) call(() -> data().totalParkCount));
        assertEquals(0, (int) call(() -> data().rewardParkCount));
    }

    @Test
    public void resetButtonsRefillTheOffersAndClearTheCooldowns() {
        run(() -> {
            // Empty the offers and set two cooldowns first, so the resets are visible: free planes
            // go back to 3, lack-gold offers to 5, and cds[3] and popSplitTime to 0.
            data().adData.leftFreePlaneTime = 0;
            data().adData.leftFreeGoldTime = 0;
            data().adData.cds[3] = 100;
            data().adData.popSplitTime = 100;
        });
        press("resetFreePlaneTime");
        assertEquals(3, (int) call(() -> data().adData.leftFreePlaneTime));
        press("resetLackGoldTime");
        assertEquals(5, (int) call(() -> data().adData.leftFreeGoldTime));
        press("clearAdsCD");
        assertEquals(0, (int) call(() -> data().adData.cds[3]));
        assertEquals(0, (int) call(() -> data().adData.popSplitTime));
    }

    @Test
    public void jumpGuideMarksTheTutorialDone() {
        // With finishIds empty, hadFinishLinkId(4) can only be true if jump Guide marked it.
        run(() -> data().guideData.finishIds.clear());
        press("jump Guide");
        assertTrue(call(() -> player().m_guideManger.hadFinishLinkId(4)));
        assertEquals(4, (int) call(() -> data().guideData.linkId));
    }

    /** Opens the panel by its button on the main screen, scrolls to the button with that title and taps it. */
    private static void press(String title) {
        // The panel is reopened on every press, since the final gone check below expects the
        // tapped button to have closed it.
        tap(child("m_testBtn"));
        TestModeDialog panel = dialog(TestModeDialog.class);
        GListView list = call(() -> (GListView) panel.getChild("m_testLIst"));
        // The search, the scroll and the final item fetch all run inside one call; jumpToIndex
        // brings the match into view before it is tapped.
        GButton button = call(() -> {
            for (int i = 0; i < list.getItemCount(); i++) {
                if (title.equals(((GButton) list.getItem(i)).getTitle())) {
                    list.jumpToIndex(i);
                    return (GButton) list.getItem(i);
                }
            }
            // A title with no matching button fails the test and names the title, instead of
            // tapping null.
            throw new AssertionError("no test button " + title);
        });
        tap(button);
        gone(TestModeDialog.class);
    }

    private static void opens(String title, Class<? extends GDialog> cls) {
        press(title);
        GDialog opened = dialog(cls);
        // The dialog is closed through run, like every other game-state change here; gone then
        // waits until it has left the scene.
        run(opened::close);
        gone(cls);
    }

    private static void claimLevelUp() {
        UpgradePromptDialog levelUp = dialog(UpgradePromptDialog.class);
        // Dismisses the prompt by its m_TipsClose child and waits until the prompt is gone.
        tap(call(() -> levelUp.getChild("m_TipsClose")));
        gone(UpgradePromptDialog.class);
    }

    /**
     * Shortcut to the player's GameData; the tests read and write it only inside call or run.
     */
    private static Player.GameData data() {
        return player().m_gameData;
    }
}
