/*
 * Drives the offline-earnings dialog inside the running game. Each test opens it with key A
 * through open(), taps one of its buttons, and compares the player's gold or diamonds with values
 * read before that tap. The game starts once for the whole class, so all tests share one player
 * whose gold keeps growing from test to test. For that reason every check is measured against a
 * snapshot taken in the same test, and the expected totals are built with BigInt add and mul and
 * then compared as strings.
 */
package com.snail.merge.space.ui;

import static com.snail.merge.space.GameTestSupport.call;
import static com.snail.merge.space.GameTestSupport.key;
import static com.snail.merge.space.GameTestSupport.run;
import static com.snail.merge.space.GameTestSupport.tap;
import static com.snail.merge.space.ui.DialogSteps.dialog;
import static com.snail.merge.space.ui.DialogSteps.gone;
import static com.snail.merge.space.ui.DialogSteps.isOpen;
import static com.snail.merge.space.ui.DialogSteps.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.calrivio.BigInt;
import com.calrivio.GButton;
import com.calrivio.GNode;
import com.calrivio.GTextField;
import com.snail.merge.space.ResultCode;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The offline earnings (J43), opened by key A with 155555555 gold: collect hands the gold to the
 * reward dialog, the diamond button multiplies it for its price (refused without diamonds), and
 * closing adds the gold at once.
 */
public class OfflineRewardDialogTest {
    /**
     * The amount the dialog is expected to offer. Every expected gold total below is derived from
     * it, for example snapshot + OFFLINE after a plain collect or close.
     */
    private static final BigInt OFFLINE = new BigInt(155555555);

    @BeforeClass
    public static void startGame() {
        DialogSteps.start();
    }

    @Test
    public void collectGrantsTheGoldThroughTheRewardDialog() {
        // The snapshot is taken before the dialog opens, so the final check holds whatever gold
        // the earlier tests left behind.
        BigInt gold = gold();
        OfflineRewardDialog offline = open();
        // The label shows the amount in toUnit form, not as its raw digits.
        assertEquals(OFFLINE.toUnit(), text(offline, "text"));

        tap(call(() -> offline.getChild("m_collect")));

        RewardDialog reward = dialog(RewardDialog.class);
        assertFalse(isOpen(OfflineRewardDialog.class));
        // Collecting alone does not pay yet: gold stays at the snapshot until the reward dialog is
        // closed.
        assertEquals(gold.toString(), gold().toString());
        tap(call(() -> reward.getChild("closeBtn")));
        gone(RewardDialog.class);
        assertEquals(gold.add(OFFLINE).toString(), gold().toString());
    }

    @Test
    public void diamondsMultiplyTheGoldForTheirPrice() {
        // 25 diamonds cover the price of 10 asserted below, which leaves the 15 checked after the
        // tap.
        run(() -> player().m_gameData.diamond = 25);
        BigInt gold = gold();
        OfflineRewardDialog offline = open();
        assertEquals("10", call(() -> ((GButton) offline.getChild("m_doubleBtn")).getTitle()));
        // The multiplier is read from the button's m_x label rather than fixed in the test.
        // substring(1) drops the label's first character and parses the rest, and the expected
        // gold then becomes snapshot + OFFLINE × times.
        int times = Integer.parseInt(text(offline, "m_doubleBtn", "m_x").substring(1));

        tap(call(() -> offline.getChild("m_doubleBtn")));

        RewardDialog reward = dialog(RewardDialog.class);
        assertEquals(15, diamonds());
        tap(call(() -> reward.getChild("closeBtn")));
        gone(RewardDialog.class);
        assertEquals(gold.add(OFFLINE.mul(times)).toString(), gold().toString());
    }

    @Test
    public void diamondsAreRefusedWithoutEnough() {
        // 9 is one short of the price of 10, so the purchase must be refused and nothing may
        // change.
        run(() -> player().m_gameData.diamond = 9);
        BigInt gold = gold();
        OfflineRewardDialog offline = open();

        tap(call(() -> offline.getChild("m_doubleBtn")));

        assertTrue(isOpen(OfflineRewardDialog.class));
        assertFalse(isOpen(RewardDialog.class));
        assertEquals(9, diamonds());
        assertEquals(gold.toString(), gold().toString());
        // The tip is found by scanning the scene's direct children for a BigTis and keeping the
        // title of the last one found. If none is shown the result is null, and the comparison
        // fails.
        assertEquals(ResultCode.getTipsStr(ResultCode.DiamondNotEnough), call(() -> {
            String tip = null;
            for (GNode child : DialogSteps.s_stage.getScene().getChildren())
                if (child instanceof BigTis)
                    tip = ((BigTis) child).getTitle();
            return tip;
        }));
        // After the refusal the dialog is still open, so it is closed here to leave the screen
        // clear for the next test.
        tap(call(() -> offline.getChild("closeBtn")));
        gone(OfflineRewardDialog.class);
    }

    @Test
    public void closingAddsTheGoldAtOnce() {
        BigInt gold = gold();
        OfflineRewardDialog offline = open();

        tap(call(() -> offline.getChild("closeBtn")));

        gone(OfflineRewardDialog.class);
        assertFalse(isOpen(RewardDialog.class));
        assertEquals(gold.add(OFFLINE).toString(), gold().toString());
    }

    private static OfflineRewardDialog open() {
        // dialog() returns the instance that key A opened, so the tests can reach its children.
        key(Keys.A);
        return dialog(OfflineRewardDialog.class);
    }

    private static String text(GNode dialog, String... path) {
        // The path goes through nested children, for example m_doubleBtn and then m_x, and the
        // node at the end is cast to GTextField.
        return call(() -> ((GTextField) dialog.getChild(path)).getText());
    }

    private static BigInt gold() {
        return call(() -> player().m_gameData.gold);
    }

    private static int diamonds() {
        return call(() -> player().m_gameData.diamond);
    }
}
