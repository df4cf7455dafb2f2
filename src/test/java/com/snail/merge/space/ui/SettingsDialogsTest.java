/*
 * Exercises the settings dialog opened from the bottom bar's settings button. Each test opens it
 * with open(), then checks one feature through a controller's page name (Voice or language), a
 * text label, or an SdkCalls log count. Each test then closes the dialog, so the next one starts
 * from the main screen. tapAt turns a stage point into screen coordinates, which lets a test tap
 * outside the panel, where there is no node to hand to tap.
 */
package com.snail.merge.space.ui;

import static com.snail.merge.space.GameTestSupport.call;
import static com.snail.merge.space.GameTestSupport.frames;
import static com.snail.merge.space.GameTestSupport.run;
import static com.snail.merge.space.GameTestSupport.tap;
import static com.snail.merge.space.ui.DialogSteps.child;
import static com.snail.merge.space.ui.DialogSteps.dialog;
import static com.snail.merge.space.ui.DialogSteps.gone;
import static com.snail.merge.space.ui.DialogSteps.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.calrivio.GLabel;
import com.calrivio.GListView;
import com.calrivio.GNode;
import com.calrivio.GTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The settings dialog (J45), opened by the bottom bar's settings button: music off and on, the
 * privacy link, the version, the language list, the credits (J46), and closing by its button or
 * a tap outside the panel.
 */
public class SettingsDialogsTest {

    @BeforeClass
    public static void startGame() {
        DialogSteps.start();
        // The privacy link is checked through a log line, so recording has to start before the
        // tests run.
        SdkCalls.record();
    }

    @Test
    public void musicSwitchesOffAndOn() {
        GameSet set = open();
        assertEquals("ON", page(set, "Voice"));

        // Tapping the ON button turns music off. The Voice page then reads OFF and the OFF button
        // becomes visible; tapping that button restores both.
        tap(call(() -> set.getChild("m_voiceON")));
        assertFalse(call(() -> player().m_setManger.getMusiceStatus()));
        assertEquals("OFF", page(set, "Voice"));
        assertTrue(call(() -> set.getChild("m_voiceOFF").isRootVisible()));

        tap(call(() -> set.getChild("m_voiceOFF")));
        assertTrue(call(() -> player().m_setManger.getMusiceStatus()));
        assertEquals("ON", page(set, "Voice"));
        close(set, "m_close");
    }

    @Test
    public void privacyOpensThePrivacyCentreAndTheVersionIsShown() {
        GameSet set = open();
        assertEquals("v1.0-desktop", call(() -> ((GTextField) set.getChild("m_version")).getText()));

        tap(call(() -> set.getChild("m_privacy")));

        // The privacy button is expected to log exactly one SDK line.
        assertEquals(1, SdkCalls.count("show privacy center"));
        // a tap on the dark layer above the panel
        tapAt(270, 100);
        gone(GameSet.class);
    }

    @Test
    public void languageListPicksEnglish() {
        GameSet set = open();

        tap(call(() -> set.getChild("m_languageBtn1")));
        assertEquals("show", page(set, "language"));
        GListView list = call(() -> (GListView) set.getChild("m_languageList"));
        // Exactly one language is listed. Tapping it hides the list again and shows English as the
        // default.
        assertEquals(1, (int) call(() -> list.getItemCount()));
        tap(call(() -> list.getItem(0)));

        assertEquals("hide", page(set, "language"));
        assertEquals("English", call(() -> ((GTextField) set.getChild("m_defaultLanguage")).getText()));
        close(set, "m_close");
    }

    @Test
    public void creditsListTheProducers() {
        GameSet set = open();

        tap(call(() -> set.getChild("m_producers")));

        ProducersList credits = dialog(ProducersList.class);
        // The expected names come from the constant config, so the test follows whatever credits
        // the config holds. Each row's title must match its name in the same order.
        String[] names = call(() -> DialogSteps.s_stage.m_player.m_jsonMeta.m_constantConfig.producerList.producerList);
        GListView list = call(() -> (GListView) credits.getChild("m_nameList"));
        assertEquals(names.length, (int) call(() -> list.getItemCount()));
        for (int i = 0; i < names.length; i++) {
            // Copied to an effectively final local so that the lambda can capture it.
            int index = i;
            assertEquals(names[i], call(() -> ((GLabel) list.getItem(index)).getTitle()));
        }
        tap(call(() -> credits.getChild("closeBtn")));
        gone(ProducersList.class);
        close(set, "m_close");
    }

    private static GameSet open() {
        tap(child("m_boxBottom", "m_settingBtn"));
        return dialog(GameSet.class);
    }

    private static void close(GameSet set, String button) {
        tap(call(() -> set.getChild(button)));
        gone(GameSet.class);
    }

    /** Touch down and up at a stage point, as GameTestSupport.tap does at a node's centre. */
    private static void tapAt(float x, float y) {
        run(() -> {
            Viewport viewport = DialogSteps.s_stage.m_viewport;
            // Two screen points are unprojected to learn the linear map from screen to stage. The
            // lines below invert that map: sx = (x − o.x) × 1000 / (a.x − o.x). For example, if
            // screen 0 maps to stage 0 and screen 1000 maps to stage 540, then stage x 270 gives
            // sx 500. If the y axis is flipped, a.y − o.y is negative and the same formula still
            // holds.
            Vector2 o = viewport.unproject(new Vector2(0, 0));
            Vector2 a = viewport.unproject(new Vector2(1000, 1000));
            int sx = (int) ((x - o.x) * 1000 / (a.x - o.x));
            int sy = (int) ((y - o.y) * 1000 / (a.y - o.y));
            // The touch goes straight to the current input processor as pointer 0, button 0, with
            // a down followed by an up at the same point.
            Gdx.input.getInputProcessor().touchDown(sx, sy, 0, 0);
            Gdx.input.getInputProcessor().touchUp(sx, sy, 0, 0);
        });
        // One frame passes so the game handles the touch before the caller asserts anything.
        frames(1);
    }

    private static String page(GNode node, String controller) {
        // Reads the current page name of the named controller on the node's m_fui.
        return call(() -> node.m_fui.getCurPageName(controller));
    }
}
