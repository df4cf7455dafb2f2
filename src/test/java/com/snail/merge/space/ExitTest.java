package com.snail.merge.space;

import static com.snail.merge.space.GameTestSupport.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Input.Keys;
import com.snail.merge.space.ui.ExitGameDialog;

import org.junit.Test;

/** ESCAPE asks to exit, and "leave" ends the program. */
public class ExitTest {
    @Test
    public void leavingTheExitPromptEndsTheProgram() {
        MainStage stage = startWithoutGuide();
        key(Keys.ESCAPE);
        assertTrue(call(() -> stage.m_gameScene.hasDialog(ExitGameDialog.class)));
        // the dialog that ESCAPE opened (openDialog hands back the open one)
        ExitGameDialog dialog = call(() -> stage.m_gameScene.openDialog(ExitGameDialog.class));
        frames(30);
        try {
            tap(dialog.getChild("m_leaveBtn"));
            waitUntil(() -> false, 10);
            fail("the program still runs");
        } catch (IllegalStateException e) {
            assertEquals("the game has ended", e.getCause().getMessage());
        }
    }
}
