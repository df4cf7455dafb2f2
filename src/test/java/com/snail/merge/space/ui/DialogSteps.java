package com.snail.merge.space.ui;

import static com.snail.merge.space.GameTestSupport.call;
import static com.snail.merge.space.GameTestSupport.frames;
import static com.snail.merge.space.GameTestSupport.run;
import static com.snail.merge.space.GameTestSupport.waitUntil;

import com.calrivio.GDialog;
import com.calrivio.GNode;
import com.snail.merge.space.GameTestSupport;
import com.snail.merge.space.MainStage;
import com.snail.merge.space.Player;

/**
 * Steps the dialog tests share, on top of GameTestSupport: the program started without the
 * tutorial, the level its features open at, and finding a dialog on the scene once it listens.
 */
final class DialogSteps {
    static MainStage s_stage;

    private DialogSteps() {
    }

    static MainStage start() {
        s_stage = GameTestSupport.startWithoutGuide();
        return s_stage;
    }

    static Player player() {
        return s_stage.m_player;
    }

    /** Sets the level as the level-ups do: slots and battle limit recounted, bottom buttons shown. */
    static void reachLevel(int level) {
        run(() -> {
            player().m_gameData.level = level;
            player().checkLimitCount();
            player().checkParkCount();
            s_stage.m_parkLayer.checkBtnUI();
        });
        frames(2);
    }

    /** A node of the scene by its path of child names. */
    static GNode child(String... path) {
        return call(() -> s_stage.getScene().getChild(path));
    }

    /** The open dialog of that class on the scene, after its 0.4 s opening (its buttons listen from then). */
    static <T extends GDialog> T dialog(Class<T> cls) {
        waitUntil(() -> find(cls) != null, 5);
        T dialog = call(() -> find(cls));
        // the opening fade ends in the frame its buttons start to listen (game time: slow frames count less)
        waitUntil(() -> dialog.getAlpha() >= 1f, 10);
        frames(2);
        return dialog;
    }

    /** Waits until no dialog of that class is on the scene, not even closing. */
    static void gone(Class<? extends GDialog> cls) {
        waitUntil(() -> {
            for (GNode node : s_stage.getScene().getChildren()) {
                if (cls.isInstance(node))
                    return false;
            }
            return true;
        }, 5);
    }

    static boolean isOpen(Class<? extends GDialog> cls) {
        return call(() -> find(cls) != null);
    }

    /** Lets that much time pass, and a few frames. */
    static void pause(float seconds) {
        try {
            Thread.sleep((long) (seconds * 1000));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        frames(3);
    }

    private static <T extends GDialog> T find(Class<T> cls) {
        for (GNode node : s_stage.getScene().getChildren()) {
            // A closing dialog no longer takes touches; it leaves the scene 0.2 s later.
            if (cls.isInstance(node) && node.getTouchEnabled())
                return cls.cast(node);
        }
        return null;
    }
}
