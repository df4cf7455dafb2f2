/*
 * Draws one quad given in clip-space coordinates straight through a GRenderer and a SpriteDraw
 * into the default back buffer. It then reads pixels back to check where it landed. The draw has
 * to sit between renderer.begin and renderer.end, after setCurrentDraw. The renderer's counters
 * after end show how the quad was batched.
 */
package com.calrivio;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.ByteBuffer;

import org.junit.Test;

public class SpriteDrawTest {
    /**
     * glReadPixels uses GL coordinates, with the origin at the bottom left; the RGBA bytes are
     * packed into 0xRRGGBB.
     */
    private static int readRgb(int x, int y) {
        ByteBuffer pixel = BufferUtils.newByteBuffer(4);
        Gdx.gl.glReadPixels(x, y, 1, 1, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixel);
        return ((pixel.get(0) & 0xFF) << 16) | ((pixel.get(1) & 0xFF) << 8) | (pixel.get(2) & 0xFF);
    }

    @Test
    public void drawsClipSpaceQuadsWithVertexColour() {
        GdxTestSupport.run(() -> {
            GRenderer renderer = new GRenderer();
            SpriteDraw draw = new SpriteDraw();
            renderer.addDraw(draw);
            Texture texture = new Texture(Gdx.files.internal("coretest/white.png"));
            try {
                int w = Gdx.graphics.getBackBufferWidth();
                int h = Gdx.graphics.getBackBufferHeight();
                // The viewport covers the whole back buffer, so clip x from -1 to 0 is exactly its
                // left half.
                Gdx.gl.glViewport(0, 0, w, h);
                Gdx.gl.glClearColor(0, 0, 0, 1);
                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
                // Left half of the clip space, red (packed ABGR, low alpha bit cleared).
                float red = Float.intBitsToFloat(0xFF0000FF & 0xFEFFFFFF);
                // Each vertex is five floats: x, y, packed colour, u and v. Four vertices make the
                // 20 floats passed below.
                float[] quad = {
                        -1, 1, red, 0, 0,
                        0, 1, red, 1, 0,
                        0, -1, red, 1, 1,
                        -1, -1, red, 0, 1};
                renderer.begin();
                renderer.setCurrentDraw(draw);
                draw.drawSprite(texture, null, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, quad, 20);
                renderer.end();
                // A quarter of the width lies inside the red quad; white texels tinted by red give
                // 0xFF0000.
                assertEquals(0xFF0000, readRgb(w / 4, h / 2));
                assertEquals(0x000000, readRgb(w * 3 / 4, h / 2));
                // One quad gives one render call and four vertices.
                assertEquals(1, renderer.m_renderCalls);
                assertEquals(4, renderer.m_vertexIndex);
            } finally {
                texture.dispose();
                renderer.dispose();
            }
        });
    }
}
