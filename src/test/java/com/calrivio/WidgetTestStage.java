package com.calrivio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

/**
 * A bare stage for widget tests (run on the GL thread): renderer with its sprite draw, an asset
 * manager, an empty Fairygui and the language map; stage units are window pixels, y down.
 */
final class WidgetTestStage {
    private WidgetTestStage() {
    }

    static GStage create() {
        GStage stage = new GStage();
        stage.loadLanguageConfig();
        stage.m_renderer.addDraw(new SpriteDraw());
        stage.m_assetManager = new GAssetManager();
        stage.m_fairygui = new Fairygui(stage);
        return stage;
    }

    /** One frame: update by dt, then transforms and drawing, as GStage.gdxRender does. */
    static void frame(GStage stage, float dt) {
        stage.update(dt);
        stage.updateTransform();
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.m_renderer.begin();
        stage.render(stage.m_renderer);
        stage.m_renderer.end();
    }
}
