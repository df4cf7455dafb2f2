package com.snail.merge.space;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.calrivio.GNode;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test fixture of the game: starts the desktop program (DesktopLauncher's window and GameApp with
 * DesktopGameSdk) once per JVM on a daemon thread, with its save data in a fresh temporary
 * Preferences folder, and drives it through its render thread and the stage's input. Under a
 * display server only (xvfb-run). Do not mix with com.calrivio.GdxTestSupport in one class.
 */
public final class GameTestSupport {
    public interface Task {
        void run() throws Exception;
    }

    private static final long TIMEOUT_SECONDS = 120;
    private static Thread s_thread;
    private static GameApp s_game;
    private static boolean s_withoutGuide;
    private static final CountDownLatch s_created = new CountDownLatch(1);
    private static volatile Throwable s_error;

    private GameTestSupport() {
    }

    /** Starts the program once in this JVM with fresh save data and returns the stage once main/GameScene is on. */
    public static MainStage start() {
        return start(false, null);
    }

    /** As start(), from a save: gameData is the saved game (PlayerData's "gameData" entry). */
    public static MainStage startWithSave(String gameData) {
        return start(false, gameData);
    }

    /** As start(), with the tutorial marked done before the scene opens (as key G, with no guide step left). */
    public static MainStage startWithoutGuide() {
        return start(true, null);
    }

    private static synchronized MainStage start(boolean withoutGuide, String gameData) {
        if (s_thread == null) {
            s_withoutGuide = withoutGuide;
            Path prefs;
            try {
                prefs = java.nio.file.Files.createTempDirectory("game-prefs");
                if (gameData != null) {
                    Properties save = new Properties();
                    save.setProperty("gameData", gameData);
                    try (OutputStream out = java.nio.file.Files.newOutputStream(prefs.resolve("PlayerData"))) {
                        save.storeToXML(out, null);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            s_game = new GameApp(new DesktopGameSdk()) {
                @Override
                public void create() {
                    super.create();
                    if (s_withoutGuide) {
                        m_stage.m_player.m_guideManger.jumpGuide();
                        m_stage.m_player.m_gameData.guideData.step = 0;
                    }
                    s_created.countDown();
                }
            };
            Lwjgl3ApplicationConfiguration config = DesktopLauncher.config(s_game);
            config.setPreferencesConfig(prefs.toString(), Files.FileType.Absolute);
            config.disableAudio(true);
            // 60 frames a second as on a display with vsync (Xvfb has none)
            config.setForegroundFPS(60);
            config.setIdleFPS(60);
            s_thread = new Thread(() -> {
                try {
                    new Lwjgl3Application(s_game, config);
                } catch (Throwable t) {
                    s_error = t;
                }
                if (s_error == null) {
                    s_error = new IllegalStateException("the game has ended");
                }
                s_created.countDown();
            }, "game-render");
            s_thread.setDaemon(true);
            s_thread.start();
        } else if (withoutGuide != s_withoutGuide) {
            throw new IllegalStateException("the game already runs " + (s_withoutGuide ? "without" : "with") + " the guide");
        }
        await(s_created, "the game's start");
        waitUntil(() -> s_game.m_stage.getScene() instanceof GameScene, TIMEOUT_SECONDS);
        frames(2);
        return s_game.m_stage;
    }

    /** Runs task on the render thread and waits for it; rethrows what it threw. */
    public static void run(Task task) {
        call(() -> {
            task.run();
            return null;
        });
    }

    /** Runs c on the render thread, waits for it and returns its result. */
    public static <T> T call(Callable<T> c) {
        if (Thread.currentThread() == s_thread) {
            try {
                return c.call();
            } catch (Throwable t) {
                throw rethrow(t);
            }
        }
        checkAlive();
        CountDownLatch done = new CountDownLatch(1);
        Object[] result = new Object[1];
        Throwable[] error = new Throwable[1];
        Gdx.app.postRunnable(() -> {
            try {
                result[0] = c.call();
            } catch (Throwable t) {
                error[0] = t;
            } finally {
                done.countDown();
            }
        });
        await(done, "a task on the render thread");
        if (error[0] != null)
            throw rethrow(error[0]);
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /** Lets n frames pass. */
    public static void frames(int n) {
        long end = call(() -> Gdx.graphics.getFrameId()) + n;
        while (call(() -> Gdx.graphics.getFrameId()) < end) {
            sleep();
        }
    }

    /** Polls condition on the render thread until it holds; fails after seconds. */
    public static void waitUntil(BooleanSupplier condition, float seconds) {
        long deadline = System.nanoTime() + (long) (seconds * 1e9);
        while (!call(condition::getAsBoolean)) {
            if (System.nanoTime() > deadline)
                throw new AssertionError("condition not met within " + seconds + " s");
            sleep();
        }
    }

    /** Touch down and up at the node's centre through the stage's input. */
    public static void tap(GNode node) {
        run(() -> {
            Vector2 p = toScreen(node.getWorldPosition(0.5f, 0.5f));
            InputProcessor input = Gdx.input.getInputProcessor();
            input.touchDown((int) p.x, (int) p.y, 0, 0);
            input.touchUp((int) p.x, (int) p.y, 0, 0);
        });
        frames(1);
    }

    /** Touch down at the node's centre, a short rest, moves in steps (a frame each) to the stage point, then up. */
    public static void drag(GNode from, float toStageX, float toStageY) {
        Vector2 start = call(() -> toScreen(from.getWorldPosition(0.5f, 0.5f)));
        Vector2 end = call(() -> toScreen(new Vector2(toStageX, toStageY)));
        run(() -> Gdx.input.getInputProcessor().touchDown((int) start.x, (int) start.y, 0, 0));
        frames(10); // a finger rests a moment before it moves (the slot's press effect plays meanwhile)
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            float t = (float) i / steps;
            int x = (int) (start.x + (end.x - start.x) * t);
            int y = (int) (start.y + (end.y - start.y) * t);
            run(() -> Gdx.input.getInputProcessor().touchDragged(x, y, 0));
            frames(1);
        }
        run(() -> Gdx.input.getInputProcessor().touchUp((int) end.x, (int) end.y, 0, 0));
        frames(1);
    }

    /** Key down and up through the stage's input. */
    public static void key(int keycode) {
        run(() -> {
            InputProcessor input = Gdx.input.getInputProcessor();
            input.keyDown(keycode);
            input.keyUp(keycode);
        });
        frames(1);
    }

    /** The screen point that the stage's viewport unprojects to stagePos (the inverse of the input's mapping). */
    private static Vector2 toScreen(Vector2 stagePos) {
        Vector2 o = s_game.m_stage.m_viewport.unproject(new Vector2(0, 0));
        Vector2 a = s_game.m_stage.m_viewport.unproject(new Vector2(1000, 1000));
        return new Vector2((stagePos.x - o.x) * 1000 / (a.x - o.x), (stagePos.y - o.y) * 1000 / (a.y - o.y));
    }

    private static void checkAlive() {
        if (s_thread == null)
            throw new IllegalStateException("the game is not started: call start() first");
        if (s_error != null)
            throw new IllegalStateException("the game has stopped", s_error);
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    private static void await(CountDownLatch latch, String what) {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(TIMEOUT_SECONDS);
        try {
            while (!latch.await(100, TimeUnit.MILLISECONDS)) {
                checkAlive();
                if (System.nanoTime() > deadline)
                    throw new IllegalStateException("timed out waiting for " + what);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        checkAlive();
    }

    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException)
            throw (RuntimeException) t;
        if (t instanceof Error)
            throw (Error) t;
        throw new RuntimeException(t);
    }
}
