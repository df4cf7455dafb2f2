/*
 * Runs GAssetManager inside GdxTestSupport.run. One test polls a texture load until it completes
 * and checks that update and getProgress agree at each step. The other registers an IAsset under
 * the type "fake" and checks that loadWith and get go through it.
 */
package com.calrivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.graphics.Texture;

import org.junit.Test;

public class GAssetManagerTest {
    private static final String PNG = "coretest/white.png";

    @Test
    public void updateIsTrueOnlyOnceProgressReachesOne() {
        GdxTestSupport.run(() -> {
            GAssetManager am = new GAssetManager();
            try {
                am.loadTexture(PNG);
                // loadTexture only queues the file, so progress is below 1 until update runs.
                assertFalse(am.getProgress() >= 1);
                boolean done = false;
                // The loop polls up to 10000 times, sleeping 1 ms between polls. On each poll
                // update must return true exactly when progress has reached 1.
                for (int i = 0; i < 10000 && !done; i++) {
                    done = am.update();
                    assertEquals(done, am.getProgress() >= 1);
                    if (!done)
                        Thread.sleep(1);
                }
                assertEquals(1f, am.getProgress(), 0f);
                Texture texture = am.get(PNG, Texture.class);
                // The test image is 4 pixels wide. Loaded textures must use Linear for both min
                // and mag filters.
                assertEquals(4, texture.getWidth());
                assertSame(Texture.TextureFilter.Linear, texture.getMinFilter());
                assertSame(Texture.TextureFilter.Linear, texture.getMagFilter());
            } finally {
                am.dispose();
            }
        });
    }

    @Test
    public void loadWithAndGetReachThePlugIn() {
        GdxTestSupport.run(() -> {
            GAssetManager am = new GAssetManager();
            String[] loaded = new String[1];
            Object data = new Object();
            // The fake plug-in records the path it is asked to load and returns data only for that
            // exact name.
            am.addAssetMakes(new GAssetManager.IAsset() {
                public String getType() { return "fake"; }
                public void load(GAssetManager manager, String path) { loaded[0] = path; }
                public Object get(String name) { return name.equals(loaded[0]) ? data : null; }
                public void dispose() { }
            });
            // The type string selects the plug-in, and the path reaches its load unchanged.
            am.loadWith("fake", "a.skel");
            assertEquals("a.skel", loaded[0]);
            assertSame(data, am.get("a.skel", Object.class));
            // An unknown name gets the plug-in's null back.
            assertNull(am.get("b.skel", Object.class));
            am.dispose();
        });
    }
}
