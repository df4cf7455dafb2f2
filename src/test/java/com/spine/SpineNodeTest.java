/*
 * Exercises SpineNode on a real stage under GdxTestSupport. withStage builds a stage with the
 * sprite and Spine draws and the test skeleton loaded, runs one test body, and disposes the stage
 * even if the body fails. The tests check animation timing and the completion listener, removal of
 * a play-once node from its parent, and where the node's box lands in pixels after one render.
 */
package com.spine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.BufferUtils;
import com.calrivio.GAssetManager;
import com.calrivio.GNode;
import com.calrivio.GStage;
import com.calrivio.GdxTestSupport;
import com.calrivio.SpriteDraw;
import com.esotericsoftware.spine.AnimationState;

import java.nio.ByteBuffer;

import org.junit.Test;

public class SpineNodeTest {
    /**
     * Unlike Runnable, a StageTask body may throw checked exceptions, so test bodies need no try
     * blocks.
     */
    interface StageTask {
        void run(GStage stage) throws Throwable;
    }

    // A bare stage (units = window pixels, y down) with both draws and res/spine/spinetest loaded.
    private static void withStage(StageTask task) {
        GdxTestSupport.run(() -> {
            GStage stage = new GStage();
            try {
                stage.m_renderer.addDraw(new SpriteDraw());
                stage.m_renderer.addDraw(new SpineDraw());
                stage.m_assetManager = new GAssetManager();
                stage.m_assetManager.addAssetMakes(new SpineAsset());
                stage.m_assetManager.loadWith("spine", "spinetest.skel");
                stage.m_assetManager.finishLoading();
                task.run(stage);
            } finally {
                stage.dispose();
            }
        });
    }

    @Test
    public void playsAnimationAndReportsCompletion() {
        withStage(stage -> {
            SpineNode node = new SpineNode("spinetest");
            stage.addChild(node);
            // The test animation lasts 0.5 s and the skeleton is 32 high; the update steps below
            // are timed against that 0.5 s.
            assertEquals(0.5f, node.m_animationDatas.get("animation").getDuration(), 0);
            assertEquals(32, node.getSkeletionHeight(), 0);
            int[] completed = {0};
            node.addAnimationListener(new AnimationState.AnimationStateAdapter() {
                @Override
                public void complete(AnimationState.TrackEntry entry) {
                    completed[0]++;
                }
            });
            node.playAnimation("animation", false);
            // the stage's update list drives the node (scheduleUpdate)
            stage.update(0.25f);
            // Halfway through the 0.5 s animation, the body bone reads 45 degrees and no
            // completion has fired yet.
            assertEquals(45, node.m_skeleton.findBone("body").getRotation(), 1e-3f);
            assertEquals(0, completed[0]);
            // 0.25 + 0.3 = 0.55 s passes the 0.5 s end, so complete fires exactly once; the
            // non-looping node stays on the stage.
            stage.update(0.3f);
            assertEquals(1, completed[0]);
            assertSame(stage, node.parent);
        });
    }

    @Test
    public void playOnceAnimationRemovesTheNodeWhenDone() {
        withStage(stage -> {
            GNode layer = new GNode();
            stage.addChild(layer);
            SpineNode node = new SpineNode("spinetest");
            layer.addChild(node);
            node.playOnceAnimation("animation", 0);
            node.getRootBone().setScale(2);
            // After 0.3 s the animation is still running, so the node stays under its layer. The
            // second 0.3 s (0.6 in total) ends it, and the node is taken out of that layer,
            // leaving it empty.
            stage.update(0.3f);
            assertSame(layer, node.parent);
            stage.update(0.3f);
            assertNull(node.parent);
            assertEquals(0, layer.getChildrenCount());
        });
    }

    @Test
    public void drawsAtTheNodeWithYFlipped() {
        withStage(stage -> {
            SpineNode node = new SpineNode("spinetest");
            stage.addChild(node);
            node.setXY(80, 60);
            int h = Gdx.graphics.getBackBufferHeight();
            // The viewport covers the whole back buffer and is cleared to black, so any pixel the
            // box misses reads 0x000000.
            Gdx.gl.glViewport(0, 0, Gdx.graphics.getBackBufferWidth(), h);
            Gdx.gl.glClearColor(0, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            stage.gdxRender();
            // The 32x32 box sits 20 up (Spine y up) from the node: stage y 24..56, x 64..96.
            assertEquals(0x30A0E0, readRgb(80, h - 1 - 40));
            assertEquals(0x000000, readRgb(80, h - 1 - 80));
            assertEquals(0x000000, readRgb(40, h - 1 - 40));
            // One render call and a vertex index of 4 match the single region quad drawn in one
            // batch.
            assertEquals(1, stage.m_renderer.m_renderCalls);
            assertEquals(4, stage.m_renderer.m_vertexIndex);
        });
    }

    private static int readRgb(int x, int y) {
        ByteBuffer pixel = BufferUtils.newByteBuffer(4);
        Gdx.gl.glReadPixels(x, y, 1, 1, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixel);
        // Packs the red, green and blue bytes into 0xRRGGBB and drops alpha; each byte is masked
        // with 0xFF because Java bytes are signed.
        return ((pixel.get(0) & 0xFF) << 16) | ((pixel.get(1) & 0xFF) << 8) | (pixel.get(2) & 0xFF);
    }
}
