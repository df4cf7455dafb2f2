package com.snail.merge.space;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3WindowAdapter;

/**
 * Desktop start: the game in a 540x960 LWJGL3 window with the desktop SDK stand-in. GameApp
 * starts straight in main/GameScene there and halts while the window is minimized.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        GameApp game = new GameApp(new DesktopGameSdk());
        new Lwjgl3Application(game, config(game));
    }

    static Lwjgl3ApplicationConfiguration config(GameApp game) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Plane Merge");
        config.setWindowedMode(540, 960);
        config.setBackBufferConfig(8, 8, 8, 8, 16, 8, 0);
        config.setWindowListener(new Lwjgl3WindowAdapter() {
            @Override
            public void iconified(boolean isIconified) {
                game.m_isWindowMin = isIconified;
            }
        });
        return config;
    }
}
