package com.snail.merge.space;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ScreenUtils;
import com.calrivio.GProgressBar;
import com.spine.SpineNode;

import org.junit.Test;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The start off the desktop: GameApp opens "loading/加载界面" with the pack "LoadingScene" when
 * Gdx.app.getType() is not Desktop. The only host with OpenGL here is the desktop backend, so this
 * test runs GameApp in DesktopLauncher's window with getType() answering Android (the one
 * test-side switch); everything else is the program's own code.
 */
public class LoadingSceneTest {
    /** RGB of the pixel under the bar's left end, read right after each frame is drawn. */
    private static volatile int s_barPixel = -1;

    @Test
    public void showsItsBarThenSwitchesToTheGameScene() throws Exception {
        GameApp game = new GameApp(new DesktopGameSdk()) {
            @Override
            public void render() {
                super.render();
                if (m_stage != null && m_stage.getScene() instanceof LoadingScene) {
                    Vector2 p = m_stage.getScene().getChild("m_bar").getWorldPosition(0.05f, 0.5f);
                    m_stage.m_viewport.project(p);
                    byte[] rgba = ScreenUtils.getFrameBufferPixels((int) p.x, (int) p.y, 1, 1, false);
                    s_barPixel = (rgba[0] & 0xff) << 16 | (rgba[1] & 0xff) << 8 | (rgba[2] & 0xff);
                }
            }
        };
        Lwjgl3ApplicationConfiguration config = DesktopLauncher.config(game);
        config.setPreferencesConfig(java.nio.file.Files.createTempDirectory("loading-prefs").toString(), Files.FileType.Absolute);
        config.disableAudio(true);
        Thread thread = new Thread(() -> new Lwjgl3Application(game, config) {
            @Override
            public Application.ApplicationType getType() {
                return Application.ApplicationType.Android;
            }
        }, "loading-render");
        thread.setDaemon(true);
        thread.start();

        waitUntil(() -> game.m_stage != null && game.m_stage.getScene() instanceof LoadingScene, 30);
        SpineNode logo = call(() -> (SpineNode) game.m_stage.getScene().getChild("logo"));
        assertTrue(call(() -> logo.m_animationDatas.containsKey("animation")));

        // The bar fills over 3 s; part way it is drawn in its fill colour (res/loading/bar.png).
        waitUntil(() -> ((GProgressBar) game.m_stage.getScene().getChild("m_bar")).getPercent() > 0.3f, 10);
        assertTrue(call(() -> game.m_stage.getScene() instanceof LoadingScene));
        int pixel = s_barPixel;
        assertTrue(Integer.toHexString(pixel), near(pixel >> 16, 0x5b) && near(pixel >> 8 & 0xff, 0xc0) && near(pixel & 0xff, 0xbe));

        waitUntil(() -> game.m_stage.getScene() instanceof GameScene, 30);
    }

    private static boolean near(int value, int expected) {
        return Math.abs(value - expected) <= 3;
    }

    private static <T> T call(Callable<T> c) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Object[] result = new Object[2];
        Gdx.app.postRunnable(() -> {
            try {
                result[0] = c.call();
            } catch (Throwable t) {
                result[1] = t;
            }
            done.countDown();
        });
        assertTrue("render thread", done.await(60, TimeUnit.SECONDS));
        if (result[1] != null)
            throw new AssertionError(result[1]);
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    private static void waitUntil(Callable<Boolean> condition, float seconds) throws Exception {
        long deadline = System.nanoTime() + (long) (seconds * 1e9);
        while (Gdx.app == null || !call(condition)) {
            assertTrue("condition not met within " + seconds + " s", System.nanoTime() < deadline);
            Thread.sleep(20);
        }
    }
}
