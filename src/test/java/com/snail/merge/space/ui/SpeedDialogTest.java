/*
 * Opens the speed-up dialog from the bottom bar and checks what a video boost and a diamond boost
 * do to the player's speedSystemData: energy, duration, and the video level and exp pair. All
 * tests share one player, so each test reads these values before opening the dialog and checks the
 * change rather than absolute values. After each test the dialog is closed if it is still open.
 * The info test opens SpeedInfoDialog on top and checks that the speed dialog is still open once
 * the info page closes.
 */
package com.snail.merge.space.ui;

import static com.snail.merge.space.GameTestSupport.call;
import static com.snail.merge.space.GameTestSupport.run;
import static com.snail.merge.space.GameTestSupport.tap;
import static com.snail.merge.space.GameTestSupport.waitUntil;
import static com.snail.merge.space.ui.DialogSteps.child;
import static com.snail.merge.space.ui.DialogSteps.dialog;
import static com.snail.merge.space.ui.DialogSteps.gone;
import static com.snail.merge.space.ui.DialogSteps.isOpen;
import static com.snail.merge.space.ui.DialogSteps.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.calrivio.GNode;
import com.calrivio.GTextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Speed-up (J17, J34, J35): a boost by video or by diamonds, its ring and countdown, the info page;
 * only a video raises the boost level.
 */
public class SpeedDialogTest {

    @BeforeClass
    public static void startGame() {
        DialogSteps.start();
        DialogSteps.reachLevel(5);
    }

    @After
    public void closeSpeed() {
        if (isOpen(SpeedDialog.class)) {
            tap(child("SpeedDialog", "m_SpeedClose"));
            gone(SpeedDialog.class);
        }
    }

    @Test
    public void videoGrantsABoostShownByRingAndCountdown() {
        int energy = energy();
        String video = videoLevel();
        SpeedDialog dialog = openSpeed();

        tap(call(() -> dialog.getChild("m_speedVideo", "m_adVideoBtn")));

        // The grant may arrive after the tap, so energy is polled until it has risen by exactly
        // one, with a limit of 5.
        waitUntil(() -> energy() == energy + 1, 5);
        assertTrue(duration() > 0);
        // The level/exp string must differ after a video, meaning the level or the exp changed.
        assertNotEquals(video, videoLevel());
        // After this video the ring's speedLevel controller is expected to be on page 2.
        assertEquals("2", call(() -> dialog.getChild("m_circle").m_fui.m_controllers.get("speedLevel").getPageName()));
        // the energy needle turns to 36 degrees a step
        waitUntil(() -> Math.abs(dialog.getChild("m_circle", "m_circleActive", "m_energy").getRotation() - 36f * (energy + 1)) < 0.01f, 5);
        // The two labels and the duration are read in one call, so all three come from the same
        // moment.
        String[] shown = call(() -> new String[]{
                ((GTextField) dialog.getChild("m_SpeedTimeNode", "m_countdownLeft")).getText(),
                ((GTextField) dialog.getChild("m_SpeedTimeNode", "m_countdownRight")).getText(),
                "" + player().m_gameData.speedSystemData.duration});
        // mm:ss of the time left (the label follows the second's tick one frame later)
        int seconds = Integer.parseInt(shown[0]) * 60 + Integer.parseInt(shown[1]);
        // For example, labels "01" and "05" give 65 seconds, which passes for a duration of 64 to
        // 66, since the delta of 1 allows the one-frame lag.
        assertEquals(Integer.parseInt(shown[2]), seconds, 1);
        // The seconds label is always two digits, for example "05" and not "5".
        assertEquals(2, shown[1].length());
    }

    @Test
    public void diamondsGrantABoostForItsPrice() {
        // 50 diamonds at the shown price of 10 leave the 40 asserted after the tap.
        run(() -> player().m_gameData.diamond = 50);
        int energy = energy();
        int duration = duration();
        String video = videoLevel();
        SpeedDialog dialog = openSpeed();
        assertEquals("10", call(() -> ((GTextField) dialog.getChild("m_speedVideo", "m_adDamond", "m_priceText")).getText()));

        tap(call(() -> dialog.getChild("m_speedVideo", "m_adDamond")));

        assertEquals(40, (int) call(() -> player().m_gameData.diamond));
        assertEquals(energy + 1, energy());
        // A diamond boost still adds energy and lengthens the duration, but the video level must
        // stay the same.
        assertTrue(duration() > duration);
        // only videos raise the boost level
        assertEquals(video, videoLevel());
    }

    @Test
    public void infoPageShowsTheBoostTextAndCloses() {
        SpeedDialog dialog = openSpeed();

        tap(call(() -> dialog.getChild("m_speedVideo", "m_infoBtn")));

        SpeedInfoDialog info = dialog(SpeedInfoDialog.class);
        // The info page's centre text must equal speedBuffInfo from the constant config.
        assertEquals(call(() -> player().m_jsonMeta.m_constantConfig.tipsInfo.speedBuffInfo),
                call(() -> ((GTextField) info.getChild("m_center")).getText()));
        tap(call(() -> info.getChild("m_bottomClose")));
        gone(SpeedInfoDialog.class);
        // Closing the info page returns to the speed dialog, which the @After then closes.
        assertTrue(isOpen(SpeedDialog.class));
    }

    /** Opens the speed-up dialog from its bottom button. */
    private static SpeedDialog openSpeed() {
        GNode button = child("m_boxBottom", "m_speedBtn");
        tap(button);
        return dialog(SpeedDialog.class);
    }

    private static int energy() {
        return call(() -> player().m_gameData.speedSystemData.energy);
    }

    /** The video boost level and its progress, as "level/exp". */
    private static String videoLevel() {
        // Level and exp are joined into one string so that a single comparison catches a change in
        // either.
        return call(() -> player().m_gameData.speedSystemData.videoLevel + "/" + player().m_gameData.speedSystemData.videoExp);
    }

    private static int duration() {
        return call(() -> player().m_gameData.speedSystemData.duration);
    }
}
