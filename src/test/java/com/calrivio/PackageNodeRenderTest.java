package com.calrivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.ScreenUtils;

import org.junit.Test;

/**
 * Draws components of src/test/resources/res/pkgtest/pkg.fui ("test/...") and reads the pixels
 * back. Stage units are window pixels, y down.
 */
public class PackageNodeRenderTest {
    private static final int GOLD = 0xFFC800;
    private static final int BLUE = 0x2850DC;
    private static final int BLACK = 0x000000;

    /** A bare stage with the test package added and its files loaded. */
    private static GStage newStage() {
        GStage stage = WidgetTestStage.create();
        UIPackage pkg = stage.m_fairygui.addPackage("res/pkgtest/pkg.fui");
        for (String texture : pkg.relatedAsset.textures) {
            stage.m_assetManager.loadTexture(texture);
        }
        stage.m_assetManager.finishLoading();
        return stage;
    }

    private static void dispose(GStage stage) {
        stage.unloadAssets();
        stage.dispose();
    }

    /** The first frame of the stage, as rows of RGBA from the top; drawn with a stencil buffer. */
    private static byte[] draw(GStage stage) {
        FrameBuffer fbo = new FrameBuffer(Pixmap.Format.RGBA8888, Gdx.graphics.getWidth(),
                Gdx.graphics.getHeight(), false, true);
        fbo.begin();
        WidgetTestStage.frame(stage, 0);
        byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, fbo.getWidth(), fbo.getHeight(), true);
        fbo.end();
        fbo.dispose();
        return pixels;
    }

    private static int rgb(byte[] pixels, int x, int y) {
        int i = (y * Gdx.graphics.getWidth() + x) * 4;
        return ((pixels[i] & 0xFF) << 16) | ((pixels[i + 1] & 0xFF) << 8) | (pixels[i + 2] & 0xFF);
    }

    /** First and last column of rows y0..y1-1 with a channel over 128 (the text is white). */
    private static int[] litSpan(byte[] pixels, int y0, int y1) {
        int min = Integer.MAX_VALUE;
        int max = -1;
        for (int y = y0; y < y1; y++) {
            for (int x = 0; x < Gdx.graphics.getWidth(); x++) {
                int c = rgb(pixels, x, y);
                if (((c >> 16) & 0xFF) > 128 || ((c >> 8) & 0xFF) > 128 || (c & 0xFF) > 128) {
                    min = Math.min(min, x);
                    max = Math.max(max, x);
                }
            }
        }
        return new int[]{min, max};
    }

    // Rule: the stencil is cleared to the mask's own mode before each mask pass (1 reversed, 0
    // normal), so a reversed mask shows its content outside the shape from the first frame, and a
    // normal mask drawn after it still clips to its shape.
    @Test
    public void reversedThenNormalMaskOnTheFirstFrame() {
        GdxTestSupport.run(() -> {
            GStage stage = newStage();
            try {
                stage.addChild(stage.m_fairygui.createWithUrl("pkgtest/test/holed"));
                GNode clipped = stage.m_fairygui.createWithUrl("pkgtest/test/clipped");
                clipped.setXY(60, 0);
                stage.addChild(clipped);

                byte[] pixels = draw(stage);
                // Reversed: gold around the shape (x 10..30, y 10..30), nothing inside it.
                assertEquals(GOLD, rgb(pixels, 5, 5));
                assertEquals(GOLD, rgb(pixels, 35, 20));
                assertEquals(BLACK, rgb(pixels, 20, 20));
                // Normal: gold inside the shape only.
                assertEquals(GOLD, rgb(pixels, 80, 20));
                assertEquals(BLACK, rgb(pixels, 65, 5));
                assertEquals(BLACK, rgb(pixels, 95, 20));
            } finally {
                dispose(stage);
            }
        });
    }

    // Rule: a shrink text field (autoSize 3) aligns in its current size, not its package size,
    // and every line takes the alignment (lines of 18, spacing 3).
    @Test
    public void centredShrinkTextCentresInItsNewWidth() {
        GdxTestSupport.run(() -> {
            GStage stage = newStage();
            try {
                GNode comp = stage.m_fairygui.createWithUrl("pkgtest/test/shrinkText");
                stage.addChild(comp);
                GTextField text = comp.getChild("text");
                text.setSize(120, 20);
                text.setText("Hi\nHi");

                byte[] pixels = draw(stage);
                for (int[] span : new int[][]{litSpan(pixels, 0, 20), litSpan(pixels, 23, 41)}) {
                    assertTrue("no text drawn", span[1] >= 0);
                    assertEquals(60, (span[0] + span[1] + 1) / 2f, 3);
                }
            } finally {
                dispose(stage);
            }
        });
    }

    // Rule: the size counts a leading newline as a line, and the letter spacing is drawn as it
    // is measured, so the text ends at its width less the padding of 2 each side.
    @Test
    public void textIsDrawnAsItIsMeasured() {
        GdxTestSupport.run(() -> {
            GStage stage = newStage();
            try {
                GTextNodeAttr ext = new GTextNodeAttr();
                ext.font = "pkgtest/fonts/default";
                ext.size = 15;
                ext.letterSpacing = 10;
                ext.autoSize = 1;
                ext.color = -1;
                ext.text = "Hi\nHi";
                GNodeAttrItem attr = new GNodeAttrItem();
                attr.extAttr = ext;
                GTextField text = new GTextField();
                text.resetFuiNodeAttr(attr);
                stage.addChild(text);
                float twoLines = text.getHeight();
                text.setText("\nHi");
                assertEquals(twoLines, text.getHeight(), 0);

                text.setText("HH");
                int[] span = litSpan(draw(stage), 0, 20);
                assertEquals(text.getWidth() - 4, span[1] + 1, 1);
            } finally {
                dispose(stage);
            }
        });
    }

    // Rule: a scale-9 sprite sized by its package child slices its image by the image's own size,
    // so the corners keep their image size (the blue right corner is 16 wide).
    @Test
    public void sizedScale9SpriteKeepsItsCornerSize() {
        GdxTestSupport.run(() -> {
            GStage stage = newStage();
            try {
                stage.addChild(stage.m_fairygui.createWithUrl("pkgtest/test/frame"));

                byte[] pixels = draw(stage);
                int blue = 0;
                for (int x = 0; x < 96; x++) {
                    if (rgb(pixels, x, 16) == BLUE)
                        blue++;
                }
                assertEquals(16, blue, 2);
                assertEquals(GOLD, rgb(pixels, 70, 16));
                assertEquals(BLUE, rgb(pixels, 90, 16));
            } finally {
                dispose(stage);
            }
        });
    }

    // Rule: GLoader.setIconUrl refits a swapped image to the loader by its fill type, as
    // refreshIconSize does (ScaleFree: the 64x32 image fills the 64x64 loader).
    @Test
    public void loaderFitsASwappedImage() {
        GdxTestSupport.run(() -> {
            GStage stage = newStage();
            try {
                GNode comp = stage.m_fairygui.createWithUrl("pkgtest/test/loader");
                stage.addChild(comp);
                GLoader loader = comp.getChild("loader");
                loader.setIconUrl("pkgtest/img/whole");

                byte[] pixels = draw(stage);
                assertEquals(GOLD, rgb(pixels, 16, 56));
                assertEquals(BLUE, rgb(pixels, 48, 56));
                assertEquals(BLACK, rgb(pixels, 80, 16));
            } finally {
                dispose(stage);
            }
        });
    }
}
