/*
 * Checks that a GProgressBar's percent drives how much of its "bar" child is drawn. createBar
 * builds the package items in code: a 4x4 white sprite, a 100x10 "bar" child with a horizontal
 * fill, and a progress bar component that holds it. litPixels then draws a frame and counts the
 * white pixels on the bar's middle row. With one stage unit per pixel, the count should equal the
 * percent times the bar's 100 width.
 */
package com.calrivio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ScreenUtils;
import org.junit.Test;

import static org.junit.Assert.*;

public class GProgressBarTest {

    /** A 100x10 progress bar component whose child "bar" is a white image with a horizontal fill. */
    private static GProgressBar createBar(GStage stage, Texture white) {
        // The sprite item covers the whole 4x4 white texture, so any stretched part of it draws
        // pure white.
        UIPackageItem image = new UIPackageItem();
        image.className = "Sprite";
        image.url = "ui://test0000white";
        image.textureRect = new TextureRect(white, 0, 0, 4, 4, false);
        image.width = 4;
        image.height = 4;
        image.bound = true;

        GNodeAttrItem child = new GNodeAttrItem();
        child.name = "bar";
        child.pitem = image;
        child.size = new Vector2(100, 10);
        // The horizontal fill is what lets the percent cut the drawn width rather than scale the
        // whole child.
        GImageNodeAttr fill = new GImageNodeAttr();
        fill.fillMehod = FillMethod.Horizontal;
        child.extAttr = fill;

        ComponentData data = new ComponentData();
        data.width = 100;
        data.height = 10;
        data.children = new GNodeAttrItem[]{child};

        UIPackageItem item = new UIPackageItem();
        item.className = "GProgressBar";
        item.url = "ui://test0000bar";
        item.path = "test/bar";
        item.componentData = data;
        item.bound = true;
        // The cast holds because the item's className is "GProgressBar", which the test checks
        // through the "bar" child being a GSprite.
        return (GProgressBar) stage.m_fairygui.createWithItem(item);
    }

    /** White pixels along the bar's middle row, drawn into a frame buffer of the window's size. */
    private static int litPixels(GStage stage) {
        int w = Gdx.graphics.getWidth();
        int h = Gdx.graphics.getHeight();
        FrameBuffer fbo = new FrameBuffer(Pixmap.Format.RGBA8888, w, h, false);
        fbo.begin();
        WidgetTestStage.frame(stage, 0);
        // Stage y 5 (y down) is GL row h - 6.
        byte[] row = ScreenUtils.getFrameBufferPixels(0, h - 6, w, 1, false);
        // The row is read while the frame buffer is still bound; it is unbound before it is
        // disposed.
        fbo.end();
        fbo.dispose();
        int lit = 0;
        for (int i = 0; i < w; i++) {
            // Only the red byte of each RGBA pixel is tested; a white fill passes the threshold of
            // 128 and the cleared background does not.
            if ((row[i * 4] & 0xFF) > 128)
                lit++;
        }
        return lit;
    }

    @Test
    public void setPercentDrivesTheBarFill() {
        GdxTestSupport.run(() -> {
            GStage stage = WidgetTestStage.create();
            Pixmap pixmap = new Pixmap(4, 4, Pixmap.Format.RGBA8888);
            pixmap.setColor(1, 1, 1, 1);
            pixmap.fill();
            Texture white = new Texture(pixmap);
            // The pixmap can be freed once the texture has been made from it; the texture is
            // disposed in the finally block.
            pixmap.dispose();
            try {
                GProgressBar bar = createBar(stage, white);
                stage.addChild(bar);
                assertTrue(bar.getChild("bar") instanceof GSprite);

                assertEquals(0, bar.getPercent(), 0);
                assertEquals(0, litPixels(stage));

                bar.setPercent(0.25f);
                assertEquals(0.25f, bar.getPercent(), 0);
                // 0.25 of 100 units gives 25 lit columns, with 1 allowed for the rounding at the
                // fill's edge.
                assertEquals(25, litPixels(stage), 1);

                bar.setPercent(1);
                assertEquals(100, litPixels(stage), 1);
            } finally {
                stage.dispose();
                white.dispose();
            }
        });
    }
}
