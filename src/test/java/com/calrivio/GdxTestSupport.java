package com.calrivio;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * GL test harness: one libGDX LWJGL3 application per JVM, started on first use on its own daemon
 * thread (a small window, stencil bits 8, no audio). run and call execute code on its render
 * thread, wait for it, and rethrow what it threw. Under a display server only, e.g.
 * {@code xvfb-run -a mvn test}.
 */
public final class GdxTestSupport {
    public interface Task {
        void run() throws Throwable;
    }

    private static final long TIMEOUT_SECONDS = 120;
    private static Thread s_thread;
    private static final CountDownLatch s_started = new CountDownLatch(1);
    private static volatile Throwable s_startError;

    private GdxTestSupport() {
    }

    /** Runs task on the render thread and waits for it. */
    public static void run(Task task) {
        call(() -> {
            task.run();
            return null;
        });
    }

    /** Runs task on the render thread, waits for it and returns its result. */
    public static <T> T call(ThrowingCallable<T> task) {
        start();
        if (Thread.currentThread() == s_thread) {
            try {
                return task.call();
            } catch (Throwable t) {
                throw rethrow(t);
            }
        }
        CountDownLatch done = new CountDownLatch(1);
        Object[] result = new Object[1];
        Throwable[] error = new Throwable[1];
        Gdx.app.postRunnable(() -> {
            try {
                result[0] = task.call();
            } catch (Throwable t) {
                error[0] = t;
            } finally {
                done.countDown();
            }
        });
        await(done, "render thread task");
        if (error[0] != null)
            throw rethrow(error[0]);
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    public interface ThrowingCallable<T> {
        T call() throws Throwable;
    }

    private static synchronized void start() {
        if (s_thread == null) {
            s_thread = new Thread(() -> {
                try {
                    Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
                    config.setTitle("GdxTestSupport");
                    config.setWindowedMode(160, 120);
                    config.setBackBufferConfig(8, 8, 8, 8, 16, 8, 0);
                    config.disableAudio(true);
                    config.setForegroundFPS(60);
                    config.setIdleFPS(60);
                    // Save data of the tests goes to a temporary folder, not the user's ~/.prefs.
                    config.setPreferencesConfig(java.nio.file.Files.createTempDirectory("gdx-test-prefs").toString(),
                            com.badlogic.gdx.Files.FileType.Absolute);
                    new Lwjgl3Application(new ApplicationAdapter() {
                        @Override
                        public void create() {
                            s_started.countDown();
                        }
                    }, config);
                } catch (Throwable t) {
                    s_startError = t;
                    s_started.countDown();
                }
            }, "gdx-test-render");
            s_thread.setDaemon(true);
            s_thread.start();
        }
        await(s_started, "libGDX start");
        if (s_startError != null)
            throw new IllegalStateException("libGDX application did not start", s_startError);
    }

    private static void await(CountDownLatch latch, String what) {
        try {
            if (!latch.await(TIMEOUT_SECONDS, TimeUnit.SECONDS))
                throw new IllegalStateException("timed out waiting for " + what);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException)
            throw (RuntimeException) t;
        if (t instanceof Error)
            throw (Error) t;
        throw new RuntimeException(t);
    }
}
