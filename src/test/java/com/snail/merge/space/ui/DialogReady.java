package com.snail.merge.space.ui;

import static com.snail.merge.space.GameTestSupport.frames;
import static com.snail.merge.space.GameTestSupport.waitUntil;

import com.calrivio.GDialog;

/**
 * DialogSteps.dialog waits for the 0.4 s opening in wall-clock time; the game's clock runs slower
 * when frames are slow (a frame counts at most 0.05 s). This waits for the opening fade itself,
 * which ends in the frame where the dialog's buttons start to listen.
 */
final class DialogReady {
    private DialogReady() {
    }

    static <T extends GDialog> T dialog(Class<T> cls) {
        T dialog = DialogSteps.dialog(cls);
        waitUntil(() -> dialog.getAlpha() >= 1f, 10);
        frames(2);
        return dialog;
    }
}
