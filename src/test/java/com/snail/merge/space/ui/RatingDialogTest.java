/*
 * Opens the rating prompt by unlocking a new plane, taps one star, and then follows the page that
 * the dialog's scoreGuide controller switches to. SdkCalls starts recording before any test, so
 * that the store link and the submit event can be counted from the log. Each test expects a count
 * of exactly one for a line that the other test never logs. hasEvaluated is reset before every
 * test because tapping a star sets it.
 */
package com.snail.merge.space.ui;

import static com.snail.merge.space.GameTestSupport.call;
import static com.snail.merge.space.GameTestSupport.run;
import static com.snail.merge.space.GameTestSupport.tap;
import static com.snail.merge.space.ui.DialogSteps.dialog;
import static com.snail.merge.space.ui.DialogSteps.gone;
import static com.snail.merge.space.ui.DialogSteps.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calrivio.GNode;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rating prompt (J47), opened when a new plane is unlocked by a player who has not rated, has
 * had 3 speed-ups and plane 6: a star rates; 5 stars lead to the store link, fewer to the
 * options and their submit.
 */
public class RatingDialogTest {

    @BeforeClass
    public static void startGame() {
        DialogSteps.start();
        SdkCalls.record();
        // Set once for the whole class, before any test unlocks a plane.
        run(() -> player().m_gameData.speedSystemData.buffCount = 3);
    }

    @Before
    public void notRatedYet() {
        // Tapping a star sets hasEvaluated, so without this reset the second test would find a
        // player who has already rated.
        run(() -> player().m_gameData.hasEvaluated = false);
    }

    @Test
    public void fiveStarsLeadToTheStore() {
        ScoreGuideDialog rating = openByANewPlane();

        // Five stars switch scoreGuide to guideGP, where m_gpBtn asks the SDK to open the store
        // and closes the dialog.
        tap(call(() -> rating.getChild("star_5_Btn")));

        assertTrue(call(() -> player().m_gameData.hasEvaluated));
        assertEquals("guideGP", page(rating, "scoreGuide"));
        tap(call(() -> rating.getChild("m_gpBtn")));
        gone(ScoreGuideDialog.class);
        assertEquals(1, SdkCalls.count("open store link"));
    }

    @Test
    public void fewerStarsAskWhatToImproveAndSubmitIt() {
        ScoreGuideDialog rating = openByANewPlane();

        tap(call(() -> rating.getChild("star_3_Btn")));

        assertTrue(call(() -> player().m_gameData.hasEvaluated));
        assertEquals("option", page(rating, "scoreGuide"));
        // Submit stays hidden until an option is picked.
        assertFalse(call(() -> rating.getChild("m_submitBtn").isRootVisible()));
        tap(call(() -> rating.getChild("m_evaluateText2")));
        // Tapping the second option text puts optionBtn on page "2", and only then does submit
        // appear.
        assertEquals("2", page(rating, "optionBtn"));
        assertTrue(call(() -> rating.getChild("m_submitBtn").isRootVisible()));
        tap(call(() -> rating.getChild("m_submitBtn")));
        gone(ScoreGuideDialog.class);
        // The logged event carries the picked option and then the star count: option 2, 3 stars.
        assertEquals(1, SdkCalls.count("event evaluate_submit 2 3"));
    }

    private static ScoreGuideDialog openByANewPlane() {
        // Unlocks a plane above both 6 and the current maximum, so every call is a new unlock. The
        // first call gives 6 when the maximum is below 6, and later calls give maximum + 1.
        run(() -> player().setMaxUnlockPlaneID(Math.max(6, player().m_gameData.maxUnlockPlaneId + 1)));
        return dialog(ScoreGuideDialog.class);
    }

    private static String page(GNode node, String controller) {
        return call(() -> node.m_fui.getCurPageName(controller));
    }
}
