package com.snail.merge.space.ui;

import static com.snail.merge.space.GameTestSupport.run;

import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.List;

/** What the desktop SDK stand-in was asked to do (it logs links and events), read from the application log. */
final class SdkCalls {
    private static final List<String> s_lines = new ArrayList<>();

    private SdkCalls() {
    }

    /** From now on, keeps each log line of the program (and still prints it). */
    static void record() {
        run(() -> {
            ApplicationLogger inner = Gdx.app.getApplicationLogger();
            Gdx.app.setApplicationLogger(new ApplicationLogger() {
                @Override
                public void log(String tag, String message) {
                    keep(tag, message);
                    inner.log(tag, message);
                }

                @Override
                public void log(String tag, String message, Throwable exception) {
                    keep(tag, message);
                    inner.log(tag, message, exception);
                }

                @Override
                public void error(String tag, String message) {
                    inner.error(tag, message);
                }

                @Override
                public void error(String tag, String message, Throwable exception) {
                    inner.error(tag, message, exception);
                }

                @Override
                public void debug(String tag, String message) {
                    inner.debug(tag, message);
                }

                @Override
                public void debug(String tag, String message, Throwable exception) {
                    inner.debug(tag, message, exception);
                }
            });
        });
    }

    private static synchronized void keep(String tag, String message) {
        if (tag.equals("DesktopGameSdk"))
            s_lines.add(message);
    }

    /** How many times the SDK logged exactly this line, e.g. "open store link". */
    static synchronized int count(String line) {
        int n = 0;
        for (String l : s_lines)
            if (l.equals(line))
                n++;
        return n;
    }
}
